/*
 * Signals that a named persistence context could not be found, with the name in brackets in the
 * message.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.OneSafeException;

public class ContextNotFoundException extends OneSafeException {

    /**
     * Causes that this object is Serializable.
     */
    private static final long serialVersionUID = 7507305242018632880L;

    public ContextNotFoundException(String name) {
        super("PersistenceContext not found! [" + name + "]");
    }
}
