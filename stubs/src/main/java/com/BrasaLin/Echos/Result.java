// Stand-in for the Echos system's Java binding Result: a status code (0 = success) and its message.
package com.BrasaLin.Echos;

public class Result
{
	private final int code;
	private final String message;

	Result(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode() { return code; }
	public String getMessage() { return message; }
}
