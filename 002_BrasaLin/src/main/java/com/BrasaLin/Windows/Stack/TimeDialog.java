package com.BrasaLin.Windows.Stack;

import javax.swing.JPanel;

// The stack menu's time screen. What it shows is not known: only its class name is used (to open it), so it is empty.
public class TimeDialog extends JPanel
{
}
