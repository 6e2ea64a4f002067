/*
 * Functional interface with one no-argument method, done(), usable as a lambda target.
 */
package com.solsanor.onesafe.utils;

public interface Callback {

    void done();

}
