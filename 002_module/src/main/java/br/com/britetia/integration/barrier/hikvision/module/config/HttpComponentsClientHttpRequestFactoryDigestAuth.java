/*
 * Supplies the request factory with an HTTP context that holds a login and password bound to one
 * host.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import java.net.URI;

import org.apache.hc.client5.http.ContextBuilder;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.CredentialsProviderBuilder;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class HttpComponentsClientHttpRequestFactoryDigestAuth extends HttpComponentsClientHttpRequestFactory {

    private final HttpHost host;
    private final String login;
    private final String password;

    public HttpComponentsClientHttpRequestFactoryDigestAuth(HttpHost host, String login, String password) {
        this.host = host;
        this.login = login;
        this.password = password;
    }

    /**
     * Method and URI are ignored, and each request gets a newly built context, so no
     * authentication state carries over between requests through it.
     */
    @Override
    protected HttpContext createHttpContext(HttpMethod httpMethod, URI uri) {
        return this.createHttpContext();
    }

    private HttpContext createHttpContext() {

        // Credentials are offered only when the server is the configured host; a null password
        // throws NullPointerException here, at request time rather than at construction.
        return ContextBuilder.create()
                .useCredentialsProvider(CredentialsProviderBuilder.create()
                        .add(this.host, new UsernamePasswordCredentials(
                                this.login, this.password.toCharArray()))
                        .build())
                .build();
    }
}
