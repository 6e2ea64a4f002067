/*
 * Helpers for secrets kept in arrays: fill them with random values (to make a random password or
 * to wipe a secret once used) and turn a char password into its UTF-8 bytes without a String.
 */
package studio.solsanor.onesafe

import java.nio.CharBuffer
import java.security.SecureRandom

private val secureRandom = SecureRandom()

/** Characters of random passwords. */
private const val PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.,;:!?@#%&*+=/"

/**
 * Fills this array with random password characters and returns it.
 */
fun CharArray.randomize(): CharArray {
    for (i in indices) this[i] = PASSWORD_CHARS[secureRandom.nextInt(PASSWORD_CHARS.length)]
    return this
}

/**
 * Fills this array with random bytes and returns it.
 */
fun ByteArray.randomize(): ByteArray {
    secureRandom.nextBytes(this)
    return this
}

/**
 * The UTF-8 bytes of these characters; the encoder's buffer is wiped.
 */
fun CharArray.toByteArray(): ByteArray {
    val buffer = Charsets.UTF_8.encode(CharBuffer.wrap(this))
    val bytes = ByteArray(buffer.remaining())
    buffer.get(bytes)
    if (buffer.hasArray()) buffer.array().fill(0)
    return bytes
}
