/*
 * Receives progress from running work: messages on two levels and a share done.
 */
package com.SoldeBex.Windows.Shared;

public interface IProgressMonitor
{
	void setMessage_Level1(String message);

	void setMessage_Level2(String message);

	void setPercentDone(double percentDone);
}
