/*
 * Turns a LicenseKey into a KEY=value text block and signs it with SHA256withRSA, using a PEM
 * private key loaded once at construction. getSignedLicenseKey serializes the key, signs the UTF-8
 * bytes of exactly that text, and wraps it in '####' header and footer lines plus a SIGNATURE
 * line. LicenseKeyParser reuses the formatters here and rebuilds the same text to verify it, so
 * field order, names and formats must stay in step with it.
 */
package com.alravia.common.licensing_model.service

import com.alravia.common.licensing_model.model.FloatingLicenseKey
import com.alravia.common.licensing_model.model.LicenseKey
import com.alravia.common.licensing_model.model.RegularLicenseKey
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import java.io.StringReader
import java.security.PrivateKey
import java.security.Signature
import java.time.format.DateTimeFormatter
import java.util.Base64

class LicenseKeySigner(pemPrivateKey:String){
    private val privateKey:PrivateKey = loadPrivateKeyFromPemFile(pemPrivateKey)
    companion object{

        // LicenseKeyParser also uses this formatter, for VALID_UNTIL_DATE.
        val DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // Keeps milliseconds only, so a time such as 10:15:30.123456 is written as 10:15:30.123
        // and parses back truncated. LicenseKeyParser uses this formatter for ISSUED_AT_UTC.
        val DATE_TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")


        // Any load failure surfaces as one IllegalArgumentException that keeps the original cause.
        private fun loadPrivateKeyFromPemFile(pemPrivateKey: String): PrivateKey {
            return try {
                tryToLoadPrivateKeyFromPemFile(pemPrivateKey)
            } catch (e: Exception) {
                throw IllegalArgumentException("Failed to load private key from PEM file", e)
            }
        }
        private fun tryToLoadPrivateKeyFromPemFile(pemPrivateKey: String): PrivateKey {
            var pemObject: Any? = StringReader(pemPrivateKey).use { reader ->
                PEMParser(reader).readObject()
            }
            val converter = JcaPEMKeyConverter()

            return pemObject.let {
                // PrivateKeyInfo comes from a PKCS#8 'BEGIN PRIVATE KEY' block. PEMKeyPair comes
                // from a traditional block such as 'BEGIN RSA PRIVATE KEY', and only its private
                // half is kept. Anything else, including no object at all, is rejected.
                when(it){
                    is PrivateKeyInfo -> {
                        converter.getPrivateKey(it)
                    }
                    is PEMKeyPair -> {
                        converter.getKeyPair(it).private
                    }
                    else-> {
                        throw IllegalArgumentException("Unsupported key format  [${pemObject?.javaClass?.name}]")
                    }
                }
            }

        }
    }

    public fun getSignedLicenseKey(licenseKey: LicenseKey):String{
        val serializedLicenseKey = serialize(licenseKey)

        val signature = signData(serializedLicenseKey.toByteArray(Charsets.UTF_8))

        // serializedLicenseKey ends with '\n', so SIGNATURE starts on its own line. The '####'
        // lines lie outside the signed bytes, and the parser drops them.
        return """#### DBSCHEMA LICENSE KEY ####
${serializedLicenseKey}SIGNATURE=${signature}
#### END ####"""
    }

    private fun serialize(licenseKey: LicenseKey):String{
        val sb = StringBuilder();
        sb.append( "ID=${licenseKey.id}\n" );
        sb.append( "VALID_UNTIL_DATE=${licenseKey.validUntilDate.format( DATE_FORMATTER )}\n" );
        sb.append( "IS_AUTO_RENEWAL=${licenseKey.isAutoRenewal}\n" );
        sb.append( "IS_PERPETUAL=${licenseKey.isPerpetual}\n" );
        sb.append( "IS_MANUAL=${licenseKey.isManual}\n" );
        sb.append( "AGREEMENT_TYPE=${licenseKey.agreementType}\n" );
        // Values are written as they are. A value with leading or trailing spaces or a line break
        // would not survive the parser's trimming and line split, and its signature would then
        // fail to verify.
        sb.append( "CUSTOMER_EMAIL=${licenseKey.customerEmail}\n" );
        sb.append( "GATEWAY=${licenseKey.gateway}\n" );
        sb.append( "ORDER_ID=${licenseKey.orderId}\n" );
        sb.append( "SUBSCRIPTION_ID=${licenseKey.subscriptionId}\n" );
        sb.append( "ISSUED_AT_UTC=${licenseKey.issuedAtUtc.format(DATE_TIME_FORMATTER)}\n" );
        // The key's type sets the IS_FLOATING flag and chooses which count field follows, matching
        // the parser's choice between SEAT_NUMBER and QUANTITY.
        when(licenseKey){
            is RegularLicenseKey -> {
                sb.append( "IS_FLOATING=false\n" );
                sb.append( "SEAT_NUMBER=${licenseKey.seatNumber}\n" );
            }
            is FloatingLicenseKey -> {
                sb.append( "IS_FLOATING=true\n" );
                sb.append( "QUANTITY=${licenseKey.quantity}\n" );
            }
        }
        return sb.toString();
    }

    /**
     * Returns the raw RSA signature as standard Base64, which the parser reads with the matching
     * Base64 decoder.
     */
    private fun signData(data: ByteArray): String {

        val privateSignature = Signature.getInstance("SHA256withRSA");
        privateSignature.initSign(privateKey);
        privateSignature.update(data);
        val signature = privateSignature.sign();

        return Base64.getEncoder().encodeToString(signature);
    }



}
