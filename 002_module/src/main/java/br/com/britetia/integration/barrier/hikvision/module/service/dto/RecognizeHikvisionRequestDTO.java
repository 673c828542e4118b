/*
 * Carries an image file and a screen token for a recognition request.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.io.File;

public class RecognizeHikvisionRequestDTO {
	private File image;
	private String screenToken;
	
	@Override
	public String toString() {
		// Shows the image's length in bytes instead of its path, and 0 when no file is set.
		return "RecognizeKoalaRequestDTO{" +
				"screenToken='" + screenToken + '\'' +
				", image=" + (image != null ? image.length() : 0L) +
				'}';
	}

	public File getImage() {
		return image;
	}
	
	
	public String getScreenToken() { return screenToken; }


	public void setImage(final File image) {
		this.image = image;
	}
	
	
	public void setScreenToken(final String screenToken) { this.screenToken = screenToken; }
	
}
