/*
 * Holds the device's access-control settings and maps them to and from JSON through Jackson, while
 * Lombok's @Data generates the accessors, equals, hashCode and toString. The boxed Boolean fields
 * can stay null when a setting is not given. Four fluent setters return the same instance so a
 * configuration can be filled in one chained expression.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Representação da configuração de access control
 *
 */
@Data
public class AcsCfgDTO {

  /**
   * Pins the JSON key to "RS485Backup" so it does not depend on how Jackson derives a property
   * name from the generated accessor.
   */
  @JsonProperty("RS485Backup")
  private Boolean RS485Backup;

  private Boolean desensitiseEmployeeNo;

  private Boolean desensitiseName;

  private String fireAlarmInputType;

  private Boolean needDeviceCheck;

  private String protocol;

  private Boolean remoteCheckDoorEnabled;

  private Boolean saveCapPic;

  private Boolean saveFacePic;

  private Boolean saveVerificationPic;

  private Boolean showEmployeeNo;

  private Boolean showName;

  private Boolean showPicture;

  private Boolean uploadCapPic;

  private Boolean uploadVerificationPic;

  private Boolean voicePrompt;

  /**
   * Fluent counterpart of the Lombok setter; returning this allows chaining, e.g. new
   * AcsCfgDTO().needDeviceCheck(true).uploadCapPic(false).
   */
  public AcsCfgDTO remoteCheckDoorEnabled(Boolean remoteCheckDoorEnabled) {
    this.remoteCheckDoorEnabled = remoteCheckDoorEnabled;
    return this;
  }

  public AcsCfgDTO needDeviceCheck(Boolean needDeviceCheck) {
    this.needDeviceCheck = needDeviceCheck;
    return this;
  }

  public AcsCfgDTO uploadCapPic(Boolean uploadCapPic) {
    this.uploadCapPic = uploadCapPic;
    return this;
  }

  public AcsCfgDTO uploadVerificationPic(Boolean uploadVerificationPic) {
    this.uploadVerificationPic = uploadVerificationPic;
    return this;
  }
}
