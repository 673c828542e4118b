/*
 * Jackson-mapped holder for one face temperature reading: device, serial number, unit and
 * temperature, abnormal flag, mask value, picture count and a nested position. It is not a Spring
 * event; unknown JSON fields are ignored and null fields are left out when it is written.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceTemperatureMeasurementEvent {

	private String deviceName;

	private Integer serialNo;

	private Boolean currentEvent;

	private String thermometryUnit;

	private Double currTemperature;

	private Boolean isAbnomalTemperature;

	/**
	 * Read and written under the capitalized key RegionCoordinates, while the other fields use
	 * their own field names as JSON keys.
	 */
	@JsonProperty("RegionCoordinates")
	private RegionCoordinates regionCoordinates;

	private String mask;

	private Integer picturesNumber;
	
	@Getter
	@Setter
	@ToString
	@AllArgsConstructor
	@NoArgsConstructor
	@JsonInclude(NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RegionCoordinates {
		
		private Integer positionX;
		
		private Integer positionY;
	}
}
