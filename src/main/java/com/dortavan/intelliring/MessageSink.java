package com.dortavan.intelliring;

/**
 * Callback pair for reporting text, either as an error or as a status message.
 */
public interface MessageSink {
    void onError(String error);

    void onStatus(String message);
}
