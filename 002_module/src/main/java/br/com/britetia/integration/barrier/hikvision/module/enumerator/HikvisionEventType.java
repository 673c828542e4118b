/*
 * Three plain event record kinds, with no codes or names attached.
 */
package br.com.britetia.integration.barrier.hikvision.module.enumerator;

public enum HikvisionEventType {
	RECOGNITION_RECORDS,
	UNRECOGNIZED_RECORDS,
	OPEN_DOOR_WITH_PASSWORD
}
