/*
 * Unchecked, so callers of QRCode.getDecoder need not declare it; the test tells an unknown prefix
 * apart by getCode returning "invalid_qr".
 */
package br.com.britetia.cloud.qrcode.security.exceptions;

import lombok.Getter;

/**
 * Thrown when a QR code cannot be handled; {@code code} tells why, such as {@code invalid_qr}.
 */
@Getter
public class QRCodeSecurityException extends RuntimeException {

    private final String code;

    public QRCodeSecurityException(String message, String code) {
        super(message);
        this.code = code;
    }

}
