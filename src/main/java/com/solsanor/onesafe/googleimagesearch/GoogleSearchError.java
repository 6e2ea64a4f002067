/*
 * Four package-private constants, NONE first, naming a search's error state.
 */
package com.solsanor.onesafe.googleimagesearch;

enum GoogleSearchError {
    NONE,
    NETWORK_ERROR,
    EMPTY_RESPONSE,
    TOO_MUCH_SEARCH
}
