/*
 * Response holding the code and data from the base class plus a description and a photo string,
 * with setters that return this for chaining.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckHikvisionResponseDTO extends HikvisionResponseDTO<Object> {

    private String desc;

    /**
     * Left out of JSON output, and toString prints only its length (0 when null), so printing the
     * object never shows the photo content.
     */
    @JsonIgnore
    private String photo;

    public CheckHikvisionResponseDTO desc(String desc) {
        this.desc = desc;
        return this;
    }

    public CheckHikvisionResponseDTO photo(String photo) {
        this.photo = photo;
        return this;
    }

    @Override
    public String toString() {
        return "CheckKoalaResponseDTO{" +
                "code=" + getCode() +
                ", desc='" + desc + '\'' +
                ", photo.length=" + (photo != null ? photo.length() : 0) +
                ", data=" + getData() +
                '}';
    }

}
