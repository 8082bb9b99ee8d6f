package com.SoldeBex.Plugins;

// a service a plugin needs running (started, run, stopped, reset by the application)
public interface IPluginConfigService {

    boolean start();

    boolean stop();

    boolean run();

    boolean reset();
}
