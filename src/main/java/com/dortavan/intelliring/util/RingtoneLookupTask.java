/*
 * Looks up the incoming number in the contacts on a background thread and passes the contact's
 * custom ringtone URI, or null, to PhoneCallInterceptor. onPostExecute, onCancelled and onDone
 * release the task from ServiceLocator. onDone also cancels the task, so onCancelled runs instead
 * of onPostExecute.
 */
package com.dortavan.intelliring.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.PhoneLookup;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.PhoneCallInterceptor;
import com.dortavan.intelliring.RingerApp;

import unnamed.DoneListener;
import unnamed.ServiceLocator;

public class RingtoneLookupTask extends AsyncTask<String, Void, Void> implements DoneListener {

    private static final IntelliLogger log = new IntelliLogger("RingtoneQueryTask");


    protected Void queryRingtone(String... params) {
        // The phone number must be the first argument; it is URI-encoded and appended to the phone
        // lookup filter URI.
        String incomingNumber = params[0];
        Uri contactUri = null;
        Uri ringtone = null;

        contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));

        Cursor contact = null;
        try {
            log.debug("Running query..");
            // A failed query is only logged; contact stays null and the ringtone is reported as
            // null.
            contact = RingerApp.instance.getContentResolver().query(contactUri, null, null, null, null);            
        }
        catch (Exception e) {
            log.debug("Error querying for contact URI: " + e.toString());
        }

        // Only the first matching contact row is read.
        if (contact != null && contact.moveToFirst()) {
            int customRingtoneIdx = contact.getColumnIndex(PhoneLookup.CUSTOM_RINGTONE);
            if (customRingtoneIdx == -1 || contact.getString(customRingtoneIdx) == null) {
                // Either the ringtone column wasn't found, or it was null - either way, we'll assume no custom ringtone
                log.debug("Custom ringtone unset.");

            } else {
                String customRingtone = contact.getString(customRingtoneIdx);
                log.debug("Found custom ringtone = " + customRingtone);
                ringtone = Uri.parse(customRingtone);
            }
        }
        if (contact != null)
            contact.close();
        // A task cancelled through onDone skips setRingUri, even when its query has already
        // finished.
        if (!this.isCancelled()) {
            PhoneCallInterceptor.setRingUri(ringtone);
        }
        return null;
    }


    @Override
    protected Void doInBackground(String... params) {
        return queryRingtone(params);
    }

    @Override
    public void onPostExecute(Void result) {
        deliverResult(result);
    }

    public void deliverResult(Void voidResult) {
        ServiceLocator.release(this);
    }

    @Override
    public void onPreExecute() {
        log.debug("preExecute");
    }

    @Override
    public void onCancelled() {
        // The release is skipped when ServiceLocator has nothing registered for DoneListener.
        if (ServiceLocator.isRegistered(DoneListener.class))
            ServiceLocator.release(this);
        log.debug("onCancelled");
    }

    @Override
    public void onDone() {
        ServiceLocator.release(this);
        log.debug("cancelTask");
        // cancel(true) also interrupts the background thread if it is running, and the isCancelled
        // check in queryRingtone then blocks setRingUri.
        this.cancel(true);
    }
}
