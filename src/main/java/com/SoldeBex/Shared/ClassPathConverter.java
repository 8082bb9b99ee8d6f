package com.SoldeBex.Shared;

public class ClassPathConverter {

    // "com/x/Y.class" (a class file's path in a jar) -> "com.x.Y"
    public static String toClassName(String path) {
        if (path.endsWith(".class"))
            path = path.substring(0, path.length() - 6);
        return path.replace('/', '.').replace('\\', '.');
    }
}
