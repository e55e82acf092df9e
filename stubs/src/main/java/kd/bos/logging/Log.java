// Stand-in of the platform's log: java.util.logging underneath (info is FINE, so quiet by default; errors are shown).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        logger.log(Level.FINE, message, args);
    }

    public void error(String message) {
        logger.warning(message);
    }

    public void error(Throwable e) {
        logger.log(Level.WARNING, String.valueOf(e), e);
    }
}
