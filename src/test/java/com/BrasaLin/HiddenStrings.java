package com.BrasaLin;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Test aid: the program's strings are hidden and null at run time. A test that has to start past a stop at such a
 * string sets the slot (or a field) to a neutral value for its own run; close() puts every old value back.
 */
public class HiddenStrings implements AutoCloseable
{
	private final Deque<Runnable> undo = new ArrayDeque<>();

	/** Sets entry {@code index} of the static string array {@code table} of {@code owner}. */
	public HiddenStrings set(Class<?> owner, String table, int index, String value)
	{
		String[] entries = (String[]) get(field(owner, table), null);
		String old = entries[index];
		undo.push(() -> entries[index] = old);
		entries[index] = value;
		return this;
	}

	/** Sets a field, static ({@code target} a Class) or of {@code target}. */
	public HiddenStrings field(Object target, String name, Object value)
	{
		Class<?> owner = target instanceof Class ? (Class<?>) target : target.getClass();
		Object on = target instanceof Class ? null : target;
		Field f = field(owner, name);
		Object old = get(f, on);
		undo.push(() -> put(f, on, old));
		put(f, on, value);
		return this;
	}

	@Override
	public void close()
	{
		while (!undo.isEmpty()) undo.pop().run();
	}

	private static Field field(Class<?> owner, String name)
	{
		for (Class<?> c = owner; c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) { }
		throw new IllegalArgumentException(owner.getName() + "." + name);
	}

	private static Object get(Field f, Object on)
	{
		try { return f.get(on); }
		catch (IllegalAccessException e) { throw new IllegalStateException(e); }
	}

	private static void put(Field f, Object on, Object value)
	{
		try { f.set(on, value); }
		catch (IllegalAccessException e) { throw new IllegalStateException(e); }
	}
}
