/*
 * Binds every key under the "application" prefix into a tree of nested holders: module id, HTTP
 * client timeouts, MQTT broker connection and retry settings, topic names, scheduler intervals and
 * pool size, device endpoint paths, and CORS and server settings. Each nested group is a final
 * field created at construction, so its getter never returns null and binding fills it through its
 * setters rather than replacing it. Unknown keys under the prefix are skipped instead of failing
 * startup. Absent values stay null for wrapper types and 0 for primitive ints, except where a
 * field sets a default.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.web.cors.CorsConfiguration;

/**
 * Properties bound under the {@code application} prefix.
 */
@ConfigurationProperties(prefix = "application", ignoreUnknownFields = true)
public class ApplicationProperties {

    /* ************************[ MODULE PROPERTIES ]********************************************/

    private final LocalServer localServer = new LocalServer();
    /**
     * Filled from application.local-server.* with relaxed binding, e.g.
     * application.local-server.id.
     */
    public LocalServer getLocalServer() {return this.localServer;}

    /* ************************[ HTTP CLIENT PROPERTIES ] ********************************************/

    private final Http http = new Http();
    /**
     * Filled from application.http.*; both timeouts are primitive ints and read as 0 when not
     * configured.
     */
    public Http getHttp() {return this.http;}

    /* ************************[ MQTT BROKER PROPERTIES ]********************************************/

    private final Broker broker = new Broker();
    /**
     * Filled from application.broker.*; only the retry values have defaults, so host and port stay
     * null until set.
     */
    public Broker getBroker() {return this.broker;}

    /* ************************[ MQTT TOPIC PROPERTIES ]********************************************/

    private final Topic topic = new Topic();
    /**
     * Filled from application.topic.*; none of its names has a default.
     */
    public Topic getTopic() {return this.topic;}

    /* ************************[ SCHEDULER PROPERTIES ]********************************************/

    private final Task task = new Task();
    /**
     * Filled from application.task.*; the intervals have no defaults, but the pool size does.
     */
    public Task getTask() {return this.task;}

    /* ************************[ HIKVISION INTEGRATION SYSTEM PROPERTIES ]********************************************/

    private final Hikvision hikvision = new Hikvision();
    /**
     * Endpoint paths sit one level deeper, e.g. application.hikvision.endpoint.device-info.
     */
    public Hikvision getHikvision() {return this.hikvision;}

    /* ************************[ CORS PROPERTIES ]********************************************/

    /**
     * Properties to configure Cross-Origin Resource Sharing (CORS).
     */
    private final CorsConfiguration cors = new CorsConfiguration();
    /**
     * A fresh Spring CorsConfiguration whose setters bind from application.cors.*; this class
     * applies no permissive defaults, so only the configured values are present.
     */
    public CorsConfiguration getCors() {return this.cors;}

    /* ************************[ WEB SERVER PROPERTIES]********************************************/

    private final ServerProperties server = new ServerProperties();
    /**
     * A separate ServerProperties instance bound from application.server.*; it is independent of
     * the top-level server.* keys that HikvisionModuleApp reads for its banner.
     */
    public ServerProperties getServer() {return this.server;}

    /* ************************[ INNER CLASS PROPERTIES]********************************************/

    public static class LocalServer {

        /**
         * Local Server ID
         */
        private int id;

        /**
         * Primitive int, so an unconfigured id reads as 0 rather than null.
         */
        public int getId() {return this.id;}
        public void setId(final int id) {this.id = id;}
    }

    /**
     * Connection and read timeouts for the HTTP client, in milliseconds.
     */
    public static class Http {

        /**
         * Connection timeout in millisecond
         */
        private int connectionTimeoutInMillis;

        /**
         * Read timeout in millisecond
         */
        private int readTimeoutInMillis;

