/*
 * Models one network interface's settings as read from XML: a numeric id, an IP block whose
 * gateway and DNS entries each nest one address element, and a link block with hardware and speed
 * settings.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.dto;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

@Data
public class NetworkInterfaceCfgDTO {

    private Integer id;

    /**
     * Binds the differently named Java field to the IPAddress element.
     */
    @JacksonXmlProperty(localName = "IPAddress")
    private IPAddress ipAddressCfg;

    @JacksonXmlProperty(localName = "Link")
    private Link linkCfg;

    @Data
    public static class IPAddress {
        private String ipVersion;
        private String addressingType;
        private String ipAddress;
        private String subnetMask;

        /**
         * Gateway, primary DNS and secondary DNS are each an element holding one ipAddress child,
         * so each maps to its own single-field class.
         */
        @JacksonXmlProperty(localName = "DefaultGateway")
        private DefaultGetaway defaultGatewayCfg;

        @JacksonXmlProperty(localName = "PrimaryDNS")
        private PrimaryDNS primaryDNSCfg;

        @JacksonXmlProperty(localName = "SecondaryDNS")
        private SecondaryDNS secondaryDNSCfg;
    }

    @Data
    public static class DefaultGetaway {
        private String ipAddress;
    }

    @Data
    public static class PrimaryDNS {
        private String ipAddress;
    }

    @Data
    public static class SecondaryDNS {
        private String ipAddress;
    }

    @Data
    private static class Link {
        private String  MACAddress;
        private Boolean autoNegotiation;
        private Integer speed;
        private String  duplex;
        private Integer MTU;
    }

}
