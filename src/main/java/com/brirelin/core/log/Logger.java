package com.brirelin.core.log;

/**
 * A logger whose active levels (ERROR, FATAL, INFO, LOG, WARN) can be set from the log view.
 */
public interface Logger {

    /**
     * Replaces the active levels; an empty array switches every level off.
     */
    void setLogLevels(String[] levels);
}
