// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http.client;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * An Apache request of any of the four methods; headers and a body entity may be added before it
 * is handed to HttpUtils.sendRequest.
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private final HttpMethod method;

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        setURI(toUri(url));
    }

    @Override
    public String getMethod() {
        return method.name();
    }

    /**
     * Parses the url; characters a URI may not hold (spaces, Chinese text in a query) are quoted.
     */
    private static URI toUri(String url) {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            try {
                URL u = new URL(url);
                return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(),
                        u.getPath(), u.getQuery(), u.getRef());
            } catch (MalformedURLException | URISyntaxException e2) {
                throw new IllegalArgumentException("invalid url: " + url, e2);
            }
        }
    }
}
