/* Stand-in of the host platform's logger. */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void error(String message, Object... args);
}
