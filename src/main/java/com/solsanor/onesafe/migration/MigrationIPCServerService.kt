/*
 * Hands the password of the migration archive to the new app. The migration starts this service
 * with the password before handing the archive over; the new app then binds to it (the manifest
 * lets only holders of the migration permission do so) and asks for the password with one
 * transaction. The caller must be the new app's package signed with its certificate. The password
 * is given once: it is wiped when given or after a few minutes, and the service stops.
 */
package com.solsanor.onesafe.migration

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import studio.solsanor.onesafe.randomize
import timber.log.Timber

class MigrationIPCServerService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val wipe = Runnable { takePassword()?.randomize(); stopSelf() }

    private val binder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != TRANSACTION_GET_PASSWORD) return super.onTransact(code, data, reply, flags)
            val callerPackages = packageManager.getPackagesForUid(getCallingUid()).orEmpty()
            if (NEW_APP_PACKAGE !in callerPackages || !MigrationUtils.hasNewOneSafe(this@MigrationIPCServerService)) {
                Timber.e("Migration password asked by an unverified caller")
                throw SecurityException("Unverified caller")
            }
            val password = takePassword()
            reply?.writeByteArray(password)
            password?.randomize()
            handler.post { stopSelf() }
            return true
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(wipe)
        handler.postDelayed(wipe, PASSWORD_LIFETIME_MS)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        handler.removeCallbacks(wipe)
        takePassword()?.randomize()
        super.onDestroy()
    }

    companion object {
        /** Transaction code the new app asks the password with; the reply holds it as a byte array. */
        const val TRANSACTION_GET_PASSWORD: Int = IBinder.FIRST_CALL_TRANSACTION

        private const val NEW_APP_PACKAGE = "studio.solsanor.onesafe"
        private const val PASSWORD_LIFETIME_MS = 5 * 60 * 1000L

        private var pendingPassword: ByteArray? = null

        @Synchronized
        private fun takePassword(): ByteArray? = pendingPassword.also { pendingPassword = null }

        /**
         * Keeps a copy of password (the caller may wipe its array) and starts the service that
         * gives it to the new app.
         */
        @Synchronized
        fun launch(context: Context, password: ByteArray) {
            pendingPassword?.randomize()
            pendingPassword = password.copyOf()
            context.startService(Intent(context, MigrationIPCServerService::class.java))
        }
    }
}
