/*
 * Stand-in for the host platform's logger interface: the levels and the "{}" placeholder form
 * that the product's classes call.
 */
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    void error(Throwable throwable);
}
