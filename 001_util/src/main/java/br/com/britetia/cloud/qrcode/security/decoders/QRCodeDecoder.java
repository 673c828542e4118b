package br.com.britetia.cloud.qrcode.security.decoders;

/**
 * A decoder for one kind of KeyAccess QR code, chosen by {@link br.com.britetia.cloud.qrcode.util.QRCode#getDecoder}.
 */
public interface QRCodeDecoder {
}
