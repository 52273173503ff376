/*
 * Reads a signed license text back into a RegularLicenseKey or FloatingLicenseKey, and rejects it
 * unless its SHA256withRSA signature matches the public key given at construction. The PEM key is
 * parsed once in the constructor. parseLicenseKey then trims lines, drops '####' lines, splits
 * KEY=value pairs, verifies the signature over the remaining lines, and only after that reads the
 * typed fields. Date formats and line layout come from LicenseKeySigner, so the two classes must
 * change together.
 */
package com.alravia.common.licensing_model.service

import com.alravia.common.licensing_model.model.AgreementType
import com.alravia.common.licensing_model.model.FloatingLicenseKey
import com.alravia.common.licensing_model.model.LicenseKey
import com.alravia.common.licensing_model.model.PaymentGateway
import com.alravia.common.licensing_model.model.RegularLicenseKey
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import java.io.StringReader
import java.security.PublicKey
import java.security.Signature
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Base64

class LicenseKeyParser(pemPublicKey:String){
    /**
     * The key is parsed here, so a bad PEM fails at construction with IllegalArgumentException
     * rather than on the first parse.
     */
    private val publicKey:PublicKey = loadPublicKeyFromPemFile(pemPublicKey)

    companion object {

        // Any failure, including the unsupported-format error thrown below, is wrapped in one
        // IllegalArgumentException that keeps the original as its cause.
        private fun loadPublicKeyFromPemFile(pemPublicKey: String): PublicKey {
            return try {
                tryToLoadPublicKeyFromPemFile(pemPublicKey)
            } catch (e: Exception) {
                throw IllegalArgumentException("Failed to load public key from PEM file", e)
            }
        }
        private fun tryToLoadPublicKeyFromPemFile(pemPublicKey:String): PublicKey {
            // Only the first PEM object in the text is read; any later blocks are ignored.
            var pemObject: Any? = StringReader(pemPublicKey).use { reader ->
                PEMParser(reader).readObject()
            }
            val converter = JcaPEMKeyConverter()

            return pemObject.let {
                // Only a SubjectPublicKeyInfo, as from a 'BEGIN PUBLIC KEY' block, is accepted. A
                // private key, a certificate or input with no PEM object falls into the else
                // branch.
                when(it){
                    is SubjectPublicKeyInfo -> converter.getPublicKey(it)
                    else -> throw IllegalArgumentException("Unsupported key format  [${pemObject?.javaClass?.name}]")
                }
            }
        }
    }

    public fun parseLicenseKey(signedLicenseKey: String): LicenseKey {

        // Trimming keeps surrounding spaces out of keys, values and the signed text. Header and
        // footer lines starting with '####' are neither data nor signed.
        val lines= signedLicenseKey.lineSequence().map{it.trim()}.filter{ it.isNotEmpty() && !it.startsWith("####")}.toList()

        val map = mutableMapOf<String, String>()
        var signature:String? = null
        for (line in lines){
            // If several SIGNATURE lines appear, the last one wins.
            if( line.startsWith("SIGNATURE=")){
                signature = line.removePrefix("SIGNATURE=")
            } else {
                val idx = line.indexOf("=")
                // idx>0 skips lines with no '=' and lines starting with '=', but those lines still
                // count in the signed text. Splitting at the first '=' lets a value contain '=':
                // 'ID=a=b' gives key ID and value 'a=b'. A repeated key keeps its last value.
                if( idx>0 ){
                    val key = line.substring(0, idx)
                    val value = line.substring(idx+1)
                    map[key] = value;
                }
            }
        }
        if( signature == null ){
            throw java.lang.IllegalArgumentException("Missing signature");
        }

        val sb = StringBuilder()
        for (line in lines){
            if( !line.startsWith("SIGNATURE=")){
                sb.append(line).append("\n")
            }
        }
        // Verification runs before any field is read, so tampered text fails with 'invalid license
        // signature' rather than with a field error.
        verifySignature(lines, signature)

        val id = getRequired(map, "ID")
        // The signer's own formatters are used here, so a change to their patterns affects writing
        // and reading alike.
        val validUntilDate: LocalDate = LocalDate.parse(getRequired(map, "VALID_UNTIL_DATE"), LicenseKeySigner.DATE_FORMATTER)
        // toBooleanStrict accepts only "true" or "false", so "TRUE" or "1" throws.
        // The signer writes "null" for an unknown auto-renewal.
        val isAutoRenewal = getRequired(map, "IS_AUTO_RENEWAL").let { if (it == "null") null else it.toBooleanStrict() }
        val isPerpetual = getRequired(map, "IS_PERPETUAL").toBooleanStrict()
        val isManual = getRequired(map, "IS_MANUAL").toBooleanStrict()
        // valueOf needs the exact enum constant name and throws IllegalArgumentException for
        // anything else, including a different letter case.
        val agreementType = AgreementType.valueOf(getRequired(map, "AGREEMENT_TYPE"))
        val customerEmail = getRequired(map, "CUSTOMER_EMAIL")
        val gateway = PaymentGateway.valueOf(getRequired(map, "GATEWAY"))
        val orderId = getRequired(map, "ORDER_ID")
        val subscriptionId = getRequired(map, "SUBSCRIPTION_ID")
        val issuedAtUtc: LocalDateTime = LocalDateTime.parse(getRequired(map, "ISSUED_AT_UTC"), LicenseKeySigner.DATE_TIME_FORMATTER)
        // IS_FLOATING=false yields a RegularLicenseKey that requires SEAT_NUMBER. IS_FLOATING=true
        // yields a FloatingLicenseKey that requires QUANTITY. The other count field is never read.
        val regular = !getRequired(map, "IS_FLOATING").toBooleanStrict()

        val lk = if(regular){
            RegularLicenseKey(
                id,
                validUntilDate,
                isAutoRenewal,
                isPerpetual,
                isManual,
                agreementType,
                customerEmail,
                gateway,
                orderId,
                subscriptionId,
                issuedAtUtc,
                Integer.parseInt(               getRequired(map, "SEAT_NUMBER"))
        )
        }
        else{
            FloatingLicenseKey(
                id,
                validUntilDate,
                isAutoRenewal,
                isPerpetual,
                isManual,
                agreementType,
                customerEmail,
                gateway,
                orderId,
                subscriptionId,
                issuedAtUtc,
                Integer.parseInt(               getRequired(map, "QUANTITY"))
            )
        }
        return lk
    }

    /**
     * Rebuilds the exact bytes the signer signed. serialize ends each field with '\n', and
     * trimming plus dropping '####' lines restores that form.
     */
    private fun verifySignature(lines: List<String>,  signatureFromLicense:String){

        // The signed data is every line except the signature line, each terminated by a newline
        val sb = StringBuilder()
        for (line in lines){
            if( !line.startsWith("SIGNATURE=")){
                sb.append(line).append("\n")
            }
        }
        val sig: Signature = Signature.getInstance("SHA256withRSA")
        sig.initVerify(this.publicKey)
        sig.update(sb.toString().toByteArray(Charsets.UTF_8))
        // A signature that is not valid Base64 makes decode throw IllegalArgumentException before
        // any verification.
        if( !sig.verify(Base64.getDecoder().decode(signatureFromLicense)) ) {
            throw java.lang.IllegalArgumentException("invalid license signature")
        }
    }

    /**
     * Every field is read through here, so a missing key fails with its name in the message.
     */
    private fun getRequired(map:Map<String, String>, key:String):String{
        return map[key]?: throw java.lang.IllegalArgumentException("missing required field [${key}]")
    }
}
