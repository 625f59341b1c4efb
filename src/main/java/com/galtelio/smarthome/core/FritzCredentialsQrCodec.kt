/*
 * Packs FRITZ!Box credentials into a JSON text for a QR code and unpacks them again, using AES-GCM
 * with a key that PBKDF2 derives from a six-digit pairing code, an app secret and a calendar day.
 * encrypt turns the credentials into inner JSON, encrypts it with a fresh salt and IV, and wraps
 * the result in an outer envelope with type, version and day. decrypt accepts that envelope only
 * on the same day, rebuilds the key and checks the GCM tag.
 */
package com.galtelio.smarthome.core

import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

object FritzCredentialsQrCodec {
    private const val TYPE = "com.galtelio.smarthome.fritz-credentials"
    private const val VERSION = 1
    /**
     * Both encrypt and decrypt pass this count to deriveKey, so a payload only opens where the
     * same count is used.
     */
    private const val PBKDF2_ITERATIONS = 210_000
    private const val KEY_BITS = 256
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12
    private const val GCM_TAG_BITS = 128
    /**
     * Anchored match of exactly six ASCII digits: "012345" passes, while "12345" or "12 345" fail.
     */
    internal val pairingCodePattern = Regex("^[0-9]{6}$")

    fun encrypt(
        credentials: FritzCredentials,
        pairingCode: String,
        appSecret: String,
        day: LocalDate = LocalDate.now(),
        random: SecureRandom = SecureRandom(),
    ): String {
        requireValidPairingCode(pairingCode)
        require(appSecret.isNotEmpty()) { "App secret must not be empty" }
        // A fresh random salt and IV per call give each payload its own key and nonce, even for
        // the same code, secret and day.
        val salt = ByteArray(SALT_BYTES).also(random::nextBytes)
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            deriveKey(pairingCode, appSecret, day, salt),
            GCMParameterSpec(GCM_TAG_BITS, iv),
        )
        // The additional data must be supplied before doFinal, and decrypt supplies the same
        // bytes, so an edited type, version or day fails the tag check.
        cipher.updateAAD(aad(day))
        val plaintext =
            JSONObject()
                .put("host", credentials.host)
                .put("port", credentials.port)
                .put("username", credentials.username)
                .put("password", credentials.password)
                .toString()
                .toByteArray(Charsets.UTF_8)
        val ciphertext = cipher.doFinal(plaintext)

        // Only the credentials are encrypted, while day, salt and IV travel in the clear as
        // Base64url without padding.
        return JSONObject()
            .put("type", TYPE)
            .put("version", VERSION)
            .put("day", day.toString())
            .put("salt", salt.encode())
            .put("iv", iv.encode())
            .put("ciphertext", ciphertext.encode())
            .toString()
    }

    fun decrypt(
        payload: String,
        pairingCode: String,
        appSecret: String,
        today: LocalDate = LocalDate.now(),
    ): FritzCredentials {
        requireValidPairingCode(pairingCode)
        require(appSecret.isNotEmpty()) { "App secret must not be empty" }
        try {
            val envelope = JSONObject(payload)
            require(envelope.getString("type") == TYPE) {
                "Not a Smarthome account QR code"
            }
            require(envelope.getInt("version") == VERSION) {
                "Unsupported account QR version"
            }
            val day = LocalDate.parse(envelope.getString("day"))
            // The check compares against the reader's date, so a code made before midnight stops
            // working after it.
            require(day == today) { "This account QR code has expired" }
            val salt = envelope.getString("salt").decode()
            // These checks have no custom message but still pass through unwrapped as
            // IllegalArgumentException.
            require(salt.size == SALT_BYTES)
            val iv = envelope.getString("iv").decode()
            require(iv.size == IV_BYTES)
            val ciphertext = envelope.getString("ciphertext").decode()

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                deriveKey(pairingCode, appSecret, day, salt),
                GCMParameterSpec(GCM_TAG_BITS, iv),
            )
            cipher.updateAAD(aad(day))
            // doFinal checks the GCM tag first, so a wrong pairing code, wrong app secret or any
            // tampering throws here instead of returning plaintext.
            val plaintext = JSONObject(String(cipher.doFinal(ciphertext), Charsets.UTF_8))
            val port = plaintext.getInt("port")
            require(port in 1..65_535) { "Invalid FRITZ!Box port" }
            return FritzCredentials(
                host = plaintext.getString("host").also { require(it.isNotBlank()) },
                port = port,
                username = plaintext.getString("username").also { require(it.isNotBlank()) },
                password = plaintext.getString("password").also { require(it.isNotEmpty()) },
            )
        } catch (error: IllegalArgumentException) {
            // This keeps the messages from the checks above, and Base64 decoding errors,
            // unchanged.
            throw error
        } catch (error: Exception) {
            // Everything else, such as JSON errors, cipher failures and the IllegalStateException
            // from deriveKey, becomes one generic IllegalArgumentException.
            throw IllegalArgumentException("The pairing code or account QR code is invalid", error)
        }
    }

    /**
     * The password is "pairingCode:appSecret:day" with the day in ISO form, and PBKDF2-HMAC-SHA256
     * stretches it into a 256-bit AES key.
     */
    private fun deriveKey(
        pairingCode: String,
        appSecret: String,
        day: LocalDate,
        salt: ByteArray,
    ): SecretKeySpec {
        val secret = "$pairingCode:$appSecret:$day".toCharArray()
        val spec = PBEKeySpec(secret, salt, PBKDF2_ITERATIONS, KEY_BITS)
        return try {
            val encoded =
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec)
                    .encoded
            SecretKeySpec(encoded, "AES")
        } catch (error: GeneralSecurityException) {
            throw IllegalStateException("This device cannot protect account QR codes", error)
        } finally {
            // Clears the spec's copy and the char array whether or not derivation succeeded.
            spec.clearPassword()
            secret.fill('\u0000')
        }
    }

    // Binds the ciphertext to the payload type, version and day.
    private fun aad(day: LocalDate): ByteArray =
        "$TYPE|$VERSION|$day".toByteArray(Charsets.UTF_8)

    private fun requireValidPairingCode(pairingCode: String) {
        require(pairingCode.matches(pairingCodePattern)) {
            "Pairing code must contain exactly six digits"
        }
    }

    private fun ByteArray.encode(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(this)

    private fun String.decode(): ByteArray = Base64.getUrlDecoder().decode(this)
}
