package com.garralia.vue.core.util;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's log. Static calls take a tag (or a source class and a tag), a message and its format
 * arguments; a trailing Throwable argument is logged with its stack trace. {@link #builder()} and
 * its aliases start a fluent {@link Entry}.
 */
public final class Logger {

    private Logger() {
    }

    public static Entry builder() {
        return new Entry();
    }

    public static Entry entry() {
        return new Entry();
    }

    public static Entry get() {
        return new Entry();
    }

    public static Entry getInstance() {
        return new Entry();
    }

    /** Starts an entry for the crash report as well as the log. */
    public static Entry report() {
        return new Entry().report();
    }

    public static void log(Class<?> source, String tag, String message, Object... args) {
        write(Log.DEBUG, source, tag, message, args);
    }

    public static void log(String tag, String message, Object... args) {
        write(Log.DEBUG, null, tag, message, args);
    }

    public static void debug(Class<?> source, String tag, String message, Object... args) {
        write(Log.DEBUG, source, tag, message, args);
    }

    public static void debug(String tag, String message, Object... args) {
        write(Log.DEBUG, null, tag, message, args);
    }

    public static void verbose(String tag, String message, Object... args) {
        write(Log.VERBOSE, null, tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        write(Log.INFO, null, tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        write(Log.WARN, null, tag, message, args);
    }

    public static void warning(String tag, String message, Object... args) {
        write(Log.WARN, null, tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        write(Log.ERROR, null, tag, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        write(Log.ERROR, null, tag, message, args);
    }

    public static void logMessage(String tag, String message) {
        write(Log.DEBUG, null, tag, message);
    }

    public static void logTagged(String source, String tag, String message) {
        write(Log.DEBUG, null, source + "/" + tag, message);
    }

    /** Formats the message with its arguments; a trailing Throwable is not a format argument. */
    static String format(String message, Object... args) {
        if (message == null) {
            message = "";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message + " " + Arrays.toString(args);
        }
    }

    private static void write(int priority, Class<?> source, String tag, String message, Object... args) {
        Throwable throwable = null;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
        }
        print(priority, source, tag, format(message, args), throwable);
    }

    static void print(int priority, Class<?> source, String tag, String message, Throwable throwable) {
        String logTag = tag != null ? tag : source != null ? source.getSimpleName() : "Vue";
        if (source != null && tag != null) {
            message = source.getSimpleName() + ": " + message;
        }
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, logTag, message);
    }

    /** One log line being built: its source, tag, message and throwable, then the level that writes it. */
    public static final class Entry {
        private Class<?> source;
        private String tag;
        private String message = "";
        private Throwable throwable;
        private boolean stackTrace;
        private boolean report;
        private boolean fatal;

        public Entry forClass(Class<?> source) {
            this.source = source;
            return this;
        }

        public Entry withClass(Class<?> source) {
            return forClass(source);
        }

        public Entry source(Class<?> source) {
            return forClass(source);
        }

        public Entry tag(Object tag) {
            if (tag instanceof Class) {
                this.tag = ((Class<?>) tag).getSimpleName();
            } else {
                this.tag = tag == null ? null : String.valueOf(tag);
            }
            return this;
        }

        public Entry withTag(String tag) {
            return tag(tag);
        }

        public Entry message(String message, Object... args) {
            this.message = format(message, args);
            return this;
        }

        public Entry throwable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public Entry withThrowable(Throwable throwable) {
            return throwable(throwable);
        }

        public Entry exception(Throwable throwable) {
            return throwable(throwable);
        }

        /** Logs the current stack trace with the line when no throwable is given. */
        public Entry withStackTrace(boolean stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }

        /** Marks the entry for the crash report as well as the log. */
        public Entry report() {
            this.report = true;
            return this;
        }

        /** Marks the entry for the crash report when asked to. */
        public Entry report(boolean report) {
            this.report = report;
            return this;
        }

        /** Marks the entry as an error, which is then reported as well as logged. */
        public Entry error(boolean error) {
            return report(error);
        }

        public Entry fatal(boolean fatal) {
            this.fatal = fatal;
            return this;
        }

        public void log() {
            write(Log.DEBUG);
        }

        public void debug() {
            write(Log.DEBUG);
        }

        public void verbose() {
            write(Log.VERBOSE);
        }

        public void info() {
            write(Log.INFO);
        }

        public void warn() {
            write(Log.WARN);
        }

        public void error() {
            write(Log.ERROR);
        }

        public void logError() {
            write(Log.ERROR);
        }

        /** Writes a reported entry at error level (assert level when fatal), any other at debug. */
        public void send() {
            write(fatal ? Log.ASSERT : report ? Log.ERROR : Log.DEBUG);
        }

        private void write(int priority) {
            Throwable t = throwable;
            if (t == null && stackTrace) {
                t = new Throwable("stack trace");
            }
            print(priority, source, tag, message, t);
        }
    }
}
