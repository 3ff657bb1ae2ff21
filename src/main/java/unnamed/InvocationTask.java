package unnamed;

/**
 * Runnable that performs a posted invocation on the target activity's UI thread.
 */
class InvocationTask implements Runnable {
    final PendingInvocation invocation;
    private final Listener target;

    InvocationTask(PendingInvocation owner, Listener target) {
        this.invocation = owner;
        this.target = target;
    }

    public void run() {
        invocation.invokeDirect(target);
    }
}
