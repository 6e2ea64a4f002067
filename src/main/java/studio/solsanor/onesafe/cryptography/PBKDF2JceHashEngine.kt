/*
 * Derives a 256-bit key from a password and a salt with PBKDF2 (HMAC-SHA256) through the JCE, on
 * the dispatcher it is given.
 */
package studio.solsanor.onesafe.cryptography

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class PBKDF2JceHashEngine(
    private val mainDispatcher: CoroutineDispatcher,
    private val iterationCount: Int,
) {
    /**
     * The key derived from password and salt.
     */
    suspend fun deriveKey(password: CharArray, salt: ByteArray): ByteArray = withContext(mainDispatcher) {
        val spec = PBEKeySpec(password, salt, iterationCount, KEY_LENGTH_BITS)
        try {
            SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).encoded
        } finally {
            spec.clearPassword()
        }
    }

    companion object {
        private const val ALGORITHM = "PBKDF2WithHmacSHA256"
        private const val KEY_LENGTH_BITS = 256
    }
}
