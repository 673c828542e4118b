/*
 * A Spring application event that carries a transaction wrapping a list of person-save requests.
 * The transaction is set once at construction, and toString shows only the transaction.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class SavePersonRequestEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    /**
     * The generic type fixes the payload as a list of request DTOs, so listeners can read it
     * without casting. The field is final and the getter returns it as stored.
     */
    private final TransactionDTO<List<SavePersonRequestDTO>> transaction;
    
    public SavePersonRequestEvent(Object source, TransactionDTO<List<SavePersonRequestDTO>> transaction) {
        super(source);
        this.transaction = transaction;
    }

    @Override
    public String toString()
    {
        return "SavePersonRequestEvent(transaction=" + this.getTransaction() + ")";
    }

    public TransactionDTO<List<SavePersonRequestDTO>> getTransaction()
    {
        return this.transaction;
    }
}
