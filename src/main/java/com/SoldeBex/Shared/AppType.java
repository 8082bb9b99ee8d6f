package com.SoldeBex.Shared;

// the kind of application running the shared code
public enum AppType {
    Refraction, Velocity;

    protected static AppType current = Refraction;

    public static boolean isRefraction() {
        return current == Refraction;
    }

    public static boolean isVelocity() {
        return current == Velocity;
    }
}
