/* Stand-in of the host platform's logger factory: writes to java.util.logging, "{}" filled in order. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * info is written at Level.FINE, which is below the default INFO threshold of java.util.logging,
 * so info messages are dropped unless the level is lowered; the platform's logger has a level of
 * its own for info.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int argIndex = 0;
                int from = 0;
                for (int at = message.indexOf("{}"); at >= 0 && argIndex < args.length; at = message.indexOf("{}", from)) {
                    text.append(message, from, at).append(args[argIndex++]);
                    from = at + 2;
                }
                text.append(message.substring(from));
                Throwable thrown = args.length > argIndex && args[args.length - 1] instanceof Throwable
                        ? (Throwable) args[args.length - 1] : null;
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
