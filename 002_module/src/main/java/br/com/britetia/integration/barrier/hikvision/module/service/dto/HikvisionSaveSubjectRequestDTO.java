/*
 * Builds the user record that is serialized under a UserInfo root. The constructor copies the key
 * access id and name from a SaveSubjectRequestDTO, sets a validity window around the current time,
 * and grants access to doors 1 and 2, each with plan template 1. The nested Valid and RightPlan
 * types become its Valid and RightPlan JSON objects.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonRootName(value = "UserInfo")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionSaveSubjectRequestDTO {
    /**
     * The pattern has no offset, and the instant is rendered in the JVM's default zone, so the
     * same instant gives different wall-clock text on hosts set to different zones.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneId.systemDefault());
    private String employeeNo;
    private String name;
    private String userType;

    @JsonProperty("Valid")
    private Valid valid;

    private String doorRight;

    @JsonProperty("RightPlan")
    private List<RightPlan> rightPlan;

    private Boolean localUIRight;
    private String userVerifyMode;

    public HikvisionSaveSubjectRequestDTO(SaveSubjectRequestDTO dto) {
        this.employeeNo = dto.getKeyAccessId();
        this.name = dto.getName();
        this.userType = "normal";

        // Validity starts ten days ago and lasts 3650 days
        Instant begin = Instant.now(Clock.systemUTC()).minus(10, ChronoUnit.DAYS);
        // Because begin is now minus 10 days, the window ends 3640 days after now, about ten
        // years.
        Instant end = begin.plus(3650, ChronoUnit.DAYS);

        this.valid = new Valid(TRUE, DATE_FORMATTER.format(begin), DATE_FORMATTER.format(end), "local");

        this.doorRight = "1,2";
        // Each RightPlan pairs one door listed in doorRight with plan template 1. The list from
        // Arrays.asList has a fixed size, so elements can be replaced but not added or removed.
        this.rightPlan = Arrays.asList(new RightPlan(1, "1"), new RightPlan(2, "1"));
        this.localUIRight = FALSE;
    }

    @Getter
    @Setter
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Valid {
        private Boolean enable;
        private String beginTime;
        private String endTime;
        private String timeType;
    }

    @Getter
    @Setter
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RightPlan {
        private Integer doorNo;
        private String planTemplateNo;
    }
}
