package com.BrasaLin.Refraction.Uphole;

// A station of the uphole model: its map position and its correction, the time (ms) down to the model's depth.
public class UpholeStation {
	public double x, y, correction;

	public UpholeStation(double x, double y, double correction) {
		this.x = x;
		this.y = y;
		this.correction = correction;
	}
}
