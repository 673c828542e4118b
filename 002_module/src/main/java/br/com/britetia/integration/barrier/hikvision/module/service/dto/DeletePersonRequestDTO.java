/*
 * Request to delete a person, named by key access id, category and identifier, on every controller
 * listed in controllersInfo; unknown JSON properties are skipped when reading.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeletePersonRequestDTO implements Requestable {

    private String keyAccessId;

    private Integer category;

    private String identifier;

    private Set<ControllerInfo> controllersInfo;

    /**
     * Gathers channel ids into a set, so duplicates collapse; a null controllersInfo gives a new
     * empty set.
     */
    @Override
    public Set<Integer> getChannelIds() {
        return controllersInfo != null
                ? controllersInfo.stream().map(i -> i.getChannelId()).collect(Collectors.toSet())
                : new HashSet<>();
    }

    /**
     * Returns the pendency id of the first entry with this channel id, or null if none matches;
     * controllersInfo must be non-null here, and when two entries share a channel, set iteration
     * order picks which one wins.
     */
    @Override
    public Integer getPendencyIdByChannelId(Integer channelId) {
        return this.getControllersInfo().stream()
                .filter(i -> i.getChannelId().equals(channelId))
                .findFirst()
                .map(i -> i.getPendencyId())
                .orElse(null);
    }

}
