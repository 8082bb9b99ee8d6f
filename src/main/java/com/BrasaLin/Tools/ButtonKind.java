package com.BrasaLin.Tools;

// The kinds of tool and tab buttons: the icon file ButtonIcons loads for each, its text when there is no icon, its tip.
public enum ButtonKind
	{
	Add, Basemap, Color, Delete, DeleteAll, Diagram, FileNew, FileOpen, FileSave, FileSaveAs, PickControl, Profile, Sequence, Wiggle;

	public final String Bitmap = name() + ".png";
	public final String DefaultText = name();
	public final String ToolTip = name();
	}
