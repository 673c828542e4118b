/*
 * Picks a QR code decoder from the first two characters of the text. "UE" gets a collaborator
 * decoder and "DA" a visitor decoder, both built with the ISO-8859-1 charset. Any other prefix
 * raises QRCodeSecurityException with code "invalid_qr". The byte-array overload Base64-encodes
 * its input and goes through the same check.
 */
package br.com.britetia.cloud.qrcode.util;

import br.com.britetia.cloud.qrcode.security.decoders.QRCodeCollaboratorDecoder;
import br.com.britetia.cloud.qrcode.security.decoders.QRCodeDecoder;
import br.com.britetia.cloud.qrcode.security.decoders.QRCodeVisitorDecoder;
import br.com.britetia.cloud.qrcode.security.exceptions.QRCodeSecurityException;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members, and the private constructor blocks instances.
 */
public final class QRCode {

    public static final String KEYACCESS_QRCODE_SCHEME = "keyaccess://";

    public static final String COLLABORATOR_KEY = "UE";
    public static final String VISITOR_KEY = "DA";

    private static final String CHARSET_ENCODING = "ISO-8859-1";
    private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();

    public static QRCodeDecoder getDecoder(String qrCode) {
        // StringUtils.startsWith returns false for null, so a null code reaches the exception
        // branch.
        if (StringUtils.startsWith(qrCode, COLLABORATOR_KEY)) {
            return QRCodeCollaboratorDecoder.builder()
                    .encryptedQRCode(qrCode)
                    .charsetEncoding(CHARSET_ENCODING)
                    .build();
        } else if (StringUtils.startsWith(qrCode, VISITOR_KEY)) {
            return QRCodeVisitorDecoder.builder()
                    .encryptedQRCode(qrCode)
                    .charsetEncoding(CHARSET_ENCODING)
                    .build();
        } else {
            // The message shows at most the first two characters, and StringUtils.substring
            // returns null for null input.
            throw new QRCodeSecurityException("Not found implementation for sabugo's prefix : '"
                    + StringUtils.substring(qrCode, 0, 2) + "'",
                    "invalid_qr");
        }
    }

    // Raw QR bytes are Base64-encoded before the prefix is inspected.
    public static QRCodeDecoder getDecoder(byte[] qrCode) {
        // The chosen decoder receives the Base64 text, not the raw bytes.
        return QRCode.getDecoder(BASE64_ENCODER.encodeToString(qrCode));
    }

    private QRCode() {
    }

}
