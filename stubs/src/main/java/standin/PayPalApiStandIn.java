/*
 * Answers PayPal-style REST calls from one handler on the loopback address and holds tokens,
 * stores and payments only in memory, so all of them are lost when the process ends, whereas
 * PayPal's API keeps them on its own servers; a capture here also turns to SUCCESS after a set
 * number of searches rather than on a customer's approval.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for PayPal's REST API (it can't be reached here): a small HTTPS server on loopback
 * that takes OAuth2 client credentials, store enrolment, QR-code captures, their search, refunds
 * and cancels, keeping its state in memory. Its port, the location and payment client credential
 * pairs and its limits come from a settings file (stubs/paypal-stub.properties).
 */
public final class PayPalApiStandIn {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties settings;
    private final HttpsServer server;
    private final String payerId;
    /** Live tokens: token to [pair name, expiry millis]. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> stores = new ConcurrentHashMap<>();
    /** Captures by PayPal-Request-Id, and the same objects by reference and transaction ID. */
    private final Map<String, Payment> captures = new ConcurrentHashMap<>();
    private final Map<String, Payment> capturesByKey = new ConcurrentHashMap<>();
    private final Map<String, Payment> refunds = new ConcurrentHashMap<>();

    /** A capture or a refund. */
    private static final class Payment {
        String referenceId;
        String transactionId;
        String approvalCode;
        String status;
        String currency;
        BigDecimal amount;
        BigDecimal refunded = BigDecimal.ZERO;
        Payment capture;
        int searches;
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonObject body;

        ApiError(int code, String name, String message, String description) {
            super(message);
            this.code = code;
            body = new JsonObject();
            body.addProperty("name", name);
            body.addProperty("message", message);
            if (description != null) {
                JsonObject detail = new JsonObject();
                detail.addProperty("description", description);
                body.add("details", GSON.toJsonTree(List.of(detail)));
            }
        }

        ApiError(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    private PayPalApiStandIn(Properties settings, Path baseDir) throws Exception {
        this.settings = settings;
        this.payerId = hex(MessageDigest.getInstance("SHA-256")
            .digest(setting("location.client.id").getBytes(StandardCharsets.UTF_8))).substring(0, 13);
        char[] password = setting("keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(baseDir.resolve(setting("keystore")).toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Listens only on the loopback address, at the port from the settings or, when that is 0,
        // at a free port the system picks, while PayPal's API is served over HTTPS on port 443 at
        // its public host names.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
            Integer.parseInt(settings.getProperty("port", "0"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "paypal-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in with these settings; relative files are taken from baseDir. */
    public static PayPalApiStandIn start(Properties settings, Path baseDir) throws Exception {
        PayPalApiStandIn standIn = new PayPalApiStandIn(settings, baseDir);
        standIn.server.start();
        return standIn;
    }

    /** Runs the stand-in with the settings file given (default stubs/paypal-stub.properties). */
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/paypal-stub.properties").toAbsolutePath();
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            settings.load(in);
        }
        PayPalApiStandIn standIn = start(settings, file.getParent());
        System.out.println("PayPal API stand-in listening on https://api.sandbox.paypal.com:" + standIn.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Status of the capture or refund sent with this PayPal-Request-Id, or null. */
    public String statusOf(String requestId) {
        Payment payment = captures.containsKey(requestId) ? captures.get(requestId) : refunds.get(requestId);
        return payment == null ? null : payment.status;
    }

    private String setting(String key) {
        String value = settings.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("Setting " + key + " is missing");
        }
        return value.trim();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        JsonObject answer;
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(method) && "/v1/oauth2/token".equals(path)) {
                code = 200;
                answer = token(exchange, body);
            } else if ("POST".equals(method) && "/retail/merchant/v1/locations".equals(path)) {
                authorise(exchange, "location");
                code = 201;
                answer = enrol(json(body));
            } else if ("POST".equals(method) && "/v2/retail/captures".equals(path)) {
                authorise(exchange, "payment");
                code = 201;
                answer = capture(requestId(exchange), json(body));
            } else if ("GET".equals(method) && "/v2/retail/captures".equals(path)) {
                authorise(exchange, "payment");
                code = 200;
                answer = search(exchange.getRequestURI().getQuery());
            } else if ("POST".equals(method) && path.matches("/v2/retail/captures/[^/]+/refund")) {
                authorise(exchange, "payment");
                code = 201;
                answer = refund(path.split("/")[4], requestId(exchange), json(body));
            } else if ("POST".equals(method) && "/v2/retail/cancel".equals(path)) {
                authorise(exchange, "payment");
                requestId(exchange);
                code = 200;
                answer = cancel(json(body));
            } else {
                throw new ApiError(404, "RESOURCE_NOT_FOUND", "No such resource: " + method + " " + path, null);
            }
        } catch (ApiError e) {
            code = e.code;
            answer = e.body;
        } catch (RuntimeException e) {
            code = 400;
            answer = new ApiError(400, "INVALID_REQUEST", "Request is not well-formed: " + e.getMessage(), null).body;
        }
        System.out.println(method + " " + path + " -> " + code + " " + answer);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers with just access_token, token_type and expires_in, while PayPal's token endpoint
     * also returns fields such as scope, app_id and nonce.
     */
    private JsonObject token(HttpExchange exchange, String body) throws ApiError {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String pair = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            for (String name : new String[] { "location", "payment" }) {
                if (credentials.equals(setting(name + ".client.id") + ":" + setting(name + ".client.secret"))) {
                    pair = name;
                }
            }
        }
        if (pair == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_client");
            error.addProperty("error_description", "Client Authentication failed");
            throw new ApiError(401, error);
        }
        if (!body.contains("grant_type=client_credentials")) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "unsupported_grant_type");
            error.addProperty("error_description", "Grant type must be client_credentials");
            throw new ApiError(400, error);
        }
        long seconds = Long.parseLong(settings.getProperty("token.expires.seconds", "32400"));
        String token = "A21" + hex(randomBytes(24));
        tokens.put(token, new Object[] { pair, System.currentTimeMillis() + seconds * 1000 });
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", seconds);
        return answer;
    }

