/*
 * Kinds of file change passed to coordination consumers: create, modify and delete.
 */
package com.solsanor.onesafe.io.sync;

public enum  CoordinationEvent {
    CREATE,
    MODIFY,
    DELETE;
}
