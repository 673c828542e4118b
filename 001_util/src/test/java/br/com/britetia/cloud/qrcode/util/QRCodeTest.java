/*
 * Checks how QRCode.getDecoder routes a code. A string goes by its first two characters,
 * case-sensitively, to the collaborator or visitor decoder, or is refused with invalid_qr. A byte
 * array is first Base64 encoded, so the prefix that counts is the one of the encoded text, not of
 * the raw bytes.
 */
package br.com.britetia.cloud.qrcode.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.britetia.cloud.qrcode.security.decoders.QRCodeCollaboratorDecoder;
import br.com.britetia.cloud.qrcode.security.decoders.QRCodeVisitorDecoder;
import br.com.britetia.cloud.qrcode.security.exceptions.QRCodeSecurityException;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class QRCodeTest {

    @Test
    void picksTheDecoderByPrefixAndRefusesOthers() {
        // A "UE" code keeps its full text, prefix included, and is read as ISO-8859-1.
        assertThat(QRCode.getDecoder("UE123")).isInstanceOfSatisfying(QRCodeCollaboratorDecoder.class, d -> {
            assertThat(d.getEncryptedQRCode()).isEqualTo("UE123");
            assertThat(d.getCharsetEncoding()).isEqualTo("ISO-8859-1");
        });
        // A "DA" code is kept whole in the same way, as a visitor code.
        assertThat(QRCode.getDecoder("DA456")).isInstanceOfSatisfying(QRCodeVisitorDecoder.class,
                d -> assertThat(d.getEncryptedQRCode()).isEqualTo("DA456"));
        // "ue" is not "UE": the prefix is case-sensitive
        assertThatThrownBy(() -> QRCode.getDecoder("ue123")).isInstanceOfSatisfying(QRCodeSecurityException.class,
                e -> assertThat(e.getCode()).isEqualTo("invalid_qr"));
    }

    @Test
    void bytesAreBase64EncodedBeforeThePrefixIsRead() {
        // Base64 of "Q" is "UQ==", which starts with "UQ", not "UE"
        assertThatThrownBy(() -> QRCode.getDecoder("Q".getBytes(StandardCharsets.ISO_8859_1)))
                .isInstanceOf(QRCodeSecurityException.class);
        // Base64 of "P" + 0x40 is "UEA=", a collaborator code
        assertThat(QRCode.getDecoder(new byte[] {'P', 0x40})).isInstanceOf(QRCodeCollaboratorDecoder.class);
    }
}
