package io.draderia.sdk

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object EcdhEncryptor {
    // The base64 version of the server public key
    private val serverPublicKey: PublicKey by lazy {
        // Parsed once on first access; if decoding or parsing throws, the next access retries, so
        // each encrypt call fails the same way.
        val encoded = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEVxvsgxMt+bF9W0j/8jRO4nw7lb7fUJI4X+Mn5GIK9bKrQ/8MEauui9Mu+JbPuaCnYf/8mZgCszJ2GSFMAd4Y8Q=="
        val decoded = Base64.decode(encoded, Base64.NO_WRAP)
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(decoded))
    }

    // This function extracts the raw X and Y coordinates from a given public key.
    private fun extractPublicPoint(key: PublicKey): ByteArray {
        val pubBytes = key.encoded
        // For a P-256 key the X.509 encoding ends in the 65-byte uncompressed point: 0x04, a
        // 32-byte X, then a 32-byte Y.
        return pubBytes.copyOfRange(pubBytes.size - 65, pubBytes.size)
    }

    // This function generates an ephemeral EC keypair, performs a key exchange with the server to get the shared secret, and uses it to encrypt the payload
    fun encrypt(plaintext: ByteArray): EncryptedPayload {
        val keyGen = KeyPairGenerator.getInstance("EC").apply {
            initialize(ECGenParameterSpec("secp256r1"))
        }
        val keyPair = keyGen.generateKeyPair()

        val keyAgreement = KeyAgreement.getInstance("ECDH").apply {
            init(keyPair.private)
            // true marks the last phase; two-party ECDH needs only one.
            doPhase(serverPublicKey, true)
        }

        val sharedSecret = keyAgreement.generateSecret()
        // Hashing the 32-byte secret gives a 32-byte key, so the cipher runs AES-256.
        val aesKey = MessageDigest.getInstance("SHA-256").digest(sharedSecret)
        val secretKey = SecretKeySpec(aesKey, "AES")

        // A fresh random 12-byte IV on every call; GCM must not reuse an IV under the same key.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
        }

        val ciphertext = cipher.doFinal(plaintext)
        val publicPoint = extractPublicPoint(keyPair.public)

        return EncryptedPayload(
            data = Base64.encodeToString(ciphertext, Base64.NO_WRAP),
            iv = Base64.encodeToString(iv, Base64.NO_WRAP),
            key = Base64.encodeToString(publicPoint, Base64.NO_WRAP)
        )
    }
}
