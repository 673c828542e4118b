/*
 * Carries a visitor code unchanged; QRCode.getDecoder builds it for codes starting with "DA",
 * case-sensitively.
 */
package br.com.britetia.cloud.qrcode.security.decoders;

import lombok.Builder;
import lombok.Getter;

/**
 * Holds a visitor QR code and the charset it is read with.
 */
@Getter
@Builder
public class QRCodeVisitorDecoder implements QRCodeDecoder {

    private final String encryptedQRCode;

    private final String charsetEncoding;

}
