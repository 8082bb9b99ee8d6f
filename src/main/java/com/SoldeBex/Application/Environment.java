/*
 * Static holder of facts about the running program and its host, filled when the class is first
 * loaded. Operating system, user, Java runtime and working directory come from system properties.
 * The host name and one network hardware address come from the static block. The remaining
 * accessors expose three private settings with fixed initial values, and only checkFlag has a
 * setter.
 */
package com.SoldeBex.Application;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Environment {

    // command-line arguments of the program, by position
    public static final HashMap<Integer, String> e = new HashMap<>();

    public static String hostInfo = "";
    public static String systemInfo = System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
            + System.getProperty("os.arch");
    public static String userInfo = System.getProperty("user.name");
    public static String runtimeInfo = System.getProperty("java.vendor") + " " + System.getProperty("java.version");
    public static String installInfo = System.getProperty("user.dir");
    public static String macAddress = "";

    private static int checkFlag = 0;
    private static boolean debug = false;
    private static int validationMode = 1;

    static {
        try {
            hostInfo = InetAddress.getLocalHost().getHostName();
            // Takes the first interface in enumeration order that is not loopback and has a 6-byte
            // hardware address. Each byte becomes two uppercase hex digits with no separators, so
            // bytes 0x0A, 0x1B read "0A1B". If no interface qualifies, macAddress stays empty.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hardware = ni.getHardwareAddress();
                if (hardware == null || hardware.length != 6 || ni.isLoopback())
                    continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : hardware)
                    mac.append(String.format("%02X", b));
                macAddress = mac.toString();
                break;
            }
        } catch (Exception ex) {
            // A failure is logged and leaves the rest at its defaults. If getLocalHost throws, the
            // interfaces are never searched.
            ExceptionMonitor.add(ex);
        }
    }

    public static int getCheckFlag() {
        return checkFlag;
    }

    public static void setCheckFlag(int value) {
        checkFlag = value;
    }

    public static boolean getIsDebug() {
        return debug;
    }

    /**
     * Reads user.dir afresh on each call, while installInfo keeps the value read when the class
     * was loaded.
     */
    public static String getExecuteableDirectory() {
        return System.getProperty("user.dir");
    }

    public static int getValidationMode() {
        return validationMode;
    }
}
