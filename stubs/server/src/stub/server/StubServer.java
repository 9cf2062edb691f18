package stub.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the shop's backend servers: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, one
 * Router for both. The hosts file (-Djdk.net.hosts.file) sends every host the app names here; the
 * HTTPS key comes from the keystore named by javax.net.ssl.keyStore (or trustStore, same file).
 */
public final class StubServer {
    /** JVM-wide key (in the system properties) holding the closer of the running servers. */
    private static final String OWNER = "stub.server.running";
    private static AutoCloseable running;

    private StubServer() {
    }

    /** Every area's handlers; each area adds its line here. */
    static Router router() {
        Router r = new Router();
        StartApi.register(r);
        AccountApi.register(r);
        CartApi.register(r);
        PersonApi.register(r);
        MallApi.register(r);
        OrderApi.register(r);
        PointsApi.register(r);
        ProductApi.register(r);
        TaskApi.register(r);
        return r;
    }

    /**
     * Starts the servers once per JVM. Each Robolectric sandbox loads its own copy of this class;
     * a copy that finds the ports held by another copy's servers stops them and takes over.
     */
    public static synchronized void start() {
        Properties jvm = System.getProperties();
        Object owner = jvm.get(OWNER);
        if (owner != null && owner == running) {
            return;
        }
        if (owner instanceof AutoCloseable) {
            try {
                ((AutoCloseable) owner).close();
            } catch (Exception e) {
                throw new IllegalStateException("stub server: cannot stop the previous servers", e);
            }
        }
        Router router = router();
        ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = listen(HttpServer::create, 80);
        HttpsServer https = listen(HttpsServer::create, 443);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", router);
            s.setExecutor(executor);
            s.start();
        }
        running = () -> {
            http.stop(0);
            https.stop(0);
            executor.shutdown();
        };
        jvm.put(OWNER, running);
    }

    private interface Factory<S> {
        S create(InetSocketAddress address, int backlog) throws IOException;
    }

    private static <S> S listen(Factory<S> factory, int port) {
        try {
            return factory.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen on 127.0.0.1:" + port
                    + " (ports 80/443 need root, and no other process may hold them): " + e, e);
        }
    }

    private static SSLContext sslContext() {
        String file = System.getProperty("javax.net.ssl.keyStore",
                System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("javax.net.ssl.keyStorePassword",
                System.getProperty("javax.net.ssl.trustStorePassword", ""));
        if (file == null) {
            throw new IllegalStateException("stub server: no keystore; set -Djavax.net.ssl.keyStore");
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot read keystore " + file + ": " + e, e);
        }
    }
}
