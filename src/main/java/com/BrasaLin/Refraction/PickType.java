package com.BrasaLin.Refraction;

/** The event a first-break pick is put on. */
public enum PickType {
	Peak, Trough, NoEvent
}
