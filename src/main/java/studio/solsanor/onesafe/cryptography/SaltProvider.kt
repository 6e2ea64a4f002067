/*
 * Gives a fresh random salt for deriving a key from a password.
 */
package studio.solsanor.onesafe.cryptography

import java.security.SecureRandom

class SaltProvider : () -> ByteArray {
    private val random = SecureRandom()

    /**
     * A new random 32-byte salt.
     */
    override fun invoke(): ByteArray = ByteArray(SALT_SIZE).also { random.nextBytes(it) }

    companion object {
        /** Salt size in bytes. */
        const val SALT_SIZE: Int = 32
    }
}
