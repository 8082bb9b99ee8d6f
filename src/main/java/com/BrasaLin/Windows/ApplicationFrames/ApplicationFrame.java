package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A screen that the main window shows in one of its tabs.
 */
public interface ApplicationFrame {

    String getTitle();

    String getDescription();

    String getHelpKey();

    boolean isFrameEnabled();
}
