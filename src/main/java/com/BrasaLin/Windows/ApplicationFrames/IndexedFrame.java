package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A screen that keeps the index of the tab it is shown in.
 */
public interface IndexedFrame {

    int getIndex();

    void setIndex(int index);
}
