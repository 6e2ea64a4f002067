/*
 * Gives a fresh random nonce for each encryption, of the 12 bytes ChaCha20-Poly1305 takes.
 */
package studio.solsanor.onesafe.cryptography

import java.security.SecureRandom

class SecureIVProvider : () -> ByteArray {
    private val random = SecureRandom()

    /**
     * A new random 12-byte nonce.
     */
    override fun invoke(): ByteArray = ByteArray(IV_SIZE).also { random.nextBytes(it) }

    companion object {
        /** Nonce size of ChaCha20-Poly1305 in bytes. */
        const val IV_SIZE: Int = 12
    }
}
