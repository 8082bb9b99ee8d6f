package com.SoldeBex.Refraction;

// the refraction statics project the plugins work for
public interface IRefractionStaticsProject {
}
