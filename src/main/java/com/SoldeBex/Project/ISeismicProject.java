package com.SoldeBex.Project;

// the seismic project of an import plugin
public interface ISeismicProject {
}
