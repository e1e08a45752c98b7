/*
 * Keeps one log4j logger wrapper per class, cached in a static table. The plain overloads write
 * straight to the class's own logger. The Trail overloads send the message to one logger per
 * trail, named by the trail's lowercased enum name, and prefix it with the unqualified class name.
 * A trail whose appenders already got this message is skipped. If no trail logged it, the message
 * goes to the "all" logger.
 */
package com.dranotia.es.wfb;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.varia.StringMatchFilter;

public class WBLogger extends StringMatchFilter {

    /**
     * Private class used to determine if the message for the log is a duplicate
     * message for the specified log. This needs to be called for every log
     * which IS checked.
     * 
     */
    private class DuplicateChecker {
        /**
         * Appenders already written to for the current message; one checker is shared by every
         * trail of a single logging call.
         */
        Vector<Appender> appendersLogged = new Vector<Appender>();

        /**
         * Records any unseen appenders and reports true if at least one was seen before. For
         * example, with trails EVENTS and DELETE both on appender A, EVENTS gets false and logs,
         * while DELETE gets true and is skipped.
         */
        public boolean messageIsDuplicate(Logger logger) {
            boolean isDuplicate = false;
            Enumeration<Appender> allAppenders = logger.getAllAppenders();
            while (allAppenders.hasMoreElements()) {
                Appender appender = allAppenders.nextElement();
                if (!appendersLogged.contains(appender)) {
                    appendersLogged.add(appender);
                }
                else {
                    isDuplicate = true;
                }
            }

            return isDuplicate;
        }
    }

    private String _className;
    private Logger _logger;

    /**
     * Created on the first getInstance call, then reused so that each class maps to a single
     * WBLogger.
     */
    private static Hashtable<Class<?>, WBLogger> _loggers;

    public static WBLogger getInstance(Class<?> clazz) {

        if (_loggers == null) {
            _loggers = new Hashtable<Class<?>, WBLogger>();
        }

        WBLogger logger = _loggers.get(clazz);
        if (logger == null) {
            logger = new WBLogger(clazz);
            _loggers.put(clazz, logger);
        }

        return logger;
    }

    private WBLogger(Class<?> clazz) {
        _logger = Logger.getLogger(clazz);
        _className = getUnqualifiedClassName(clazz);
        // With additivity off, messages on the class logger do not also reach the appenders of its
        // ancestor loggers.
        _logger.setAdditivity(false);

        setAcceptOnMatch(false);
    }

    public void debug(String message) {
        _logger.debug(message);
    }

    public void debug(String message, Trail... trails) {
        logMessage(message, Level.DEBUG, trails);
    }

    public void error(String message) {
        _logger.error(message);
    }

    public void error(String message, Trail... trails) {
        logMessage(message, Level.ERROR, trails);
    }

    public void error(String message, Throwable t) {
        _logger.error(message, t);
    }

    private String getUnqualifiedClassName(Class<?> clazz) {
        String fullName = clazz.getName();
        int periodPosition = fullName.lastIndexOf('.');
        int dollarPosition = fullName.lastIndexOf('$');
        // return substring from greater + 1 of the two positions found,
        // if neither found it will be -1 + 1 = 0
        int cutPosition = Math.max(periodPosition, dollarPosition) + 1;
        // For example, "a.b.Outer$Inner" gives "Inner".
        return fullName.substring(cutPosition);
    }

    public void info(String message) {
        _logger.info(message);
    }

    public void info(String message, Trail... trails) {
        logMessage(message, Level.INFO, trails);
    }

    private boolean logMessage(String message, Priority priority,
            DuplicateChecker checker, String loggerName) {
        boolean messageLogged = false;
        Logger logger = Logger.getLogger(loggerName);
        // Trail loggers are also made non-additive, so a trail message is not repeated through the
        // root logger's appenders.
        logger.setAdditivity(false);
        if (logger.isEnabledFor(priority)) {
            // A trail logger with no appenders of its own is skipped and does not count as logged,
            // which lets the message fall back to the "all" logger.
            if (logger.getAllAppenders().hasMoreElements() && !checker.messageIsDuplicate(logger)) {
                logger.log(priority, _className + ": " + message);
                messageLogged = true;
            }
        }

        return messageLogged;
    }

    private void logMessage(String message, Priority priority, Trail... trails) {
        boolean messageLogged = false;
        DuplicateChecker checker = new DuplicateChecker();

        // Identify the trail associated with the message...
        if (trails.length > 0) {
            for (int i = 0; i < trails.length; i++) {
                String loggerName = trails[i].toString().toLowerCase();
                // The call is placed before "||" so that every trail is still tried after an
                // earlier one has logged.
                messageLogged = logMessage(message, priority, checker, loggerName) || messageLogged;
            }
        }

        // Log the message to the default "ALL" logger.
        if (!messageLogged) {
            String loggerName = Trail.ALL.toString().toLowerCase();
            // Reached only when no trail logged, including when the trails array is empty.
            logMessage(message, priority, checker, loggerName);
        }
    }

    public void warn(String message, Trail... trails) {
        logMessage(message, Level.WARN, trails);
    }

}
