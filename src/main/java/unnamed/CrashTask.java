/*
 * Rethrows the app's stored creation trace, crashing whichever thread runs it.
 */
package unnamed;

import com.dortavan.intelliring.RingerApp;

class CrashTask implements Runnable {
    public void run() {
        throw RingerApp.instance.creationTrace;
    }
}
