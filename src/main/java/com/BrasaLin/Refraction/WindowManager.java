package com.BrasaLin.Refraction;

import java.awt.Window;

/** Brings a window to the front and repaints it. */
public class WindowManager {

	public void show(Window window) {
		if (window == null) return;
		window.toFront();
		window.repaint();
	}
}
