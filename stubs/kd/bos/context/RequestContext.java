/*
 * Stand-in for the host platform's request context. Sign-in is the host's: here the current user
 * is the one the system property kd.user.id names, 1 when unset.
 */
package kd.bos.context;

public final class RequestContext {
    private static final RequestContext INSTANCE = new RequestContext();

    private RequestContext() {
    }

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 1L);
    }
}
