/*
 * Stand-in for the host platform's data-set scope; the in-memory data sets need no cleanup.
 */
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {
    @Override
    public void close() {
    }
}
