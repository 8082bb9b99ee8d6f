package com.BrasaLin.Windows.Echos;

/** The wizard page that names the line an Echos import goes to. */
public class EchoSelectionStep extends TextInputPanel
{
	public EchoSelectionStep(EchoConfig config, EchoTableSource tables)
	{
		super("", config, tables, "");
	}
}