        /**
         * No range check is done here, so a missing or negative value is passed on exactly as
         * bound.
         */
        public int getConnectionTimeoutInMillis() {return this.connectionTimeoutInMillis;}
        public int getReadTimeoutInMillis() {return this.readTimeoutInMillis;}
        public void setConnectionTimeoutInMillis(final int connectionTimeoutInMillis) {this.connectionTimeoutInMillis = connectionTimeoutInMillis;}
        public void setReadTimeoutInMillis(final int readTimeoutInMillis) {this.readTimeoutInMillis = readTimeoutInMillis;}
    }

    /**
     * MQTT broker address plus retry settings.
     */
    public static class Broker {

        private String host;
        /**
         * Integer rather than int, so a missing port stays null and can be told apart from a
         * configured 0.
         */
        private Integer port;

        /**
         * Default of 5, used unless application.broker.max-attempts is set.
         */
        private Integer maxAttempts = 5;
        /**
         * Default of 500 milliseconds, used unless application.broker.delay-on-error-in-millis is
         * set.
         */
        private Long delayOnErrorInMillis = 500L;

        public String getHost() {return this.host;}
        public Integer getPort() {return this.port;}
        public Integer getMaxAttempts() {return this.maxAttempts;}
        public Long getDelayOnErrorInMillis() {return this.delayOnErrorInMillis;}

        public void setHost(final String host) {this.host = host;}
        public void setPort(final Integer port) {this.port = port;}
        /**
         * Takes a wrapper type, so binding an explicit null replaces the default of 5 with null.
         */
        public void setMaxAttempts(final Integer maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        /**
         * As with max attempts, a null here replaces the 500 ms default.
         */
        public void setDelayOnErrorInMillis(final Long delayOnErrorInMillis) {
            this.delayOnErrorInMillis = delayOnErrorInMillis;
        }
    }

    /**
     * Plain string holders for MQTT topic names; each stays null until set and is bound from a
     * kebab-case key such as application.topic.keep-alive or
     * application.topic.system-callback-response.
     */
    public static class Topic {

        private String status;
        private String keepAlive;
        private String systemCallback;
        private String systemCallbackResponse;
        private String receiverSettings;
        private String config;
        private String systemCallbackPerformed;
        private String systemCallbackTimeout;
        private String systemCallbackCanceled;
        private String personSave;
        private String personUpdate;
        private String personDelete;
        private String photoCheck;
        private String eraseUsers;
        private String sendConfigs;
        private String saveIdentifier;
        private String deleteIdentifier;

        /**
         * Getters return the bound string unchanged; the class adds no prefix or validation.
         */
        public String getStatus() {return this.status;}
        public String getKeepAlive() {return this.keepAlive;}
        public String getSystemCallback() {return this.systemCallback;}
        public String getSystemCallbackResponse() {return this.systemCallbackResponse;}
        public String getReceiverSettings() {return this.receiverSettings;}
        public String getConfig() {return this.config;}
        public String getSystemCallbackPerformed() {return this.systemCallbackPerformed;}
        public String getSystemCallbackTimeout() {return this.systemCallbackTimeout;}
        public String getSystemCallbackCanceled() {return this.systemCallbackCanceled;}
        public String getPersonSave() {return this.personSave;}
        public String getPersonUpdate() {return this.personUpdate;}
        public String getPersonDelete() {return this.personDelete;}
        public String getPhotoCheck() {return this.photoCheck;}
        public String getEraseUsers() {return this.eraseUsers;}
        public String getSendConfigs() {return this.sendConfigs;}
        public String getSaveIdentifier() {return this.saveIdentifier;}
        public String getDeleteIdentifier() {return this.deleteIdentifier;}

