package com.BrasaLin.Windows.Action;

import com.BrasaLin.Action.ActionList;

import javax.swing.JFrame;

/**
 * A window of its own that runs a list of actions and shows their progress.
 */
public class ActionWindow extends JFrame {

    public ActionWindow(ActionList actions) {
        RefractionActionWindow panel = new RefractionActionWindow();
        setContentPane(panel);
        pack();
        setVisible(true);
        panel.show(actions);
    }
}
