/*
 * Holds a pendency id, channel id, name, status and source plus a growing statistics list; each
 * addStatistic call appends one Statistic and returns this, so several can be chained after
 * building.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
@ToString
public class PersonPayloadResponseDTO {
	private Integer pendencyId;
	private Integer channelId;
	private String name;
	private Integer status;
	private String source;

	/**
	 * Without Builder.Default, builder() would leave this list null and the first addStatistic
	 * would throw a NullPointerException.
	 */
	@Builder.Default
	private List<Statistic> statistics = new ArrayList<>();
	
	public PersonPayloadResponseDTO addStatistic(String tag1, String tag2, Long time) {
		statistics.add(Statistic.builder().tag1(tag1).tag2(tag2).time(time).build());
		return this;
	}

}
