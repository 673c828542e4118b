/*
 * A Spring application event that carries a transaction wrapping a list of person-save responses.
 * The transaction is set once at construction, and toString shows only the transaction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SavePersonResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class SavePersonResponseEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    /**
     * The generic type fixes the payload as a list of response DTOs, so listeners can read it
     * without casting. The field is final and the getter returns it as stored.
     */
    private final TransactionDTO<List<SavePersonResponseDTO>> transaction;

    public SavePersonResponseEvent(Object source, TransactionDTO<List<SavePersonResponseDTO>> transaction) {
        super(source);
        this.transaction = transaction;
    }

    @Override
    public String toString()
    {
        return "SavePersonResponseEvent(transaction=" + this.getTransaction() + ")";
    }

    public TransactionDTO<List<SavePersonResponseDTO>> getTransaction()
    {
        return this.transaction;
    }
}
