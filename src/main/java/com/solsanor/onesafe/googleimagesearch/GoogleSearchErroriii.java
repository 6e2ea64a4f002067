package com.solsanor.onesafe.googleimagesearch;

enum GoogleSearchErroriii {
    NONE,
    NETWORK_ERROR,
    EMPTY_RESPONSE,
    TOO_MUCH_SEARCH
}
