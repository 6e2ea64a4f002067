/*
 * Callback that receives a coordination event together with the file it concerns.
 */
package com.solsanor.onesafe.io.sync;

public interface CoordinationConsumer {
    void onEventNotify(CoordinationEvent event, FileHandle fileHandle);
}
