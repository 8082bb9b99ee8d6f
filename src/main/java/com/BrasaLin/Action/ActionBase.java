package com.BrasaLin.Action;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Base of the project actions (imports, exports, table jobs) that the action window runs one after the other.
 */
public abstract class ActionBase {

    public ParameterTree parameters = new ParameterTree();
    public boolean failed = false;
    public String errorMessage;
    public boolean cancelled = false;
    public double progress;

    public String actionName;
    public String description;
    public String category;
    public int bufferSize;

    public boolean enabled, hidden, visible, interactive, hasParameters, hasOutput, acceptsInput, readOnly, modified;
    public boolean requiresProject, requiresSelection, modifiesProject, validForContext, canAddAsStartAction;
    public boolean runInBackground, is_multi_threaded, showProgress, reportsProgress, refreshView;
    public boolean cancelable, undoable, isModal, isResizable, isEditable;

    private static RefractionSession[] state;

    protected static RefractionSession[] state() { return state; }

    protected static void setState(RefractionSession[] value) { state = value; }

    /** Reads the action's settings before it runs. */
    protected void reset() {
    }

    public abstract boolean execute(IProgressMonitor monitor);

    /** Reads the settings, then runs the action. */
    public boolean run(IProgressMonitor monitor) {
        reset();
        return execute(monitor);
    }
}
