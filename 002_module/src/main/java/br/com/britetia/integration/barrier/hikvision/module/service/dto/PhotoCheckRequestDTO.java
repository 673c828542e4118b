/*
 * Request carrying an access key, a list of photo strings and a flag; Jackson drops null fields
 * when writing and skips unknown properties when reading.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoCheckRequestDTO {
    private String keyAccessId;
    private List<String> photos;
    /**
     * Being a primitive, this reads false when the property is absent, and NON_NULL never omits
     * it.
     */
    private boolean useRRS;
    
    @Override
    public String toString() {
        // Prints only how many photos there are, never their contents, and 0 when the list is
        // null, so log lines stay short.
        return "PhotoCheckRequestDTO{" +
                "keyAccessId='" + keyAccessId + '\'' +
                ", useRRS=" + useRRS +
                ", photos.size=" + (photos != null ? photos.size() : 0) +
                '}';
    }
    
    public String getKeyAccessId() { return keyAccessId; }
    
    public List<String> getPhotos() { return photos; }
    
    public boolean isUseRRS() {
        return useRRS;
    }
    
    public void setKeyAccessId(final String keyAccessId) {
        this.keyAccessId = keyAccessId;
    }
    
    public void setPhotos(final List<String> photos) {
        this.photos = photos;
    }
    
    public void setUseRRS(final boolean useRRS) {
        this.useRRS = useRRS;
    }
    
}
