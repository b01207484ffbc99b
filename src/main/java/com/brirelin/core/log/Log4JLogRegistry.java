/*
 * Routes log calls to log4j 1.2 loggers named after each caller's class, filtering by a set of
 * active level names held here. The root logger is opened to DEBUG, so log4j passes everything
 * through. The only filter is isActive, which also requires the global enable flag.
 */
package com.brirelin.core.log;

import com.brirelin.core.util.BrireLinProperties;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * LogRegistry over log4j 1.2: a message goes to the log4j logger of its class when its level is
 * active and logging is enabled (BrireLinProperties.LOG_ENABLED). The level "LOG" is log4j's DEBUG.
 */
public class Log4JLogRegistry extends LogRegistry {

    private Set _levels;

    public Log4JLogRegistry() {
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        // Without a log4j configuration the messages go to the console.
        if (!root.getAllAppenders().hasMoreElements()) {
            root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} [%-5p] %c - %m%n")));
        }
        root.setLevel(Level.DEBUG);
        // At start only the single configured level is active: a value of "warn" turns on WARN
        // alone, not ERROR or INFO as well.
        setLogLevels(new String[] {BrireLinProperties.getInstance()._logLevel});
    }

    public synchronized void setLogLevels(String[] levels) {
        // A new set replaces the old one, so any level not named is switched off. Names are
        // upper-cased, so "info" matches "INFO".
        _levels = new HashSet();
        for (int i = 0; i < levels.length; i++) {
            _levels.add(levels[i].toUpperCase());
        }
    }

    /**
     * Synchronized with setLogLevels, so checks and level changes do not interleave.
     */
    private synchronized boolean isActive(String level) {
        return BrireLinProperties.LOG_ENABLED && _levels.contains(level);
    }

    public boolean logInfos() {
        return isActive("INFO");
    }

    public boolean logWarnings() {
        return isActive("WARN");
    }

    public boolean logLogs() {
        return isActive("LOG");
    }

    public void info(Class source, String message) {
        if (logInfos()) {
            org.apache.log4j.Logger.getLogger(source).info(message);
        }
    }

    public void warn(Class source, String message) {
        if (logWarnings()) {
            org.apache.log4j.Logger.getLogger(source).warn(message);
        }
    }

    public void log(Class source, String message) {
        if (logLogs()) {
            org.apache.log4j.Logger.getLogger(source).debug(message);
        }
    }

    public void error(Class source, String message) {
        if (isActive("ERROR")) {
            org.apache.log4j.Logger.getLogger(source).error(message);
        }
    }

    public void error(Class source, Throwable throwable) {
        if (isActive("ERROR")) {
            // Passing the throwable lets log4j print its stack trace after the message.
            org.apache.log4j.Logger.getLogger(source).error(throwable.getMessage(), throwable);
        }
    }
}
