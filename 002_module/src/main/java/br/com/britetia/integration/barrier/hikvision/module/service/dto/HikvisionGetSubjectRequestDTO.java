/*
 * Extends the paging search condition with an "EmployeeNoList" filter so a search can target one
 * user by employee number. Every constructor here runs the parent's no-arg constructor first, so
 * the paging defaults (id "1", offset 0, up to 9999 results) come along.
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
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonRootName("UserInfoSearchCond")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionGetSubjectRequestDTO extends HikvisionGetSubjectListRequestDTO{
    @JsonProperty("EmployeeNoList")
    private List<EmployeeNoList> employeeNoList;

    /**
     * Wraps the id in a fixed-size one-element list; with the Lombok no-arg constructor the list
     * stays null and NON_NULL drops it from the JSON, leaving an unfiltered search.
     */
    public HikvisionGetSubjectRequestDTO(String keyaccessId) {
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
