/*
 * Handles a BaseSensorMonitor timeout. If no reading was accepted since it was scheduled, it asks
 * getNextTimeout for the next delay and posts itself again, or clears timedOut when the answer is
 * noTimeout.
 */
package unnamed;

import com.dortavan.intelliring.RingerApp;

class TimeoutRunnable implements Runnable {
    final BaseSensorMonitor owner;

    TimeoutRunnable(BaseSensorMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void run() {
        if (this.owner.timedOut) {
            this.owner.getLog().debug("sensor timed-out", true);
            this.owner.timeoutMs = this.owner.getNextTimeout();
            if (this.owner.timeoutMs == BaseSensorMonitor.noTimeout) {
                this.owner.timedOut = false;
            } else {
                this.owner.getLog().debug("scheduling next timeout in " + this.owner.timeoutMs, true);
                this.owner.timedOut = true;
                RingerApp.instance.handler.postDelayed(this, this.owner.timeoutMs.intValue());
            }
        }
    }
}
