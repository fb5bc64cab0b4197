package com.norlavik.pvpskins.utils;

public class Helper
{

    /**
     * Stops a copy of the app that runs under another package name.
     */
    public static void isPackage(String packageName) {
        if (!"com.norlavik.pvpskins".equals(packageName)) {
            throw new IllegalStateException("Unknown package " + packageName);
        }
    }
}
