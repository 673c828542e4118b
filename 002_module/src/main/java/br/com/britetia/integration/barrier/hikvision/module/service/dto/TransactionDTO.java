/*
 * Pairs a transaction id with a typed payload, two response flags and a queue name.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@RequiredArgsConstructor
public class TransactionDTO<T> {
    @NonNull private String txId;
    @NonNull private T payload;
    private boolean useFastResponse;
    private boolean lastResponse;
    private String queueName;
}
