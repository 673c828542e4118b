/*
 * Holds a photo, a subject id and an old photo id, with Lombok accessors.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SavePersonHikvisionRequestDTO {

    private String photo;
    private String subject_id;
    private String old_photo_id;

    @Override
    public String toString() {
        // Prints only the photo's length, or 0 when it is null, so the photo string itself never
        // appears in the output.
        return "SavePersonKoalaRequestDTO{" +
                "subject_id=" + subject_id +
                ", old_photo_id=" + old_photo_id +
                ", photo=" + (photo != null ? photo.length() : 0) +
                '}';
    }
}
