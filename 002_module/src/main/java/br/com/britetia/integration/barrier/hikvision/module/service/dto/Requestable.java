/*
 * Lets requests expose their channel ids and the pendency id of each channel.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import java.util.Set;

public interface Requestable {

	Set<Integer> getChannelIds();
	
	Integer getPendencyIdByChannelId(Integer channelId );
}
