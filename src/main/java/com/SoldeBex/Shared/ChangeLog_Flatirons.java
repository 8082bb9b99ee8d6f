/*
 * Lazily created single shared change log. Its list model starts with one entry: the version
 * string, two spaces, then the date string, both taken from the IChangeLog methods overridden
 * here.
 */
package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;

public class ChangeLog_Flatirons implements IChangeLog {

    protected static ChangeLog_Flatirons instance = null;

    protected DefaultListModel<String> listModel = new DefaultListModel<>();

    protected ChangeLog_Flatirons() {
        listModel.addElement(currentVersion() + "  " + currentDate());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ChangeLog_Flatirons singleton() {
        if (instance == null)
            instance = new ChangeLog_Flatirons();
        return instance;
    }

    @Override
    public String currentVersion() {
        return "1.0";
    }

    @Override
    public String currentDate() {
        return "2026-08-01";
    }

    public DefaultListModel<String> getListModel() {
        return listModel;
    }
}
