package com.BrasaLin.Refraction.DelayTime;

// Settings of a delay-time model task: how a new model relates to the others.
public class JTaskSettings
{
	public enum Interaction {ZeroMean, TieToAnother}
}
