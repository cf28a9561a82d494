/*
 * Prints a number, raw text or a whole line to standard output, but only while GameOptions.paused
 * is true; otherwise each call does nothing.
 */
package app.dialog;

public class DebugLog {
    public static void logInt(int n) {
        if (GameOptions.paused) {
            System.out.println(n);
        }
    }

    public static void logText(String text) {
        if (GameOptions.paused) {
            System.out.print(text);
        }
    }

    public static void logLine(String line) {
        if (GameOptions.paused) {
            System.out.println(line);
        }
    }
}
