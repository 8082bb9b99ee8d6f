package com.BrasaLin;

/**
 * {@link KeptState} for a try-with-resources block: close() puts every old value back. Kept only for the tests not yet
 * moved to the KeptState rule.
 */
public class HiddenStrings implements AutoCloseable
{
	private final KeptState kept = new KeptState();

	/** Sets entry {@code index} of the static string array {@code table} of {@code owner}. */
	public HiddenStrings set(Class<?> owner, String table, int index, String value) throws Exception
	{
		kept.table(owner, table)[index] = value;
		return this;
	}

	/** Sets a field, static ({@code target} a Class) or of {@code target}. */
	public HiddenStrings field(Object target, String name, Object value) throws Exception
	{
		kept.set(target, name, value);
		return this;
	}

	@Override
	public void close()
	{
		kept.after();
	}
}