        /**
         * Setters store the value as given, so an empty string binds as empty rather than falling
         * back to null.
         */
        public void setStatus(final String status) {this.status = status;}
        public void setKeepAlive(final String keepAlive) {this.keepAlive = keepAlive;}
        public void setSystemCallback(final String systemCallback) {this.systemCallback = systemCallback;}
        public void setSystemCallbackResponse(final String systemCallbackResponse) {this.systemCallbackResponse = systemCallbackResponse;}
        public void setReceiverSettings(final String receiverSettings) {this.receiverSettings = receiverSettings;}
        public void setConfig(final String config) {this.config = config;}
        public void setSystemCallbackPerformed(final String systemCallbackPerformed) {this.systemCallbackPerformed = systemCallbackPerformed;}
        public void setSystemCallbackTimeout(final String systemCallbackTimeout) {this.systemCallbackTimeout = systemCallbackTimeout;}
        public void setSystemCallbackCanceled(final String systemCallbackCanceled) {this.systemCallbackCanceled = systemCallbackCanceled;}
        public void setPersonSave(final String personSave) {this.personSave = personSave;}
        public void setPersonUpdate(final String personUpdate) {this.personUpdate = personUpdate;}
        public void setPersonDelete(final String personDelete) {this.personDelete = personDelete;}
        public void setPhotoCheck(final String photoCheck) {this.photoCheck = photoCheck;}
        public void setEraseUsers(final String eraseUsers) {this.eraseUsers = eraseUsers;}
        public void setSendConfigs(final String sendConfigs) {this.sendConfigs = sendConfigs;}
        public void setSaveIdentifier(final String saveIdentifier) {this.saveIdentifier = saveIdentifier;}
        public void setDeleteIdentifier(final String deleteIdentifier) {this.deleteIdentifier = deleteIdentifier;}
    }

    /**
     * Scheduler intervals in milliseconds and the pool size for system config registration.
     */
    public static class Task {

        /**
         * These three intervals are Long wrappers with no defaults, so each is null until
         * configured.
         */
        private Long loginAuthCheckInMillis;
        private Long moduleStatusPublishInMillis;
        private Long mqttConnectionCheckInMillis;

        /* ************************[ REGISTER SYSTEM CONFIG TASK PROPERTIES ]********************************************/

        private int registerSystemConfigCoreSize = Runtime.getRuntime().availableProcessors() * 2;

        public Long getLoginAuthCheckInMillis() {return this.loginAuthCheckInMillis;}
        public Long getModuleStatusPublishInMillis() {return this.moduleStatusPublishInMillis;}
        public Long getMqttConnectionCheckInMillis() {return this.mqttConnectionCheckInMillis;}
        /**
         * The default is computed when the object is built: twice the processors visible to the
         * JVM, e.g. 4 processors give 8. A configured value replaces it.
         */
        public int getRegisterSystemConfigCoreSize() {return this.registerSystemConfigCoreSize;}

        public void setLoginAuthCheckInMillis(final Long loginAuthCheckInMillis) {this.loginAuthCheckInMillis = loginAuthCheckInMillis;}
        public void setModuleStatusPublishInMillis(final Long moduleStatusPublishInMillis) {this.moduleStatusPublishInMillis = moduleStatusPublishInMillis;}
        public void setMqttConnectionCheckInMillis(final Long mqttConnectionCheckInMillis) {this.mqttConnectionCheckInMillis = mqttConnectionCheckInMillis;}
        /**
         * No lower bound is enforced, so 0 or a negative number is stored as given.
         */
        public void setRegisterSystemConfigCoreSize(final int registerSystemConfigCoreSize) {this.registerSystemConfigCoreSize = registerSystemConfigCoreSize;}
    }

    /**
     * Groups Hikvision device settings; its only member is the endpoint table.
     */
    public static class Hikvision {

        /* ************************[ DEVICE ENDPOINTS ]********************************************/

        private final Endpoint endpoint = new Endpoint();
        /**
         * Returns the single Endpoint built with this object, so callers and the binder share one
         * instance.
         */
        public Endpoint getEndpoint() {return this.endpoint;}

        /**
         * One string per device operation, holding the path or URL to call; none has a default, so
         * each stays null until set under application.hikvision.endpoint.*.
         */
        public static class Endpoint {

