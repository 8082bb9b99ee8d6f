/*
 * Keeps weak references to Listener objects and relays (origin, message) pairs to each live one,
 * so registering does not keep a listener from being garbage collected. addListener skips null and
 * equal duplicates, and broadcast walks the list from the end so that removing cleared references
 * skips no entries. A static flags array, non-null by default, gates both loops. If flags is null,
 * broadcast returns before delivering anything, and addListener adds only when the list is empty;
 * BinaryFileChunkScanner reads the same flags.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenericObjectListener {
    public interface Listener {
        void handleGenericObjectListener(Object origin, Object message);
    }

    public void broadcast(Object origin, Object message) {
		// flags is read once per call, so a setFlags during delivery does not affect this pass.
		int[] flags = getFlags();
        try {
            // Walking backward means removing index i only shifts entries that have already been
            // visited.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                WeakReference<Listener> listener = listeners.get(i);
                Listener target = listener.get();
                if (flags == null)
                    return;
                if (target != null) {
                    // If a listener throws, the catch below logs the exception and the remaining
                    // lower-index listeners get nothing.
                    target.handleGenericObjectListener(origin, message);
                } else {
                    // Remove listener no longer in use
                    listeners.remove(i);
                }
                if (flags == null)
                    break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add a listener to the listeners list
     */
    public void addListener(Listener listener) {
		int[] flags = getFlags();
        try {
            if (listener == null)
                return;
    
            // check if an equal listener has already been registered
            for (WeakReference<Listener> existingListener : listeners) {
                Listener target = existingListener.get();
                // Equality is tested on the new listener; a cleared reference yields a null
                // target, which a typical equals treats as unequal.
                boolean same = listener.equals(target);
                if (flags == null)
                    return;
                if (same)
                    return;
                if (flags == null)
                    break;
            }
    
            // this listener has not been registered yet, so we add it now.
            listeners.add(new WeakReference<>(listener));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Remove all listeners currently listening
     */
    public void removeAllListeners() {
        // Drops every reference at once, whereas broadcast removes only the cleared ones.
        listeners.clear();
    }

    public static void setFlags(int[] flags) {
        GenericObjectListener.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();
    /**
     * The default two-slot array keeps every flags null check passing unless setFlags(null) is
     * called.
     */
    private static int[] flags = new int[2];
}
