/*
 * Builds a RestTemplate for one device from a scheme, host, port and login. Every request gets its
 * own HttpClient context whose credentials provider holds the login for the host, so the client
 * can answer an authentication challenge, and responses are buffered so they can be read more than
 * once. When the scheme selects SSL, configureSSL installs a different factory: a pooled client
 * that uses the JVM's default SSL context and carries the same login, scoped to host and port.
 * That replaces the buffering factory and per-request context set up in create.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.ContextBuilder;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.CredentialsProviderBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class RestTemplateDigestCreator {

	private static final Logger log = LoggerFactory.getLogger(RestTemplateDigestCreator.class);

	private ClientHttpRequestFactory configureSSL(final RestTemplate restTemplate, final String scheme,
			final String host, final int port, final String login, final String password) throws Exception {
		log.debug("Request to configure ssl context to rest template.");

		// The device's certificate must be trusted by the JVM (javax.net.ssl.trustStore) and name its host.
		final SSLContext sslContext = SSLContexts.createSystemDefault();

		final SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactoryBuilder.create()
				.setSslContext(sslContext).build();

		final HttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
				.setSSLSocketFactory(sslSocketFactory).build();

		final BasicCredentialsProvider provider = new BasicCredentialsProvider();
		final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(login,
				password.toCharArray());
		// AuthScope(host, port) restricts these credentials to that exact host and port.
		provider.setCredentials(new AuthScope(host, port), credentials);

		// evictExpiredConnections runs background eviction of expired pooled connections, and
		// useSystemProperties lets the standard JVM networking properties such as proxies apply.
		final CloseableHttpClient httpClient = HttpClients.custom().setDefaultCredentialsProvider(provider)
				.setConnectionManager(connectionManager).evictExpiredConnections().useSystemProperties().build();

		final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(
				httpClient);

		requestFactory.setHttpClient(httpClient);
		restTemplate.setRequestFactory(requestFactory);

		return requestFactory;

	}

	public RestTemplate create(final String scheme, final String host, final Integer port, final String login,
			final String password) {
		log.debug("Request to create rest template : scheme={}, host={}, port={}, login={}, password=[PROTECTED]",
				scheme, host, port, login);

		final HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		// The context factory runs for each request, so every request gets a new context and
		// credentials provider; the URISyntaxException from HttpHost.create parsing host is
		// wrapped in a RuntimeException.
		factory.setHttpContextFactory((final HttpMethod method, final URI uri) -> {
			try {
				return ContextBuilder.create()
						.useCredentialsProvider(CredentialsProviderBuilder.create()
								.add(HttpHost.create(host), new UsernamePasswordCredentials(login, password.toCharArray()))
								.build())
						.build();
			} catch (final URISyntaxException e) {
				log.error("Http client context creation error : scheme={}, host={}, port={}, login={}, password=[PROTECTED]",
						scheme, host, port, login, e);
				throw new RuntimeException(e);
			}
		});
		
		// Buffering keeps the whole response body in memory so it can be read repeatedly.
		final RestTemplate restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(factory));

		try {
			// The scheme itself is not lower-cased, so only an exact lower-case match selects SSL;
			// "HTTPS" in upper case would skip configureSSL.
			if (Constants.HTTPS_SCHEME.toLowerCase().equals(scheme)) {
				configureSSL(restTemplate, scheme, host, port, login, password);
			}
		} catch (final Exception e) {
			log.error("SSL configuration error : scheme={}, host={}, port={}, login={}, password=[PROTECTED]", scheme, host, port,
					login, e);
			// An SSL setup failure aborts creation instead of returning a client without SSL
			// settings.
			throw new RuntimeException(e);
		}

		return restTemplate;
	}

}
