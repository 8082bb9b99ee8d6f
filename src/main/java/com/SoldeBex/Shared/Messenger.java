/*
 * A process-wide message bus: components register as listeners on the single Messenger, and any
 * code broadcasts a Message kind with a source and a value to all of them. Listeners are held
 * through weak references, so registering does not keep them alive, and cleared references are
 * pruned on each broadcast. The list is copied under the lock and listeners are called outside it,
 * so a listener may register others during delivery; those receive only later broadcasts.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Messenger {

    public enum Message {
        ColumnsModified, PicksChanged, ProjectPolygonModified, ProjectVersionChanged, PickColumnAdded,
        TraceTableReloaded, MoveoutTrendModified, Rebinned, ShotKilled, ReceiverKilled,
        ShotGeometryChanged, ReceiverGeometryChanged, EikonalModelChanged, TomoVNSModelChanged,
        ProfileSemblanceRecomputed, HvaComputed,
        ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, ReloadAllGathers
    }

    public interface Listener {
        void handleMessenger(Message message, Object source, Object value);
    }

    protected static Messenger instance = null;

    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();

    public static synchronized Messenger singleton() {
        if (instance == null)
            instance = new Messenger();
        return instance;
    }

    public synchronized void addListener(Listener listener) {
        if (listener == null)
            return;
        // The same object registered twice (compared by identity) is ignored, so each listener
        // gets each message once.
        for (WeakReference<Listener> existing : listeners)
            if (existing.get() == listener)
                return;
        listeners.add(new WeakReference<>(listener));
    }

    public static void broadcast(Message message, Object source, Object value) {
        ArrayList<WeakReference<Listener>> current;
        Messenger messenger = singleton();
        synchronized (messenger) {
            messenger.listeners.removeIf(r -> r.get() == null);
            current = new ArrayList<>(messenger.listeners);
        }
        for (WeakReference<Listener> reference : current) {
            Listener listener = reference.get();
            try {
                if (listener != null)
                    listener.handleMessenger(message, source, value);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }

    public static void broadcastShotSelected(Object source, int shotIndex) {
        broadcast(Message.ShotSelected, source, shotIndex);
    }

    public static void broadcastReceiverSelected(Object source, int receiverIndex) {
        broadcast(Message.ReceiverSelected, source, receiverIndex);
    }

    public static void broadcastBin2DSelected(Object source, int binIndex) {
        broadcast(Message.Bin2DSelected, source, binIndex);
    }

    public static void broadcastBin3DSelected(Object source, int inlineIndex, int crosslineIndex) {
        // Both indexes travel as one int array value, inline first and crossline second.
        broadcast(Message.Bin3DSelected, source, new int[] { inlineIndex, crosslineIndex });
    }

    public static void broadcastReloadAllGathers(Object source) {
        broadcast(Message.ReloadAllGathers, source, null);
    }
}
