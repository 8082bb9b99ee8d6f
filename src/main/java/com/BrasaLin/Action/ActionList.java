package com.BrasaLin.Action;

import java.util.ArrayList;

/**
 * The actions queued for the action window, run in order.
 */
public class ActionList extends ArrayList<ActionBase> {
}
