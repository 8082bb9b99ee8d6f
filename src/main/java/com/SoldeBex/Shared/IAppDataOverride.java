package com.SoldeBex.Shared;

public interface IAppDataOverride {

    // the folder to use for projects instead of the one under the home directory
    String overrideProjectsPath();
}
