package com.BrasaLin.Refraction;

/** Where a table comes from: the project's geometry (shot and receiver tables) or an imported database table. */
public enum SourceMode {
	Geometry, Import
}
