/*
 * Wraps a per-class log4j Logger and passes each message and throwable straight through.
 */
package manito.eft.common.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for the host framework's logger: hands each call on to log4j.
 */
public final class EPSLogger {
    private final Logger logger;

    private EPSLogger(Logger logger) {
        this.logger = logger;
    }

    public static EPSLogger getEPSLogger(Class<?> type) {
        return new EPSLogger(LogManager.getLogger(type));
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