    private void authorise(HttpExchange exchange, String pair) throws ApiError {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Object[] token = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (token == null || (Long) token[1] < System.currentTimeMillis()) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_token");
            error.addProperty("error_description", "Token is unknown or has expired");
            throw new ApiError(401, error);
        }
        if (!pair.equals(token[0])) {
            throw new ApiError(403, "NOT_AUTHORIZED", "This token is not for the " + pair + " API", null);
        }
    }

    private JsonObject enrol(JsonObject store) throws ApiError {
        String internalName = text(store, "internalName");
        JsonObject address = store.has("address") && store.get("address").isJsonObject()
            ? store.getAsJsonObject("address") : new JsonObject();
        String problem = lengthProblem(text(store, "name"), 64, "name")
            + lengthProblem(internalName, 64, "internalName")
            + choiceProblem(store, "availability", "open", "closed")
            + choiceProblem(store, "tabType", "standard", "none")
            + choiceProblem(store, "mobility", "mobile", "fixed")
            + choiceProblem(store, "gratuityType", "standard", "none")
            + lengthProblem(text(address, "line1"), 300, "address.line1")
            + lengthProblem(text(address, "city"), 120, "address.city")
            + lengthProblem(text(address, "state"), 120, "address.state")
            + lengthProblem(text(address, "postalCode"), 60, "address.postalCode")
            + (text(address, "country") == null || !List.of(java.util.Locale.getISOCountries())
                .contains(text(address, "country")) ? "address.country must be an ISO 3166 code; " : "")
            + rangeProblem(store, "latitude", 90) + rangeProblem(store, "longitude", 180);
        if (!problem.isEmpty()) {
            throw new ApiError(400, locationError("600010", "Invalid store location: " + problem.trim()));
        }
        JsonObject created = store.deepCopy();
        synchronized (stores) {
            if (stores.containsKey(internalName)) {
                throw new ApiError(409, locationError("600029", "Location " + internalName + " already exists"));
            }
            created.addProperty("id", UUID.randomUUID().toString());
            created.addProperty("payerId", payerId);
            created.addProperty("status", "ACTIVE");
            created.addProperty("createDate", java.time.Instant.now().toString());
            stores.put(internalName, created);
        }
        return created;
    }

