/*
 * Records the outcome of one request as status codes and messages, plus a growing list of timing
 * statistics. Static factories build fixed outcomes through the Lombok builder, and addStatistic
 * appends tagged times and returns the same instance for chaining.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Status de uma requisição ao Hikvision, com uma lista de estatísticas (tag1, tag2, tempo).
 */
@Getter
@Setter
@ToString
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder(builderClassName = "HikvisionResponseStatusBuilder",
		builderMethodName="builder",
		buildMethodName="build"
)
@NoArgsConstructor
@AllArgsConstructor
public class HikvisionResponseStatus {
	private String requestURL;
	private Integer statusCode;
	private String statusString;
	private String subStatusCode;
	private Long errorCode;
	private String errorMsg;
	@Builder.Default
	private List<Statistic> statistics = new ArrayList<>();


	public static HikvisionResponseStatus ok() {
		return HikvisionResponseStatus.builder()
				.requestURL("check ok")
				.statusCode(1)
				.statusString("check_ok")
				.subStatusCode("check_ok")
				.errorCode(0L)
				.errorMsg("check_ok")
				.build();
	}

	/**
	 * Photo failure: status 6 and error code -300, with an empty requestURL.
	 */
	public static HikvisionResponseStatus badPhoto() {
		return HikvisionResponseStatus.builder()
				.requestURL("")
				.statusCode(6)
				.statusString("badPhoto")
				.subStatusCode("photo_problem")
				.errorCode(-300L)
				.errorMsg("photo error")
				.build();
	}

	/**
	 * Keeps the caller's requestURL but sets the success codes (status 1, error 0); only errorMsg
	 * carries the extraction text.
	 */
	public static HikvisionResponseStatus extractError(String requestURL) {
		return HikvisionResponseStatus.builder()
				.requestURL(requestURL)
				.statusCode(1)
				.statusString("OK")
				.subStatusCode("OK")
				.errorCode(0L)
				.errorMsg("Error while extracting response for type")
				.build();
	}

	public static HikvisionResponseStatus notError() {
		return HikvisionResponseStatus.builder()
				.requestURL("not_error")
				.statusCode(1)
				.statusString("not_error")
				.subStatusCode("not_error")
				.errorCode(0L)
				.errorMsg("")
				.build();
	}

	/**
	 * Each call adds one Statistic, so two calls leave two entries in call order.
	 */
	public HikvisionResponseStatus addStatistic(String tag1,String tag2,Long time){
		statistics.add(Statistic.builder()
				.tag1(tag1)
				.tag2(tag2)
				.time(time)
				.build());
		return this;
	}
}
