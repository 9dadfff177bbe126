/*
 * Stand-in for the host platform's id generator: unique increasing long ids for this process,
 * above the data set's ids.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class IDService {
    private static final IDService INSTANCE = new IDService();

    private final AtomicLong next = new AtomicLong(1_000_000_000L);

    private IDService() {
    }

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return next.incrementAndGet();
    }
}
