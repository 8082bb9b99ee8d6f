package com.SoldeBex.Shared;

// how the project polygon limits an operation; the order is that of the choices shown
public enum PolygonUsage {
    NotUsed, Inside, Outside
}
