/*
 * Posted to the app handler so a long Toast of a string resource is shown from the handler's
 * thread; owner may be null.
 */
package unnamed;

import android.widget.Toast;

import com.dortavan.intelliring.RingerApp;

class ToastTask implements Runnable {
    final RawDataProducer owner;
    private final int messageId;

    ToastTask(RawDataProducer owner, int messageId) {
        this.owner = owner;
        this.messageId = messageId;
    }

    public void run() {
        Toast.makeText(RingerApp.instance, messageId, Toast.LENGTH_LONG).show();
    }
}
