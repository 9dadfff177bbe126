/*
 * Stand-in for the host platform's runtime exception carrying an ErrorCode. The message is the
 * code's template formatted with the arguments; a Throwable passed among the arguments becomes
 * the cause.
 */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {
    private final transient ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(findCause(args), errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    protected KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static Throwable findCause(Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        return null;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        if (errorCode == null) {
            return null;
        }
        String message = errorCode.getMessage() == null ? "" : MessageFormat.format(errorCode.getMessage(), args);
        return errorCode.getCode() + ": " + message;
    }
}