            private String checkNetworkInterfacesCapabilities;
            private String networkInterfacesCfg;
            private String checkAccessControlCfgCapabilities;
            private String httpHostsCfg;
            /**
             * The binding key follows this field's spelling, so it binds from
             * application.hikvision.endpoint.check-mask-detection-cfg-capabilites.
             */
            private String checkMaskDetectionCfgCapabilites;
            private String maskDetectionCfg;
            private String deviceInfo;
            private String checkCardReaderCfgCapabilities;
            private String cardReaderCfg;
            private String checkAcsCfgCapabilities;
            private String acsCfg;
            private String channelControllerCfgCapabilities;
            private String channelControllerCfg;
            private String doorParamCfgCapabilities;
            private String doorParamCfg;
            private String remoteCheckCfg;
            private String remoteCheck;
            private String doorRemoteControl;
            /**
             * Because the field name already starts with "get", its accessors are
             * getGetSubjectById and setGetSubjectById, and the key is
             * application.hikvision.endpoint.get-subject-by-id.
             */
            private String getSubjectById;
            /**
             * Same pattern as above; it binds from
             * application.hikvision.endpoint.get-subject-list.
             */
            private String getSubjectList;
            private String updateSubject;
            private String saveSubject;
            private String deleteSubject;
            private String saveSubjectPhoto;
            private String deleteSubjectPhoto;
            private String saveCard;
            private String deleteCard;
            private String searchCard;

            /**
             * Getters return the stored string unchanged; joining it with a host or query is left
             * to the caller.
             */
            public String getCheckNetworkInterfacesCapabilities() {return this.checkNetworkInterfacesCapabilities;}
            public String getNetworkInterfacesCfg() {return this.networkInterfacesCfg;}
            public String getCheckAccessControlCfgCapabilities() {return this.checkAccessControlCfgCapabilities;}
            public String getHttpHostsCfg() {return this.httpHostsCfg;}
            /**
             * Keeps the same spelling as its field, which the binder uses to match the key.
             */
            public String getCheckMaskDetectionCfgCapabilites() {return this.checkMaskDetectionCfgCapabilites;}
            public String getMaskDetectionCfg() {return this.maskDetectionCfg;}
            public String getDeviceInfo() {return this.deviceInfo;}
            public String getCheckCardReaderCfgCapabilities() {return this.checkCardReaderCfgCapabilities;}
            public String getCardReaderCfg() {return this.cardReaderCfg;}
            public String getCheckAcsCfgCapabilities() {return this.checkAcsCfgCapabilities;}
            public String getAcsCfg() {return this.acsCfg;}
            public String getChannelControllerCfgCapabilities() {return this.channelControllerCfgCapabilities;}
            public String getChannelControllerCfg() {return this.channelControllerCfg;}
            public String getDoorParamCfgCapabilities() {return this.doorParamCfgCapabilities;}
            public String getDoorParamCfg() {return this.doorParamCfg;}
            public String getRemoteCheckCfg() {return this.remoteCheckCfg;}
            public String getRemoteCheck() {return this.remoteCheck;}
            public String getDoorRemoteControl() {return this.doorRemoteControl;}
            /**
             * The doubled "get" comes from the field name, and binding needs this getter and
             * setter pair to match it.
             */
            public String getGetSubjectById() {return this.getSubjectById;}
            public String getGetSubjectList() {return this.getSubjectList;}
            public String getUpdateSubject() {return this.updateSubject;}
            public String getSaveSubject() {return this.saveSubject;}
            public String getDeleteSubject() {return this.deleteSubject;}
            public String getSaveSubjectPhoto() {return this.saveSubjectPhoto;}
            public String getDeleteSubjectPhoto() {return this.deleteSubjectPhoto;}
            public String getSaveCard() {return this.saveCard;}
            public String getDeleteCard() {return this.deleteCard;}
            public String getSearchCard() {return this.searchCard;}
            
