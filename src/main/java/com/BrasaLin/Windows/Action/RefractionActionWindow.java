/*
 * Runs an action list on a new thread, one action at a time in list order, and shows two message
 * lines and a percent bar that the actions update through the IProgressMonitor calls. Each update
 * is posted to the Swing event thread, because the calls come from the runner thread. The
 * ApplicationFrame answers come from the action now running, and the frame counts as enabled only
 * while no run is going on.
 */
package com.BrasaLin.Windows.Action;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import java.awt.GridLayout;

/**
 * Runs a list of actions one after the other in the background and shows their progress.
 */
public class RefractionActionWindow extends JPanel implements ApplicationFrame, IProgressMonitor {

    public enum WindowMode { Refraction }

    public WindowMode mode;
    protected ActionBase current;
    protected Thread runner;
    protected JLabel message1 = new JLabel();
    protected JLabel message2 = new JLabel();
    protected JProgressBar progressBar = new JProgressBar(0, 100);

    public RefractionActionWindow() {
        super(new GridLayout(3, 1));
        add(message1);
        add(message2);
        add(progressBar);
    }

    /** Runs the actions, or the session's action queue when actions is null. */
    public void show(ActionList actions) {
        final ActionList list = actions != null ? actions : RefractionSession.getInstance().getActionQueue();
        runner = new Thread(() -> runActions(list));
        runner.start();
    }

    protected void runActions(ActionList list) {
        for (ActionBase action : list) {
            try {
                current = action;
                // A false result or a failed flag stops the list and shows the action's error
                // message, and the later actions never run.
                if (!action.run(this) || action.failed) {
                    setMessage_Level2(action.errorMessage);
                    return;
                }
                // A cancelled action ends the run with no message and leaves the bar short of 100.
                if (action.cancelled) return;
            } catch (Exception e) {
                // A thrown exception is recorded and also ends the run.
                ExceptionMonitor.add(e);
                return;
            }
        }
        setPercentDone(100.0);
    }

    @Override
    public void setMessage_Level1(String message) { SwingUtilities.invokeLater(() -> message1.setText(message)); }

    @Override
    public void setMessage_Level2(String message) { SwingUtilities.invokeLater(() -> message2.setText(message)); }

    @Override
    public void setPercentDone(double percentDone) { SwingUtilities.invokeLater(() -> progressBar.setValue((int) percentDone)); }

    @Override
    public String getTitle() { return current == null ? null : current.actionName; }

    @Override
    public String getDescription() { return current == null ? null : current.description; }

    @Override
    public String getHelpKey() { return current == null ? null : current.category; }

    /**
     * True before show is first called and after the runner thread has ended.
     */
    @Override
    public boolean isFrameEnabled() { return runner == null || !runner.isAlive(); }
}
