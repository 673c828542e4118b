/*
 * Carries name, category, identifier, photos and controller infos; the Requestable lookups of
 * channel and pendency ids both read controllersInfo.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * Extra JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
public class SavePersonRequestDTO implements Requestable {

    private String keyAccessId;
    private Integer category;
    private String name;
    private List<String> photos;
    private Set<ControllerInfo> controllersInfo;
    private String identifier;

    @Override
    public Set<Integer> getChannelIds() {

        // A null controllersInfo yields an empty, mutable set; duplicate channel ids collapse to
        // one entry.
        return controllersInfo != null 
                ? controllersInfo.stream()
                    .map(i -> i.getChannelId()).collect(Collectors.toSet()) 
                : new HashSet<Integer>();
    }

    @Override
    public Integer getPendencyIdByChannelId(Integer channelId) {

        // Needs controllersInfo to be set; returns the pendency id of the first controller with a
        // matching channel in set iteration order, or null when none matches.
        return getControllersInfo().stream()
                .filter(i -> i.getChannelId().equals(channelId))
                .findFirst().map(i -> i.getPendencyId()).orElse(null);
    }

    @Override
    public String toString() {
        // Reports only the photo count, 0 when photos is null.
        return "SavePersonRequestDTO{" +
                "keyAccessId='" + keyAccessId + '\'' +
                ", category=" + category +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", photos.size=" + (photos != null ? photos.size() : 0) +
                ", controllersInfo=" + controllersInfo +
                '}';
    }
}