            /**
             * Each setter stores its value as given, with no trimming or checking, so a blank path
             * binds as blank.
             */
            public void setCheckNetworkInterfacesCapabilities(final String checkNetworkInterfacesCapabilities) {this.checkNetworkInterfacesCapabilities = checkNetworkInterfacesCapabilities;}
            public void setNetworkInterfacesCfg(final String networkInterfacesCfg) {this.networkInterfacesCfg = networkInterfacesCfg;}
            public void setCheckAccessControlCfgCapabilities(final String checkAccessControlCfgCapabilities) {this.checkAccessControlCfgCapabilities = checkAccessControlCfgCapabilities;}
            public void setHttpHostsCfg(final String httpHostsCfg) {this.httpHostsCfg = httpHostsCfg;}
            public void setCheckMaskDetectionCfgCapabilites(final String checkMaskDetectionCfgCapabilites) {this.checkMaskDetectionCfgCapabilites = checkMaskDetectionCfgCapabilites;}
            public void setMaskDetectionCfg(final String maskDetectionCfg) {this.maskDetectionCfg = maskDetectionCfg;}
            public void setDeviceInfo(final String deviceInfo) {this.deviceInfo = deviceInfo;}
            public void setCheckCardReaderCfgCapabilities(final String checkCardReaderCfgCapabilities) {this.checkCardReaderCfgCapabilities = checkCardReaderCfgCapabilities;}
            public void setCardReaderCfg(final String cardReaderCfg) {this.cardReaderCfg = cardReaderCfg;}
            public void setCheckAcsCfgCapabilities(final String checkAcsCfgCapabilities) {this.checkAcsCfgCapabilities = checkAcsCfgCapabilities;}
            public void setAcsCfg(final String acsCfg) {this.acsCfg = acsCfg;}
            public void setChannelControllerCfgCapabilities(final String channelControllerCfgCapabilities) {this.channelControllerCfgCapabilities = channelControllerCfgCapabilities;}
            public void setChannelControllerCfg(final String channelControllerCfg) {this.channelControllerCfg = channelControllerCfg;}
            public void setDoorParamCfgCapabilities(final String doorParamCfgCapabilities) {this.doorParamCfgCapabilities = doorParamCfgCapabilities;}
            public void setDoorParamCfg(final String doorParamCfg) {this.doorParamCfg = doorParamCfg;}
            public void setRemoteCheckCfg(final String remoteCheckCfg) {this.remoteCheckCfg = remoteCheckCfg;}
            public void setRemoteCheck(final String remoteCheck) {this.remoteCheck = remoteCheck;}
            public void setDoorRemoteControl(final String doorRemoteControl) {this.doorRemoteControl = doorRemoteControl;}
            /**
             * Pairs with getGetSubjectById; renaming either one without the other would stop this
             * key from binding.
             */
            public void setGetSubjectById(final String getSubjectById) {this.getSubjectById = getSubjectById;}
            public void setGetSubjectList(final String getSubjectList) {this.getSubjectList = getSubjectList;}
            public void setUpdateSubject(final String updateSubject) {this.updateSubject = updateSubject;}
            public void setSaveSubject(final String saveSubject) {this.saveSubject = saveSubject;}
            public void setDeleteSubject(final String deleteSubject) {this.deleteSubject = deleteSubject;}
            public void setSaveSubjectPhoto(final String saveSubjectPhoto) {this.saveSubjectPhoto = saveSubjectPhoto;}
            public void setDeleteSubjectPhoto(final String deleteSubjectPhoto) {this.deleteSubjectPhoto = deleteSubjectPhoto;}
            public void setSaveCard(final String saveCard) {this.saveCard = saveCard;}
            public void setDeleteCard(final String deleteCard) {this.deleteCard = deleteCard;}
            /**
             * Last endpoint setter; a new endpoint needs its own field, getter and setter for the
             * binder to fill it.
             */
            public void setSearchCard(final String searchCard) {this.searchCard = searchCard;}
        }
    }
}
