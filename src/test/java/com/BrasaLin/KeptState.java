package com.BrasaLin;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.rules.ExternalResource;

/**
 * Puts back, when a test ends, the static state it changes: hidden string tables, and fields (of a class, or of a
 * shared object such as the application data) that the test or the code it runs sets, so no test leans on another.
 */
public class KeptState extends ExternalResource
{
	private final Deque<Runnable> undo = new ArrayDeque<Runnable>();

	/** The field of the class or of the nearest superclass that declares it. */
	private static Field field(Class<?> c, String name) throws Exception
	{
		for (Class<?> k = c; k.getSuperclass() != null; k = k.getSuperclass())
			try
			{
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) { }
		return c.getDeclaredField(name);
	}

	/** A class's hidden string table; its values come back when the test ends. */
	public String[] table(Class<?> c, String name) throws Exception
	{
		String[] s = (String[]) field(c, name).get(null);
		String[] old = s.clone();
		undo.push(() -> System.arraycopy(old, 0, s, 0, s.length));
		return s;
	}

	/** The hidden string table filled with distinct names s0, s1, ... (the names the code passes on). */
	public String[] names(Class<?> c, String name) throws Exception
	{
		String[] s = table(c, name);
		for (int i = 0; i < s.length; i++) s[i] = "s" + i;
		return s;
	}

	/** Keeps the fields of the object (of the class, for a class) to put them back when the test ends. */
	public void keep(Object owner, String... names) throws Exception
	{
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Object target = owner instanceof Class ? null : owner;
		for (String name : names)
		{
			Field f = field(c, name);
			Object old = f.get(target);
			undo.push(() -> {
				try { f.set(target, old); }
				catch (IllegalAccessException e) { throw new IllegalStateException(e); }
			});
		}
	}

	/** Sets a field as {@link #keep} keeps it. */
	public void set(Object owner, String name, Object value) throws Exception
	{
		keep(owner, name);
		Field f = field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name);
		f.set(owner instanceof Class ? null : owner, value);
	}

	@Override
	protected void after()
	{
		while (!undo.isEmpty()) undo.pop().run();
	}
}
