package com.BrasaLin.Tools;

import java.awt.Font;

import javax.swing.UIManager;

// Fonts of the look and feel that menu-like widgets share.
public class UiFonts
	{
	public static Font menuFont = UIManager.getFont("Menu.font");
	}
