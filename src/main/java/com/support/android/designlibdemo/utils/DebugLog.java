/*
 * Prints a message to standard output when enabled, framed as data flow for depth 100 or control
 * flow for depth 200.
 */
package com.support.android.designlibdemo.utils;

public class DebugLog {

    public static boolean enabled = true;

    /**
     * Any other depth prints nothing.
     */
    public static void log(String str, int depth) {
        if (enabled == true) {
            if (depth == 100) {
                System.out.println("--- Data flow :" + str + " ---");
            }
            if (depth == 200) {
                System.out.println("*** Control flow :" + str + " ***");
            }
        }
    }
}