    private static JsonObject locationError(String errorCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", errorCode);
        error.addProperty("message", message);
        error.addProperty("errorType", "VALIDATION");
        return error;
    }

    private JsonObject capture(String requestId, JsonObject body) throws ApiError {
        Payment capture = captures.get(requestId);
        if (capture == null) {
            JsonObject pointOfSale = object(body, "point_of_sale_details");
            JsonObject credentials = object(body, "credential_info");
            JsonObject transaction = object(body, "transaction");
            checkRetailer(text(pointOfSale, "retailer_id"));
            checkRetailer(text(object(credentials, "retailer"), "account_id"));
            checkStore(object(pointOfSale, "store_details"));
            if (text(object(credentials, "customer"), "qr_code") == null) {
                throw invalid("credential_info.customer.qr_code is required");
            }
            capture = new Payment();
            amount(capture, object(transaction, "amount"));
            if (capture.amount.compareTo(new BigDecimal(setting("capture.limit"))) > 0) {
                throw new ApiError(422, "UNPROCESSABLE_ENTITY", "The requested action could not be performed",
                    "Amount exceeds the payment limit of " + setting("capture.limit"));
            }
            capture.referenceId = UUID.randomUUID().toString();
            capture.status = "AWAITING_USER_INPUT";
            synchronized (captures) {
                if (captures.putIfAbsent(requestId, capture) != null) {
                    capture = captures.get(requestId);
                } else {
                    capturesByKey.put(capture.referenceId, capture);
                }
            }
        }
        pause(Long.parseLong(settings.getProperty("capture.delay.millis", "0")));
        return result(capture);
    }

    private JsonObject search(String query) throws ApiError {
        String referenceId = query != null && query.startsWith("reference_id=") ? query.substring(13) : "";
        Payment capture = capturesByKey.get(referenceId);
        if (capture == null) {
            throw new ApiError(404, "RESOURCE_NOT_FOUND", "No capture with reference ID " + referenceId, null);
        }
        if (capture.searches == 0) {
            pause(Long.parseLong(settings.getProperty("first.search.delay.millis", "0")));
        }
        synchronized (capture) {
            int confirmAfter = Integer.parseInt(settings.getProperty("confirm.after.searches", "1"));
            // Counting searches is the only way a capture becomes SUCCESS here; no customer
            // approves it in the PayPal app, as happens with the real service.
            if ("AWAITING_USER_INPUT".equals(capture.status) && ++capture.searches >= confirmAfter) {
                capture.status = "SUCCESS";
                capture.transactionId = hex(randomBytes(9)).substring(0, 17);
                capture.approvalCode = String.format("%06d", RANDOM.nextInt(1000000));
                capturesByKey.put(capture.transactionId, capture);
            }
        }
        return result(capture);
    }

    private JsonObject refund(String transactionId, String requestId, JsonObject body) throws ApiError {
        Payment refund = refunds.get(requestId);
        if (refund == null) {
            Payment capture = capturesByKey.get(transactionId);
            if (capture == null || !"SUCCESS".equals(capture.status)) {
                throw new ApiError(404, "RESOURCE_NOT_FOUND", "The specified resource does not exist",
                    "No completed capture with transaction ID " + transactionId);
            }
            checkRetailer(text(object(body, "retailer"), "account_id"));
            checkStore(object(body, "store_details"));
            refund = new Payment();
            amount(refund, object(body, "amount"));
            synchronized (capture) {
                if (!capture.currency.equals(refund.currency)) {
                    throw invalid("The refund must be in " + capture.currency);
                }
                if (refund.amount.compareTo(capture.amount.subtract(capture.refunded)) > 0) {
                    throw new ApiError(422, "UNPROCESSABLE_ENTITY", "The requested action could not be performed",
                        "Refund amount exceeds the " + capture.amount.subtract(capture.refunded) + " left on the capture");
                }
                capture.refunded = capture.refunded.add(refund.amount);
            }
            refund.capture = capture;
            refund.status = "SUCCESS";
            refund.transactionId = hex(randomBytes(9)).substring(0, 17);
            refund.approvalCode = String.format("%06d", RANDOM.nextInt(1000000));
            refunds.put(requestId, refund);
        }
        return result(refund);
    }

