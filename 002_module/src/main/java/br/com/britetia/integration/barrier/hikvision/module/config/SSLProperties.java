/*
 * Holds the keystore location and password bound from server.ssl.key-store and
 * server.ssl.key-store-password; any other server.ssl keys are ignored during binding.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "server.ssl", ignoreUnknownFields = true)
public class SSLProperties {
	
    private String keyStore;
    
    private String keyStorePassword;
    
	public String getKeyStore() {
		return keyStore;
	}
	public String getKeyStorePassword() {
		return keyStorePassword;
	}
	
	public void setKeyStore(final String keyStore) {
		this.keyStore = keyStore;
	}
	
	public void setKeyStorePassword(final String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}
	
}
