/*
 * Stand-in for the host platform's business exception: a KDException with a plain message.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
