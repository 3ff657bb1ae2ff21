/*
 * Runnable that applies a PendingInvocation to one listener; PendingInvocation.dispatch posts it
 * to an Activity's UI thread.
 */
package unnamed;

class InvocationTask implements Runnable {
    final PendingInvocation invocation;
    private final Listener target;

    InvocationTask(PendingInvocation invocation, Listener target) {
        this.invocation = invocation;
        this.target = target;
    }

    public void run() {
        invocation.invokeDirect(target);
    }
}
