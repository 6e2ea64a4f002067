/*
 * Stand-in for the Firebase Crashlytics KTX extension (firebase-crashlytics-ktx), which is not
 * served here: Firebase.crashlytics gives the shared FirebaseCrashlytics instance.
 */
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

/** The shared FirebaseCrashlytics instance. */
val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
