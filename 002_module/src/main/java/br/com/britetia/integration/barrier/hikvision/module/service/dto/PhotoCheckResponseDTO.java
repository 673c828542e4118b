package br.com.britetia.integration.barrier.hikvision.module.service.dto;

/**
 * Classe de resposta específica para o Hikvision, baseada em HikvisionModuleResponseDTO.
 */
public class PhotoCheckResponseDTO extends HikvisionModuleResponseDTO {

    /**
     * This is the only constructor, so every instance carries a keyAccessId passed to the parent.
     */
    public PhotoCheckResponseDTO(final String keyAccessId) {
        super(keyAccessId);
    }

    @Override
    public String toString() {
        return "PhotoCheckResponseDTO(super=" + super.toString() + ")";
    }

}
