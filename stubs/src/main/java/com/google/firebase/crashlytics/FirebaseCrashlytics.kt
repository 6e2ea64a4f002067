/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics of Firebase Crashlytics, which
 * is not served here. Crashlytics attaches custom keys to the crash reports it sends; this machine
 * sends none, so the keys are only kept in memory for the process.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics internal constructor() {
    private val customKeys: MutableMap<String, Any> = mutableMapOf()

    /**
     * Sets a custom key attached to later crash reports.
     */
    fun setCustomKey(key: String, value: Boolean) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * The shared instance.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
