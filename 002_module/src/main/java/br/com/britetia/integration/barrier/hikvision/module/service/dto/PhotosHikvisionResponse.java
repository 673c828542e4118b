/*
 * Plain bean for one photo record, holding a URL plus integer ids, version and quality, with a
 * getter and setter for every field and a toString that lists them all.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

public class PhotosHikvisionResponse {
	private String url;
	/**
	 * Except url, every field is a boxed Integer left null until set, so callers that unbox
	 * subject_id, company_id, version, quality or id need a null check first.
	 */
	private Integer subject_id;
	private Integer company_id;
	private Integer version;
	private Integer quality;
	private Integer id;

	public String getUrl() {
		return url;
	}

	public Integer getSubject_id() {
		return subject_id;
	}

	public Integer getCompany_id() {
		return company_id;
	}

	public Integer getVersion() {
		return version;
	}

	public Integer getQuality() {
		return quality;
	}

	public Integer getId() {
		return id;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public void setSubject_id(final Integer subject_id) {
		this.subject_id = subject_id;
	}

	public void setCompany_id(final Integer company_id) {
		this.company_id = company_id;
	}

	public void setVersion(final Integer version) {
		this.version = version;
	}

	public void setQuality(final Integer quality) {
		this.quality = quality;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Reads through the getters rather than the fields, so a subclass overriding a getter
		// changes what is printed here.
		return "PhotosHikvisionResponse(url=" + getUrl() + ", subject_id=" + getSubject_id() + ", company_id="
				+ getCompany_id() + ", version=" + getVersion() + ", quality=" + getQuality() + ", id=" + getId()
				+ ")";
	}

}
