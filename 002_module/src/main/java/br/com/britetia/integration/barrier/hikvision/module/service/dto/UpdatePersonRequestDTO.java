/*
 * Describes a person update sent to controllers, where each ControllerInfo links a channel id to a
 * pendency id. The two Requestable methods read those links, one listing the channels and the
 * other finding the pendency for a given channel.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class UpdatePersonRequestDTO implements Requestable {
    private String keyAccessId;
    private Integer category;
    private String name;
    private List<String> photos;
    private Set<ControllerInfo> controllersInfo;
    private String identifier;

    @Override
    public Set<Integer> getChannelIds() {
        // A null controllersInfo gives an empty set, and a channel repeated across entries appears
        // once.
        return controllersInfo != null ? controllersInfo.stream()
                .map(i -> i.getChannelId())
                .collect(Collectors.toSet())
                : new HashSet<Integer>();
    }

    @Override
    public Integer getPendencyIdByChannelId(Integer channelId) {
        // Returns the pendency id of the first entry whose channel id equals the argument, or null
        // when none matches.
        return getControllersInfo().stream()
                .filter(i -> i.getChannelId().equals(channelId))
                .findFirst()
                .map(i -> i.getPendencyId())
                .orElse(null);
    }

    @Override
    public String toString() {
        // Prints only the photo count, 0 when photos is null, instead of the photo contents.
        return "UpdatePersonRequestDTO{" +
                "keyAccessId='" + keyAccessId + '\'' +
                ", category=" + category +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", photos.size=" + (photos != null ? photos.size() : 0) +
                ", controllersInfo=" + controllersInfo +
                '}';
    }
}
