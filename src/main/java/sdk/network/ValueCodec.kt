package sdk.network

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The stored-value encodings of CrowdDatabase.
 * - encrypt/decrypt (measurement and stats rows): AES-256-GCM with a random 12-byte IV, written
 *   as Base64 of IV + ciphertext. The key is made once per install on this device and kept in the
 *   app's private preferences "sdk_network_codec"; init(context) loads or makes it.
 * - encode/decode (preferences rows): Base64 of the UTF-8 text.
 */
object ValueCodec {
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128

    @Volatile
    private var key: SecretKeySpec? = null
    private val random = SecureRandom()

    @Synchronized
    fun init(context: Context) {
        if (key != null) return
        val prefs = context.getSharedPreferences("sdk_network_codec", Context.MODE_PRIVATE)
        val stored = prefs.getString("key", null)
        val bytes = if (stored != null) {
            Base64.decode(stored, Base64.NO_WRAP)
        } else {
            ByteArray(32).also {
                random.nextBytes(it)
                prefs.edit().putString("key", Base64.encodeToString(it, Base64.NO_WRAP)).commit()
            }
        }
        key = SecretKeySpec(bytes, "AES")
    }

    private fun requireKey(): SecretKeySpec =
        key ?: throw IllegalStateException("ValueCodec.init was not called")

    fun encrypt(plain: String): String {
        val iv = ByteArray(IV_BYTES).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** Throws on text that was not made by encrypt with this install's key. */
    fun decrypt(encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        require(bytes.size > IV_BYTES) { "too short" }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, requireKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
        return String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
    }

    fun encode(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun decode(encoded: String): String =
        String(Base64.decode(encoded, Base64.NO_WRAP), Charsets.UTF_8)
}
