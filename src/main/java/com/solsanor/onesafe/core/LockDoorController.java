package com.solsanor.onesafe.core;

/**
 * A lock door controller is a class able to open and close the doors.
 */
public interface LockDoorController {

    public void closeTheDoors();

    public void openTheDoors();
}
