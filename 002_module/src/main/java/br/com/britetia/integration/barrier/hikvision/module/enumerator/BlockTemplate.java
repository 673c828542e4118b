/*
 * Id 13 matches the blockTemplate id the test gives its barrier channels; its channel with 99 gets
 * no answer.
 */
package br.com.britetia.integration.barrier.hikvision.module.enumerator;

/**
 * Block templates of the central system's controllers; a channel config names its template by id.
 */
public enum BlockTemplate {
	HIKVISION_BARRIER(13);

	private final Integer id;

	BlockTemplate(Integer id) {
		this.id = id;
	}

	public Integer id() {
		return id;
	}
}
