/*
 * Checks that credentials encrypted with a pairing code, a second secret and a day decrypt only
 * with the same three values. A wrong code and a later day each fail with their own
 * IllegalArgumentException message.
 */
package com.galtelio.smarthome.core

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FritzCredentialsQrCodecTest {
    private val credentials = FritzCredentials("fritz.box", 49000, "tv-admin", "s3cret")
    private val day = LocalDate.of(2026, 12, 14)
    /**
     * The payload is built once per test instance from the fixed inputs, and each test changes
     * just one of them when decrypting.
     */
    private val payload = FritzCredentialsQrCodec.encrypt(credentials, "123456", "secret", day)

    @Test
    fun roundTrip() {
        assertEquals(credentials, FritzCredentialsQrCodec.decrypt(payload, "123456", "secret", day))
    }

    @Test
    fun wrongPairingCodeIsRejected() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            FritzCredentialsQrCodec.decrypt(payload, "654321", "secret", day)
        }
        assertEquals("The pairing code or account QR code is invalid", error.message)
    }

    @Test
    fun anotherDayIsRejected() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            FritzCredentialsQrCodec.decrypt(payload, "123456", "secret", day.plusDays(1))
        }
        assertEquals("This account QR code has expired", error.message)
    }
}
