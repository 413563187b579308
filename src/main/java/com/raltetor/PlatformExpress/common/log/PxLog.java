/*
 * Static helpers write one line per call to standard error: the level, the source's class name and
 * the text. exception logs the throwable through String.valueOf.
 */
package com.raltetor.PlatformExpress.common.log;

/**
 * Writes log lines to standard error: the level, the source's class and the text.
 */
public final class PxLog
{
    private PxLog() { }

    public static void error(Object source, String message)
    {
        log("ERROR", source, message);
    }

    public static void warn(Object source, String message)
    {
        log("WARN", source, message);
    }

    public static void exception(Object source, Throwable exception)
    {
        log("EXCEPTION", source, String.valueOf(exception));
    }

    private static void log(String level, Object source, String message)
    {
        // A null source is printed as "-" instead of calling getClass() on it.
        String name = source == null ? "-" : source.getClass().getName();
        System.err.println(level + " " + name + ": " + message);
    }
}
