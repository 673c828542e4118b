/*
 * Carries a collaborator code unchanged; QRCode.getDecoder builds it for codes starting with "UE",
 * and the test expects ISO-8859-1.
 */
package br.com.britetia.cloud.qrcode.security.decoders;

import lombok.Builder;
import lombok.Getter;

/**
 * Holds a collaborator QR code and the charset it is read with.
 */
@Getter
@Builder
public class QRCodeCollaboratorDecoder implements QRCodeDecoder {

    private final String encryptedQRCode;

    private final String charsetEncoding;

}