    private JsonObject cancel(JsonObject body) throws ApiError {
        String key = text(body, "original_request_idempotency_key");
        String type = text(body, "original_request_operation_type");
        if (key == null || !("CAPTURE".equals(type) || "REFUND".equals(type))) {
            throw invalid("original_request_idempotency_key and an original_request_operation_type of CAPTURE or REFUND are required");
        }
        Payment payment = ("CAPTURE".equals(type) ? captures : refunds).get(key);
        if (payment == null) {
            throw new ApiError(404, "RESOURCE_NOT_FOUND", "No " + type + " was sent with request ID " + key, null);
        }
        Object lock = payment.capture != null ? payment.capture : payment;
        synchronized (lock) {
            if (payment.capture != null && !"CANCELLED".equals(payment.status)) {
                payment.capture.refunded = payment.capture.refunded.subtract(payment.amount);
            }
            payment.status = "CANCELLED";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "CANCELLED");
        answer.addProperty("original_request_idempotency_key", key);
        return answer;
    }

    private JsonObject result(Payment payment) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", payment.status);
        if (payment.capture == null) {
            result.put("reference_id", payment.referenceId);
        }
        if (payment.transactionId != null) {
            result.put("transaction_id", payment.transactionId);
            result.put("approval_code", payment.approvalCode);
            result.put("amount_approved", Map.of("currency_code", payment.currency, "value", payment.amount.toPlainString()));
        }
        JsonObject answer = new JsonObject();
        answer.add("transaction_result", GSON.toJsonTree(result));
        return answer;
    }

    private void checkRetailer(String accountId) throws ApiError {
        if (!payerId.equals(accountId)) {
            throw invalid("Retailer account " + accountId + " is not this merchant's payer ID");
        }
    }

    private static void checkStore(JsonObject storeDetails) throws ApiError {
        String externalId = text(storeDetails, "external_id");
        if (externalId == null || externalId.length() > 256) {
            throw invalid("store_details.external_id must have 1 to 256 characters");
        }
    }

    private static void amount(Payment payment, JsonObject amount) throws ApiError {
        payment.currency = text(amount, "currency_code");
        try {
            Currency.getInstance(payment.currency);
            payment.amount = new BigDecimal(text(amount, "value"));
        } catch (RuntimeException e) {
            throw invalid("amount needs an ISO 4217 currency_code and a numeric value");
        }
        if (payment.amount.signum() <= 0) {
            throw invalid("amount value must be positive");
        }
    }

    private static ApiError invalid(String description) {
        return new ApiError(400, "INVALID_REQUEST", "Request is not well-formed, syntactically incorrect, or violates schema",
            description);
    }

    private static String requestId(HttpExchange exchange) throws ApiError {
        String requestId = exchange.getRequestHeaders().getFirst("PayPal-Request-Id");
        if (requestId == null || requestId.isEmpty()) {
            throw invalid("PayPal-Request-Id header is required");
        }
        return requestId;
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement element = parent.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject parent, String key) {
        JsonElement element = parent.get(key);
        return element == null || element.isJsonNull() || element.getAsString().isEmpty() ? null : element.getAsString();
    }

    private static String lengthProblem(String value, int max, String name) {
        return value == null || value.length() > max ? name + " must have 1 to " + max + " characters; " : "";
    }

    private static String choiceProblem(JsonObject store, String key, String first, String second) {
        String value = text(store, key);
        return first.equals(value) || second.equals(value) ? "" : key + " must be " + first + " or " + second + "; ";
    }

    private static String rangeProblem(JsonObject store, String key, int limit) {
        JsonElement element = store.get(key);
        boolean inRange = element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
            && Math.abs(element.getAsDouble()) <= limit;
        return inRange ? "" : key + " must be a number from -" + limit + " to " + limit + "; ";
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
