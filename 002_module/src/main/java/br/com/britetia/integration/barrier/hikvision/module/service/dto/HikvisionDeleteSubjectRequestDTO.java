/*
 * Builds the JSON body for a user-deletion condition whose "EmployeeNoList" holds entries that
 * each carry one employeeNo, with null fields omitted and unknown fields ignored on reading. The
 * String constructor targets a single id, the no-arg one yields an empty list, and the setter
 * replaces the list wholesale.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@JsonRootName("UserInfoDelCond")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionDeleteSubjectRequestDTO {

    @JsonProperty("EmployeeNoList")
    private List<EmployeeNoList> employeeNoList;

    /**
     * Arrays.asList over a zero-length array gives a fixed-size empty list, so adding to it throws
     * UnsupportedOperationException; supply entries through the setter instead.
     */
    public HikvisionDeleteSubjectRequestDTO() {
        this.employeeNoList = Arrays.asList(new EmployeeNoList[0]);
    }

    /**
     * The id becomes the only entry's employeeNo; with a null id that entry serializes as {} under
     * the nested class's NON_NULL rule.
     */
    public HikvisionDeleteSubjectRequestDTO(String keyaccessId) {
        this.employeeNoList = Arrays.asList(new EmployeeNoList(keyaccessId));
    }

    public List<EmployeeNoList> getEmployeeNoList() {
        return employeeNoList;
    }
    @JsonProperty("EmployeeNoList")
    public void setEmployeeNoList(List<EmployeeNoList> employeeNoList) {
        this.employeeNoList = employeeNoList;
    }

    @Data
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EmployeeNoList {
        private String employeeNo;

        public EmployeeNoList(){}
        public EmployeeNoList(String employeeNo) {
            this.employeeNo = employeeNo;
        }

        public String getEmployeeNo() {
            return employeeNo;
        }

        public void setEmployeeNo(String employeeNo) {
            this.employeeNo = employeeNo;
        }
    }
}
