package com.BrasaLin.Refraction;

import java.util.HashMap;

/** Header values of stations kept by the session, by group and key: a default for each, and the value of each station
 *  that has its own. Nothing reads them back yet; the delay-time estimator stores its geometry corrections here. */
public class HeaderStore {

    protected HashMap<String, Double> defaults = new HashMap<String, Double>();
    protected HashMap<String, HashMap<Integer, Double>> values = new HashMap<String, HashMap<Integer, Double>>();

    public void setDefault(String group, String key, double value) { defaults.put(group + "/" + key, value); }

    public void setValue(String group, String key, int station, double value) {
        values.computeIfAbsent(group + "/" + key, k -> new HashMap<Integer, Double>()).put(station, value);
    }
}
