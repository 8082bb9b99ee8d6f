package com.BrasaLin.JDBC;

import com.SoldeBex.Data.Table_Abstract;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * Test aid: a project database whose SQL is hidden at run time. It writes down each call (method name and arguments)
 * and answers a query with the table the test gives.
 */
public class RecordingDatabase
{
	public static DatabaseConnection create(List<String> calls, Table_Abstract answer)
	{
		return (DatabaseConnection) Proxy.newProxyInstance(DatabaseConnection.class.getClassLoader(),
			new Class<?>[] { DatabaseConnection.class }, (proxy, method, args) ->
			{
				calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
				if (method.getName().equals("query")) return answer;
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				if (type == long.class) return 0L;
				if (type == double.class) return 0.0;
				return null;
			});
	}
}
