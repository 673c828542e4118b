/*
 * A Spring application event that carries a save-identifier DTO. Unlike most events here, the DTO
 * can be replaced after construction through the setter. Equality and the hash code depend on that
 * DTO alone.
 */
package br.com.britetia.integration.barrier.hikvision.module.event;

import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveIdentifierDTO;

import org.springframework.context.ApplicationEvent;

public class SaveIdentifierEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;
    private SaveIdentifierDTO saveIdentifier;

    public SaveIdentifierEvent(Object source, SaveIdentifierDTO saveIdentifier) {
        super(source);
        this.saveIdentifier = saveIdentifier;
    }

    public SaveIdentifierDTO getSaveIdentifier()
    {
        return this.saveIdentifier;
    }

    public void setSaveIdentifier(final SaveIdentifierDTO saveIdentifier)
    {
        this.saveIdentifier=saveIdentifier;
    }

    @Override
    public String toString()
    {
        return "SaveIdentifierEvent(saveIdentifier=" + this.getSaveIdentifier() + ")";
    }

    /**
     * The source and timestamp are ignored, so two events from different sources that hold equal
     * DTOs are equal. The canEqual check lets a subclass that overrides it refuse equality in both
     * directions.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof SaveIdentifierEvent)) return false;
        final SaveIdentifierEvent other = (SaveIdentifierEvent) o;
        if (!other.canEqual(this)) return false;
        final Object thisSaveIdentifier = this.getSaveIdentifier();
        final Object otherSaveIdentifier = other.getSaveIdentifier();
        if (thisSaveIdentifier == null ? otherSaveIdentifier != null : !thisSaveIdentifier.equals(otherSaveIdentifier)) return false;
        return true;
    }

    protected boolean canEqual(final Object other)
    {
        return other instanceof SaveIdentifierEvent;
    }

    @Override
    public int hashCode()
    {
        // With a null DTO the result is 1 * 59 + 43 = 102; otherwise it is 59 plus the DTO's hash
        // code. Replacing the DTO changes the hash, so the event must not be changed while it sits
        // in a hash-based collection.
        final int PRIME = 59;
        int result = 1;
        final Object saveIdentifier = this.getSaveIdentifier();
        result = result * PRIME + (saveIdentifier == null ? 43 : saveIdentifier.hashCode());
        return result;
    }
	
    
}
