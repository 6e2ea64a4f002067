package com.solsanor.onesafe.interfaces;

public interface SearchCallback {
    /**
     * @param motif  : Search term
     */
    void performSearch(String motif, boolean forced);
}
