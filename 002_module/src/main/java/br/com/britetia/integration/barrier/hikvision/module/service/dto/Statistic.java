/*
 * Records two tags and a time value; each chained setter changes this instance and returns it, so
 * calls can be strung together after building.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class Statistic {
    private String tag1;
    private String tag2;
    private Long time;

    public Statistic tag1(String tag1) {
        this.tag1 = tag1;
        return this;
    }

    public Statistic tag2(String tag2) {
        this.tag2 = tag2;
        return this;
    }

    public Statistic time(Long time) {
        this.time = time;
        return this;
    }
}
