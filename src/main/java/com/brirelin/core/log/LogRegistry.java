package com.brirelin.core.log;

/**
 * Entry point for logging: callers ask whether a level is active, then log with their class.
 */
public abstract class LogRegistry implements Logger {

    private static LogRegistry _instance;

    /**
     * Created on the first call and kept from then on; synchronized so that concurrent first calls
     * still make a single instance, always a Log4JLogRegistry.
     */
    public static synchronized LogRegistry getInstance() {
        if (_instance == null) {
            _instance = new Log4JLogRegistry();
        }
        return _instance;
    }

    /**
     * The logger whose levels the log view sets; this registry itself.
     */
    public Logger getLogger() {
        return this;
    }

    public abstract boolean logInfos();

    public abstract boolean logWarnings();

    public abstract boolean logLogs();

    public abstract void info(Class source, String message);

    public abstract void warn(Class source, String message);

    public abstract void log(Class source, String message);

    public abstract void error(Class source, String message);

    public abstract void error(Class source, Throwable throwable);
}
