package io.gallero.sdk.persistence.fileio

import android.content.Context
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM for file contents: each encryption has a fresh 12-byte IV, written before the cipher text.
 *
 * @param key the AES key
 */
class AesFileCipher(private val key: SecretKey) {

    fun encrypt(plain: ByteArray): ByteArray {
        // A fresh random IV on every call; reusing an IV with the same GCM key would break both
        // secrecy and integrity.
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // Output layout: 12-byte IV, then the cipher text with GCM's 16-byte tag appended. A
        // 100-byte input gives 12 + 100 + 16 = 128 bytes.
        return iv + cipher.doFinal(plain)
    }

    /**
     * @throws GeneralSecurityException if [encrypted] was not made with this key or was changed
     */
    @Throws(GeneralSecurityException::class)
    fun decrypt(encrypted: ByteArray): ByteArray {
        // Without this check, reading the IV slice below would run past the end of the array.
        if (encrypted.size < IV_SIZE) throw GeneralSecurityException("Too short for an encrypted file")
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is the first 12 bytes, as encrypt wrote them.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, encrypted, 0, IV_SIZE))
        return cipher.doFinal(encrypted, IV_SIZE, encrypted.size - IV_SIZE)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
        private const val PREFERENCES = "gallero_sdk_file_encryption"
        private const val KEY_NAME = "FILE_ENCRYPTION_KEY"
        private val random = SecureRandom()

        /**
         * The app's file key: a 256-bit AES key made on first use and kept in the app's private
         * preferences, so files written in one launch are read in the next.
         */
        @JvmStatic
        @Synchronized
        fun appKey(context: Context): SecretKey {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val stored = preferences.getString(KEY_NAME, null)
            if (stored != null) {
                return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
            }
            // Synchronized, so two first calls can't each generate and store a different key.
            val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            // commit writes synchronously, so the key is stored before any file is encrypted with
            // it. Losing it makes every encrypted file unreadable.
            preferences.edit().putString(KEY_NAME, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).commit()
            return key
        }
    }
}
