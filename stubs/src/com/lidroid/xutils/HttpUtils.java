// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends HTTP requests with an Apache DefaultHttpClient (one per instance, with its own cookie
 * store). Each request runs on a background thread; its callback is posted to the main looper,
 * also when the request fails. The body is handed over as a String, decoded with the response's
 * charset or else UTF-8. Nothing is cached, so the cache expiry settings change nothing.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    private static final AtomicInteger sActiveCount = new AtomicInteger();
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });
    private static ClientConnectionManager sConnectionManager;

    private final DefaultHttpClient httpClient;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT_MS);
    }

    public HttpUtils(int connTimeout) {
        httpClient = newHttpClient(connTimeout);
    }

    /**
     * Requests sent whose callback has not been posted to the main looper yet (posted callbacks
     * run when the main looper idles).
     */
    public static int getActiveCount() {
        return sActiveCount.get();
    }

    public void configCurrentHttpCacheExpiry(long currentExpiry) {
    }

    public void configDefaultHttpCacheExpiry(long defaultExpiry) {
    }

    /**
     * Makes the client keep and send its cookies in the given store; with null it keeps a store
     * of its own.
     */
    public void configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
            RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
            RequestParams params, RequestCallBack<T> callBack) {
        return sendRequest(new HttpRequest(method, url), params, callBack);
    }

    /**
     * Sends the request. Body parameters go into the body of a POST or PUT; a GET or DELETE has
     * no body, its parameters are in its url.
     */
    protected <T> HttpHandler<T> sendRequest(final HttpRequest request, final RequestParams params,
            final RequestCallBack<T> callBack) {
        sActiveCount.incrementAndGet();
        sExecutor.execute(() -> {
            try {
                String method = request.getMethod();
                if (params != null && ("POST".equals(method) || "PUT".equals(method))) {
                    request.setEntity(params.getEntity());
                }
                HttpResponse response = httpClient.execute(request);
                StatusLine status = response.getStatusLine();
                HttpEntity entity = response.getEntity();
                if (status.getStatusCode() >= 300) {
                    EntityUtils.consume(entity);
                    String msg = status.getReasonPhrase();
                    if (msg == null || msg.isEmpty()) {
                        msg = "HTTP " + status.getStatusCode();
                    }
                    deliverFailure(callBack, new HttpException(status.getStatusCode(), msg), msg);
                    return;
                }
                String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
                @SuppressWarnings("unchecked")
                final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                deliver(() -> callBack.onSuccess(info));
            } catch (IOException | RuntimeException e) {
                request.abort();
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                deliverFailure(callBack, new HttpException(0, msg), msg);
            }
        });
        return new HttpHandler<T>();
    }

    private static <T> void deliverFailure(final RequestCallBack<T> callBack,
            final HttpException error, final String msg) {
        deliver(() -> callBack.onFailure(error, msg));
    }

    private static void deliver(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
        // Counted off once posted: a test's looper drops what it has not run when the test ends,
        // so counting off in the callback would leave the count up for every later test.
        sActiveCount.decrementAndGet();
    }

    /**
     * A client with the given connect and read timeouts over the shared connection pool; also used
     * by BitmapUtils.
     */
    static DefaultHttpClient newHttpClient(int timeoutMs) {
        DefaultHttpClient client = new DefaultHttpClient(connectionManager(), null);
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        return client;
    }

    private static synchronized ClientConnectionManager connectionManager() {
        if (sConnectionManager == null) {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            registry.register(new Scheme("https", 443, new JdkSslSocketFactory()));
            PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
            manager.setMaxTotal(64);
            manager.setDefaultMaxPerRoute(32);
            sConnectionManager = manager;
        }
        return sConnectionManager;
    }

    /**
     * TLS over the JVM's default SSL socket factory, checking that the certificate names the host.
     */
    private static final class JdkSslSocketFactory implements SchemeLayeredSocketFactory {

        private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpParams params) throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            plain.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
            String host = remoteAddress instanceof HttpInetSocketAddress
                    ? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName()
                    : remoteAddress.getHostString();
            return createLayeredSocket(plain, host, remoteAddress.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            SSLParameters sslParams = ssl.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(sslParams);
            ssl.startHandshake();
            return ssl;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }
}
