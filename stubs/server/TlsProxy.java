// Stand-in for the https side of the content servers: a loopback https proxy that ends TLS itself and hands the requests to the ContentServer.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Made the JVM's https proxy (https.proxyHost/https.proxyPort) by {@link #start}. A CONNECT to any
 * host is answered with a certificate that keytool makes for that host on first use; the JVM's
 * default SSLContext trusts exactly these certificates, as a test device would trust a test CA.
 */
final class TlsProxy {

    private static final String PASSWORD = UUID.randomUUID().toString();
    private static final Map<String, SSLContext> sContexts = new HashMap<>();
    private static final Set<Certificate> sCertificates = ConcurrentHashMap.newKeySet();
    /** The local ports of the connections this proxy holds open to the ContentServer. */
    private static final Set<Integer> sTunnels = ConcurrentHashMap.newKeySet();

    private TlsProxy() {
    }

    /** Proxies https to the ContentServer at content. */
    static void start(InetSocketAddress content) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, new TrustManager[] {new Trust()}, null);
            // SSLContext.getDefault() now returns this context rather than the JDK's own, which
            // checks server chains against the CA certificates in the JDK's cacerts store. As a
            // result, default TLS clients in this process accept only the certificates that
            // context(host) generates, and public servers fail.
            SSLContext.setDefault(client);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("https.proxyHost", proxy.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        daemon(() -> {
            while (true) {
                Socket socket = proxy.accept();
                daemon(() -> tunnel(socket, content));
            }
        });
    }

    private static void tunnel(Socket socket, InetSocketAddress content) throws Exception {
        String head = readHead(socket.getInputStream());
        String[] request = head.split(" ");
        if (request.length < 2 || !request[0].equals("CONNECT")) {
            socket.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            socket.close();
            return;
        }
        String host = request[1].replaceFirst(":\\d+$", "");
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(socket, host, socket.getPort(), true);
        tls.setUseClientMode(false);
        Socket plain = new Socket(content.getAddress(), content.getPort());
        sTunnels.add(plain.getLocalPort());
        try {
            daemon(() -> pipe(plain.getInputStream(), tls.getOutputStream(), tls));
            pipe(tls.getInputStream(), plain.getOutputStream(), plain);
        } finally {
            sTunnels.remove(plain.getLocalPort());
        }
    }

    /** True when the request came in over TLS, through this proxy. */
    static boolean tunneled(InetSocketAddress from) {
        return sTunnels.contains(from.getPort());
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pipe(InputStream in, OutputStream out, Socket closed) throws IOException {
        try (closed) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                out.flush();
            }
        }
    }

    private static synchronized SSLContext context(String host) throws Exception {
        SSLContext context = sContexts.get(host);
        if (context == null) {
            Path store = Files.createTempDirectory("tls").resolve("host.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-keypass", PASSWORD, "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + host, "-ext", "SAN=dns:" + host).redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            keytool.waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            sCertificates.add(keys.getCertificate("host"));
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            sContexts.put(host, context);
        }
        return context;
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection ends
            }
        }, "TlsProxy");
        thread.setDaemon(true);
        thread.start();
    }

    private static final class Trust implements X509TrustManager {
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Unlike the JDK's default PKIX trust manager, this check only asks whether the leaf
            // certificate is one that context(host) generated. It checks no issuer chain, validity
            // dates or authType.
            if (chain.length == 0 || !sCertificates.contains(chain[0])) {
                throw new CertificateException("Not a certificate of the stand-in servers");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The JDK's default trust manager checks client chains against its CAs; this one
            // refuses every client chain.
            throw new CertificateException("No client certificates");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty list means this trust manager names no CA issuers. The JDK's default trust
            // manager lists the CAs from cacerts.
            return new X509Certificate[0];
        }
    }
}
