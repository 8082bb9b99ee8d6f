package com.BrasaLin.Math;

// Arithmetic helper of the synthetic trace workers; they hold one but call nothing on it yet.
public class ArithmeticHelper
{
}
