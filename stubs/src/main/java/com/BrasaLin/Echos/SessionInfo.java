// Stand-in for the Echos system's Java binding SessionInfo: the session path that survey credentials are checked
// against. Without Echos installed there is no session; the path is empty.
package com.BrasaLin.Echos;

public class SessionInfo
{
	public static String getSessionPath()
	{
		return "";
	}
}
