/*
 * Stand-in for com.google.firebase.ktx.Firebase of Firebase KTX (firebase-common-ktx), which is not
 * served here: the entry point the Kotlin extensions (Firebase.crashlytics) hang on.
 */
package com.google.firebase.ktx

object Firebase
