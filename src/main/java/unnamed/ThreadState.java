/*
 * The two states AudioHub uses to record whether its threads are running.
 */
package unnamed;

public enum ThreadState {
    STARTED, STOPPED;
}
