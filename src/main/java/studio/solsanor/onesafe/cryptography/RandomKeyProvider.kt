/*
 * Gives a fresh random 256-bit key, one per safe item.
 */
package studio.solsanor.onesafe.cryptography

import java.security.SecureRandom

class RandomKeyProvider : () -> ByteArray {
    private val random = SecureRandom()

    /**
     * A new random 32-byte key.
     */
    override fun invoke(): ByteArray = ByteArray(KEY_SIZE).also { random.nextBytes(it) }

    companion object {
        /** Key size in bytes. */
        const val KEY_SIZE: Int = 32
    }
}
