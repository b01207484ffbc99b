/*
 * Checks that LogRegistry takes its levels from the user settings file, that the log view's level
 * choice changes them, and that messages reach log4j. Tests run in name order because the
 * LogRegistry singleton keeps the levels set by earlier tests. a_ must therefore run first, while
 * the levels still come from the settings file written in @BeforeClass. An in-memory appender on
 * the log4j root logger records each event; it is attached before every test and detached after.
 */
package com.brirelin.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.util.BrireLinProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Log levels start from the settings, are switched by the log view and reach log4j.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogRegistryTest {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        protected void append(LoggingEvent event) {
            events.add(event);
        }

        public boolean requiresLayout() {
            return false;
        }

        public void close() {
        }
    };

    /**
     * Points user.home at a fresh temporary directory holding only logLevel=WARN. This has to
     * happen before the first LogRegistry.getInstance() call, since a_ expects warnings on and
     * infos off.
     */
    @BeforeClass
    public static void settings() throws Exception {
        File home = Files.createTempDirectory("log-home").toFile();
        System.setProperty("user.home", home.getPath());
        try (Writer out = new FileWriter(new File(home, ".xui-editor.properties"))) {
            out.write("logLevel=WARN\n");
        }
    }

    @Before
    public void attach() {
        org.apache.log4j.Logger.getRootLogger().addAppender(appender);
    }

    @After
    public void detach() {
        org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
        // Restores the global switch even when c_ fails before resetting it itself.
        BrireLinProperties.LOG_ENABLED = true;
    }

    @Test
    public void a_levelsStartFromTheSettings() {
        LogRegistry registry = LogRegistry.getInstance();
        assertTrue(registry instanceof Log4JLogRegistry);
        // The registry acts as its own logger, so setLogLevels on getLogger() changes this same
        // object.
        assertSame(registry, registry.getLogger());
        assertTrue(registry.logWarnings());
        assertFalse(registry.logInfos());
        registry.warn(LogRegistryTest.class, "a warning");
        registry.info(LogRegistryTest.class, "an info");
        // With only WARN enabled, the info call is filtered out, leaving exactly one event.
        assertEquals(1, events.size());
        assertEquals(Level.WARN, events.get(0).getLevel());
        assertEquals(LogRegistryTest.class.getName(), events.get(0).getLoggerName());
        assertEquals("a warning", events.get(0).getMessage());
    }

    @Test
    public void b_onlyTheCheckedLevelsAreLogged() {
        LogRegistry registry = LogRegistry.getInstance();
        // WARN is not among the checked names, so the warn call below is dropped and three events
        // remain. The LOG level reaches log4j as DEBUG.
        registry.getLogger().setLogLevels(new String[] {"INFO", "LOG", "ERROR"});
        assertTrue(registry.logInfos() && registry.logLogs());
        assertFalse(registry.logWarnings());
        registry.info(getClass(), "i");
        registry.log(getClass(), "l");
        registry.warn(getClass(), "w");
        registry.error(getClass(), new IllegalStateException("broken"));
        assertEquals(3, events.size());
        assertEquals(Level.INFO, events.get(0).getLevel());
        assertEquals(Level.DEBUG, events.get(1).getLevel());
        assertEquals(Level.ERROR, events.get(2).getLevel());
        // The exception passed to error() travels as the event's throwable, not as its message.
        assertEquals("broken", events.get(2).getThrowableInformation().getThrowable().getMessage());
    }

    @Test
    public void c_nothingIsLoggedWhenLoggingIsOff() {
        LogRegistry registry = LogRegistry.getInstance();
        registry.getLogger().setLogLevels(new String[] {"ERROR", "WARN"});
        // The global switch overrides the checked levels: logWarnings() is false even though WARN
        // is checked.
        BrireLinProperties.LOG_ENABLED = false;
        assertFalse(registry.logWarnings());
        registry.error(getClass(), "e");
        assertEquals(0, events.size());
        // An empty level array turns every level off, so error() logs nothing even after the
        // switch is back on.
        registry.getLogger().setLogLevels(new String[0]);
        BrireLinProperties.LOG_ENABLED = true;
        registry.error(getClass(), "e");
        assertEquals(0, events.size());
    }
}
