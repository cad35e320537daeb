/*
 * Starts one HTTPS server on the loopback address for all tests, using the key in a PKCS12
 * keystore under RunFolder.BASE. Each test sends a POST through PayPalCommunicator with the OAuth2
 * type and the JSON content type, then checks the PayPalResponse that sendRequestGetResponse
 * builds. On /echo the server writes back the request body with its exact byte length. Any other
 * path gets a 200 with no body.
 */
package oracle.eftlink.paypal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * What the communicator sends and reads, against a small HTTPS server on loopback (the stand-in's
 * certificate) that echoes a body or answers with none.
 */
class PayPalCommunicatorTest {
    private static HttpsServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // The same password opens the keystore and the key inside it.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(RunFolder.BASE.resolve("stubs/paypal-stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are set. Passing null for trust managers and the random source makes
        // SSLContext use its defaults.
        ssl.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which post reads back through getAddress. A
        // backlog of 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // The body is read fully on both paths before the answer is sent.
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean echo = "/echo".equals(exchange.getRequestURI().getPath());
            // A length of -1 tells sendResponseHeaders that no body follows; this is how /empty
            // answers 200 with nothing. The echo declares the byte count, not the character count.
            exchange.sendResponseHeaders(200, echo ? body.length : -1);
            if (echo) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static PayPalResponse post(String path, String body) throws Exception {
        // Both timeouts are 5000, the token is a fixed text and the last argument is null.
        return new PayPalCommunicator("https://api.sandbox.paypal.com:" + server.getAddress().getPort() + path, 5000, 5000)
            .sendRequestGetResponse(body, "token", PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "POST",
                PayPalCommunicator.CONTENT_TYPE_JSON, null);
    }

    @Test
    void aBodyOutsideAsciiIsSentAndReadUnchanged() throws Exception {
        // Accented letters and a CJK character take more than one byte each in UTF-8, so any
        // charset mismatch between writing and reading changes the text.
        String body = "{\"name\":\"Caf\u00e9 Ol\u00e9 \u5e97\"}";
        assertEquals(body, post("/echo", body).getResponseBody());
    }

    @Test
    void aSuccessWithAnEmptyBodyIsReadWithoutHanging() {
        // assertTimeoutPreemptively runs the post on another thread and fails after 10 seconds, so
        // a read that waits for a body that never comes fails the test instead of hanging it.
        PayPalResponse response = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> post("/empty", "{}"));
        assertEquals(200, response.getHttpResponseCode());
        assertEquals("", response.getResponseBody());
    }
}
