package com.BrasaLin.Action;

import com.BrasaLin.Refraction.RefractionSession;

/**
 * Runs an action a dialog made, through the open session's action window.
 */
public class ActionRunner {

    public void run(ActionBase action) {
        RefractionSession.getInstance().runAction(action);
    }
}
