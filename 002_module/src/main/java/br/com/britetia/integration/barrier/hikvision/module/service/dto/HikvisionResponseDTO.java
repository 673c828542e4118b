/*
 * T is fixed by the caller's type reference; code and data are read as sent, and any other field
 * is dropped.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Common shape of a device answer: a result code and its data.
 */
@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class HikvisionResponseDTO<T> {

    private Integer code;
    private T data;

}
