/*
 * Three plain source constants, with no codes or names attached.
 */
package br.com.britetia.integration.barrier.hikvision.module.enumerator;

public enum SourceEnum {
	HIKVISION_BARRIER,
	KA,
	MODULE
}
