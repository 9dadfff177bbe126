/*
 * Stand-in for the host platform's data-set engine entry point.
 */
package kd.bos.algo;

public abstract class Algo {
    public static AlgoContext newContext() {
        return new AlgoContext();
    }
}
