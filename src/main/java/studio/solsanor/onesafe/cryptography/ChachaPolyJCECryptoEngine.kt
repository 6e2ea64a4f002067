/*
 * Encrypts with ChaCha20-Poly1305 through the JCE. Every output starts with its random 12-byte
 * nonce, followed by the cipher text and the 16-byte tag; associated data, when given, is
 * authenticated too. Streams encrypt files of any size the same way.
 */
package studio.solsanor.onesafe.cryptography

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class ChachaPolyJCECryptoEngine(
    private val ivProvider: SecureIVProvider,
) {
    private fun encryptCipher(key: ByteArray, associatedData: ByteArray?, iv: ByteArray): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, KEY_ALGORITHM), IvParameterSpec(iv))
            associatedData?.let { updateAAD(it) }
        }

    /**
     * Encrypts plainData with key: nonce, cipher text and tag in one array.
     */
    fun encrypt(plainData: ByteArray, key: ByteArray, associatedData: ByteArray?): ByteArray {
        val iv = ivProvider()
        return iv + encryptCipher(key, associatedData, iv).doFinal(plainData)
    }

    /**
     * A stream that writes into file the encryption with key of what it is given; the tag is
     * written when it is closed.
     */
    fun getEncryptStream(file: File, key: ByteArray, associatedData: ByteArray?): OutputStream {
        val iv = ivProvider()
        file.parentFile?.mkdirs()
        val output = FileOutputStream(file)
        output.write(iv)
        return CipherOutputStream(output, encryptCipher(key, associatedData, iv))
    }

    companion object {
        private const val TRANSFORMATION = "ChaCha20-Poly1305"
        private const val KEY_ALGORITHM = "ChaCha20"
    }
}
