package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Shared.FilePathWidget;

// Chooses the stack file of the stack screen; tells the owner when the choice changes.
public class StackFileSelector extends FilePathWidget
	{
	public StackFileSelector(GenericObjectListener.Listener owner)
		{
		super(true, 0, null, owner);
		}

	public String getSelectedFile()
		{
		return getPath();
		}
	}
