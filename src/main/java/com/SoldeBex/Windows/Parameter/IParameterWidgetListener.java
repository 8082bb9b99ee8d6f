/*
 * Callback invoked with the changed parameter widget as its source.
 */
package com.SoldeBex.Windows.Parameter;

public interface IParameterWidgetListener
{
	void handleParameterWidgetChanged(Object source);
}
