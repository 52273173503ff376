/*
 * Round-trips regular and floating licence keys through a signer and a parser, which take PEM text
 * of the private and public key. Keys edited after signing, keys without their SIGNATURE= line and
 * keys signed by another pair must be refused with IllegalArgumentException, as must key text of
 * the wrong kind.
 */
package com.alravia.common.licensing_model

import com.alravia.common.licensing_model.model.AgreementType
import com.alravia.common.licensing_model.model.FloatingLicenseKey
import com.alravia.common.licensing_model.model.PaymentGateway
import com.alravia.common.licensing_model.model.RegularLicenseKey
import com.alravia.common.licensing_model.service.LicenseKeyParser
import com.alravia.common.licensing_model.service.LicenseKeySigner
import java.security.KeyPairGenerator
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/** Signs keys with a key pair made for the test only; the program's own licence check is not touched. */
class LicenseKeyTest {

    /**
     * A new 2048-bit RSA pair per test instance.
     */
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val signer = LicenseKeySigner(pem("PRIVATE KEY", keyPair.private.encoded))
    private val parser = LicenseKeyParser(pem("PUBLIC KEY", keyPair.public.encoded))

    private val regular = RegularLicenseKey(
        "K-1", LocalDate.of(2030, 1, 31), null, false, true, AgreementType.PERSONAL, "a@example.com",
        PaymentGateway.TWO_CHECKOUT, "O-1", "S-1", LocalDateTime.of(2025, 1, 31, 9, 15), 3
    )

    /**
     * Wraps DER bytes as PEM; the MIME encoder breaks the base64 into 76-character lines. The
     * label must be PRIVATE KEY for the signer and PUBLIC KEY for the parser.
     */
    private fun pem(type: String, der: ByteArray) =
        "-----BEGIN $type-----\n${Base64.getMimeEncoder().encodeToString(der)}\n-----END $type-----\n"

    @Test
    fun `a signed key parses back to the same fields`() {
        assertEquals(regular, parser.parseLicenseKey(signer.getSignedLicenseKey(regular)))

        // The 5,000,000 ns fraction, 5 ms, must survive the round trip.
        val floating = FloatingLicenseKey(
            "K-2", LocalDate.of(2031, 2, 1), true, true, false, AgreementType.COMMERCIAL, "b@example.com",
            PaymentGateway.PAY_PRO_GLOBAL, "O-2", "S-2", LocalDateTime.of(2025, 2, 1, 0, 0, 1, 5_000_000), 10
        )
        // Blank lines and spaces around the key are expected to be ignored when parsing.
        assertEquals(floating, parser.parseLicenseKey("\n  " + signer.getSignedLicenseKey(floating) + "\n\n"))
    }

    @Test
    fun `a key changed after signing, unsigned or signed by another key is refused`() {
        val signed = signer.getSignedLicenseKey(regular)

        val changed = assertFailsWith<IllegalArgumentException> {
            // The signed text holds SEAT_NUMBER=3, so changing only that value to 30 must break
            // the signature.
            parser.parseLicenseKey(signed.replace("SEAT_NUMBER=3", "SEAT_NUMBER=30"))
        }
        assertEquals("invalid license signature", changed.message)

        val unsigned = assertFailsWith<IllegalArgumentException> {
            // Dropping each line that starts with SIGNATURE= gives a different message from a bad
            // signature.
            parser.parseLicenseKey(signed.lines().filterNot { it.startsWith("SIGNATURE=") }.joinToString("\n"))
        }
        assertEquals("Missing signature", unsigned.message)

        val otherPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val otherSigner = LicenseKeySigner(pem("PRIVATE KEY", otherPair.private.encoded))
        // Only the exception type is checked for a foreign signer.
        assertFailsWith<IllegalArgumentException> { parser.parseLicenseKey(otherSigner.getSignedLicenseKey(regular)) }
    }

    @Test
    fun `a key text that is not a key is refused`() {
        assertFailsWith<IllegalArgumentException> { LicenseKeyParser("not a key") }
        // A public key given to the signer is refused even though its PEM is well formed.
        assertFailsWith<IllegalArgumentException> { LicenseKeySigner(pem("PUBLIC KEY", keyPair.public.encoded)) }
    }
}
