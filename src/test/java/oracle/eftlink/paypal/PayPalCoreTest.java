/*
 * Drives PayPalCore the way its host does, in the JVM's working directory, against one API server
 * from RunFolder.startStandIn. Some tests restart that server with overrides on the same port.
 * setUp seeds the folder, then calls EncryptionApp.main directly with standard input swapped to
 * create a key and encrypt the credentials, and builds the shared core. The tests run in @Order
 * and depend on each other: logon in test 2 enrols the store and saves retailer.id, which the
 * later payment, refund and void tests need. Requests come from payment, refund and voidOf, and
 * each payment takes the next number from a shared counter.
 */
package oracle.eftlink.paypal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import manito.eft.interfaces.DeviceRequest;
import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSCore_1_5;
import manito.eft.interfaces.EPSHost;
import manito.eft.interfaces.EPSOriginalTransaction;
import manito.eft.interfaces.EPSProperties;
import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSSession;
import manito.eft.interfaces.EPSWallet;
import manito.eft.interfaces.StoreInformation;
import oracle.eftlink.paypal.encryption.EncryptionApp;
import standin.PayPalApiStandIn;

/**
 * The core as the host drives it, in this JVM's working directory, against the PayPal API
 * stand-in. Logon enrols the store first; the payment jobs rest on that.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PayPalCoreTest {
    /**
     * init gets no folder, so the settings files are seeded here, in the working directory.
     */
    private static final Path DIR = Path.of("").toAbsolutePath();
    private static PayPalApiStandIn api;
    /**
     * Kept so restartApi can bring the server back on the port the seeded settings name.
     */
    private static int port;
    private static Host host;
    private static PayPalCore core;
    /**
     * payment increments this before using it, so the first request is number 101 and no number
     * repeats within a run.
     */
    private static long transaction = 100;

    /** The host's part: records what is displayed and referred. */
    static class Host implements EPSHost {
        /**
         * Thread-safe because test 6 polls it while authorise runs on another thread and adds to
         * it.
         */
        final List<String> displayed = new CopyOnWriteArrayList<>();
        /**
         * One fixed instance, so test 9 can use assertSame to show the core returns exactly what
         * referral gave.
         */
        final EPSResult referralResult = new EPSResult(true);

        @Override
        public void display(String text, boolean persistent) {
            displayed.add(text);
        }

        @Override
        public EPSSession getSession() {
            return new EPSSession("1");
        }

        @Override
        public EPSResult referral(EPSRequest request, EPSCore_1_5 core) {
            return referralResult;
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        api = RunFolder.startStandIn(0);
        port = api.getPort();
        RunFolder.seed(DIR, port);
        // EncryptionApp.main reads credentials from System.in, so it is swapped for the credential
        // text and put back in finally, even if a run throws.
        InputStream stdin = System.in;
        try {
            EncryptionApp.main(new String[] { "-k" });
            System.setIn(new ByteArrayInputStream(RunFolder.CREDENTIALS.getBytes(StandardCharsets.UTF_8)));
            EncryptionApp.main(new String[] { "-e" });
        } finally {
            System.setIn(stdin);
        }
        host = new Host();
        core = newCore(host);
    }

    @AfterAll
    static void tearDown() {
        api.stop();
    }

    /**
     * hostProperties come as key, value pairs; an odd count reads past the end at i + 1.
     */
    private static PayPalCore newCore(EPSHost host, String... hostProperties) {
        EPSProperties properties = new EPSProperties();
        for (int i = 0; i < hostProperties.length; i += 2) {
            properties.setProperty(hostProperties[i], hostProperties[i + 1]);
        }
        PayPalCore newCore = new PayPalCore();
        newCore.init(host, new String[0], properties);
        return newCore;
    }

    private static void restartApi(String... overrides) throws Exception {
        api.stop();
        // Same port as before, because the seeded settings point at it. overrides are key, value
        // pairs for the server, such as a delay.
        api = RunFolder.startStandIn(port, overrides);
    }

    private static EPSRequest payment(String value, String qrCode) {
        EPSRequest request = new EPSRequest();
        // Action 1 is a payment in these tests; refund sets 2 and voidOf sets 3.
        request.setAction(1);
        request.setValue(new BigDecimal(value));
        request.setCurrency("USD");
        request.setTransactionNumber(++transaction);
        // Store 101 opens the acquirer reference, which has the form 101:1:<transaction
        // number>:<n>; tests 6 and 11 rebuild it with 1 as the last part.
        request.setStoreID("101");
        EPSWallet wallet = new EPSWallet();
        wallet.setWalletType(EPSWallet.WalletType.PAYPAL);
        // The scanned QR code travels as the wallet account ID.
        wallet.setWalletAccountId(qrCode);
        request.setWallet(wallet);
        return request;
    }

    private static EPSRequest refund(String value, String token) {
        EPSRequest request = payment(value, null);
        // A refund carries no wallet. It names the capture only through the card token returned
        // with the payment.
        request.setAction(2);
        request.setWallet(null);
        if (token != null) {
            request.setCard(new EPSCard());
            request.getCard().setToken(token);
        }
        return request;
    }

    private static EPSRequest voidOf(String reference, int originalAction) {
        EPSRequest request = new EPSRequest();
        request.setAction(3);
        request.setOriginalTransaction(new EPSOriginalTransaction());
        // A void identifies its target only by the acquirer reference and the original action: 1
        // for a payment, 2 for a refund.
        request.getOriginalTransaction().setAcquirerTransactionReference(reference);
        request.getOriginalTransaction().setAction(originalAction);
        return request;
    }

    @Test
    @Order(1)
    void initTakesHostPropertiesOverSettingsAndRefusesMissingPaymentCredentials() throws Exception {
        assertTrue(core.getId().startsWith("PayPalCore "));
        Host otherHost = new Host();
        EPSRequest unknown = new EPSRequest();
        unknown.setAction(9);
        // Action 9 is not handled, so the core shows the TXT_UNSUPPORTED_REQUEST_TYPE text. The
        // host property sets that text, and the host sees it exactly once.
        newCore(otherHost, "TXT_UNSUPPORTED_REQUEST_TYPE", "Not for PayPal").authorise(unknown);
        assertEquals(List.of("Not for PayPal"), otherHost.displayed);

        Path dynamic = DIR.resolve("paypal_dynamic.properties");
        // The file is saved and written back in finally, because later tests need the secret this
        // check removes.
        byte[] saved = Files.readAllBytes(dynamic);
        try {
            RunFolder.set(dynamic, "payment.api.client.secret", null);
            // Without the payment secret, init itself throws and no core is built.
            RuntimeException refused = assertThrows(RuntimeException.class, () -> newCore(new Host()));
            assertTrue(refused.getMessage().contains("Payment API client secret is missing"));
        } finally {
            Files.write(dynamic, saved);
        }
    }

    @Test
    @Order(2)
    void logonEnrolsTheStoreFromStoreInformationOnce() throws Exception {
        StoreInformation info = new StoreInformation();
        info.setStoreName("Main Street Store");
        info.setAddressLine1("1 Main Street");
        info.setCity("San Jose");
        info.setState("CA");
        info.setCountry("US");
        info.setPostalCode("95131");
        info.setLatitude(37.33f);
        info.setLongitude(-121.88f);
        // This logon enrols the store from the StoreInformation fields and saves a 13-character
        // payer ID.
        assertTrue(core.logon("1", "101", "op", info).isSuccessful());
        String payerId = RunFolder.load(DIR.resolve("paypal_dynamic.properties")).getProperty("retailer.id");
        assertEquals(13, payerId.length());
        assertEquals("true", RunFolder.load(DIR.resolve("paypal_dynamic.properties")).getProperty("store.enrolled"));

        // With store.enrolled true, logon still succeeds even though USA is a three-letter
        // country.
        info.setCountry("USA");
        assertTrue(core.logon("1", "101", "op", info).isSuccessful(), "an enrolled store sends nothing");
        assertTrue(core.logoff().isSuccessful());

        Path dynamic = DIR.resolve("paypal_dynamic.properties");
        // Flag and payer ID are reset, then the two-argument logon enrols again with store.id as a
        // host property. The server gives the same payer ID, and it is saved again.
        RunFolder.set(dynamic, "store.enrolled", "false");
        RunFolder.set(dynamic, "retailer.id", "");
        PayPalCore staticCore = newCore(new Host(), "store.id", "static-store");
        assertTrue(staticCore.logon("1", "op").isSuccessful());
        assertEquals(payerId, RunFolder.load(dynamic).getProperty("retailer.id"));
    }

    @Test
    @Order(3)
    void paymentIsApprovedWithItsReferencesAndWalletType() {
        EPSRequest request = payment("12.50", "79123456789");
        EPSResult result = core.authorise(request);
        assertTrue(result.isSuccessful());
        assertEquals(new BigDecimal("12.50"), result.getTender());
        assertTrue(result.getAuthorisationCode().matches("\\d{6}"));
        assertTrue(result.getAcquirerTransactionReference().startsWith("101:1:" + request.getTransactionNumber() + ":"));
        // statusOf asks the server for the state of the capture that the reference names.
        assertEquals("SUCCESS", api.statusOf(result.getAcquirerTransactionReference()));
        // The 17-character card token is what refunds in tests 7 and 8 send back.
        assertEquals(17, result.getCard().getToken().length());
        assertEquals(EPSWallet.WalletType.PAYPAL, result.getWallet().getWalletType());
        assertEquals(EPSWallet.EntryMode.SCAN, result.getWallet().getWalletAccountEntryMode());
        assertTrue(host.displayed.contains("Processing PayPal payment"));

        // Only the QR code's first two digits differ, 89 instead of 79, and the wallet type comes
        // back as VENMO.
        result = core.authorise(payment("3.00", "89123456789"));
        assertTrue(result.isSuccessful());
        assertEquals(EPSWallet.WalletType.VENMO, result.getWallet().getWalletType());
    }

    @Test
    @Order(4)
    void paymentsOverTheLimitOrWithTooLongQrCodesAreNotApproved() {
        // 1000.01 is one cent over the 1000.00 limit named in the message.
        EPSResult declined = core.authorise(payment("1000.01", "79123456789"));
        assertFalse(declined.isSuccessful());
        assertEquals("Amount exceeds the payment limit of 1000.00", declined.getOperatorMessage());

        // 79 followed by 17 ones is 19 characters. It is refused with no operator message.
        EPSResult refused = core.authorise(payment("1.00", "79" + "1".repeat(17)));
        assertFalse(refused.isSuccessful());
        assertNull(refused.getOperatorMessage());
    }

    @Test
    @Order(5)
    void aTokenThatTheApiNoLongerKnowsIsRenewedOnce() throws Exception {
        // The restarted server no longer knows the token the core holds. Success shows the core
        // gets a new token and the payment goes through.
        restartApi();
        EPSResult result = core.authorise(payment("4.00", "79123456789"));
        assertTrue(result.isSuccessful());
        assertEquals("SUCCESS", api.statusOf(result.getAcquirerTransactionReference()));
    }

    @Test
    @Order(6)
    void anAbortCancelsThePaymentInProgressOrTheNextPaymentOnly() throws Exception {
        Host abortHost = new Host();
        PayPalCore abortCore = newCore(abortHost);
        EPSRequest request = payment("6.00", "79123456789");
        // authorise runs on another thread so abort can be called while it waits. The loop checks
        // every 20 ms until the host shows the waiting text.
        CompletableFuture<EPSResult> running = CompletableFuture.supplyAsync(() -> abortCore.authorise(request));
        while (!abortHost.displayed.contains("TXT_WAITING_FOR_CUSTOMER_CONFIRMATION")) {
            Thread.sleep(20);
        }
        abortCore.abort();
        assertFalse(running.get().isSuccessful());
        // The cancelled capture is the one whose reference ends in 1.
        assertEquals("CANCELLED", api.statusOf("101:1:" + request.getTransactionNumber() + ":1"));

        // That abort was spent on the running payment, so the next one is unaffected.
        assertTrue(abortCore.authorise(payment("6.00", "79123456789")).isSuccessful());

        // An abort with no payment running is held and cancels the next payment with error code 6.
        // The payment after that succeeds.
        abortCore.abort();
        EPSResult aborted = abortCore.authorise(payment("6.00", "79123456789"));
        assertFalse(aborted.isSuccessful());
        assertEquals(6, aborted.getErrorCode());
        assertTrue(abortCore.authorise(payment("6.00", "79123456789")).isSuccessful());
    }

    @Test
    @Order(7)
    void refundsTakeTheOriginalTokenUpToWhatWasPaid() {
        // A 20.00 capture with 5.00 refunded leaves 15.00, so 15.01 is one cent too much and the
        // decline states the 15.00 left.
        String token = core.authorise(payment("20.00", "79123456789")).getCard().getToken();

        EPSResult refunded = core.authorise(refund("5.00", token));
        assertTrue(refunded.isSuccessful());
        assertEquals(new BigDecimal("5.00"), refunded.getTender());
        assertEquals("SUCCESS", api.statusOf(refunded.getAcquirerTransactionReference()));

        EPSResult tooMuch = core.authorise(refund("15.01", token));
        assertFalse(tooMuch.isSuccessful());
        assertEquals("Refund amount exceeds the 15.00 left on the capture", tooMuch.getOperatorMessage());

        assertFalse(core.authorise(refund("1.00", null)).isSuccessful());
    }

    @Test
    @Order(8)
    void voidsCancelAPaymentOrARefundByItsReference() {
        EPSResult paid = core.authorise(payment("8.00", "79123456789"));
        EPSResult refunded = core.authorise(refund("2.00", paid.getCard().getToken()));

        // The refund is voided with original action 2, then the payment with 1, and each ends
        // CANCELLED at the server.
        assertTrue(core.authorise(voidOf(refunded.getAcquirerTransactionReference(), 2)).isSuccessful());
        assertEquals("CANCELLED", api.statusOf(refunded.getAcquirerTransactionReference()));
        assertTrue(core.authorise(voidOf(paid.getAcquirerTransactionReference(), 1)).isSuccessful());
        assertEquals("CANCELLED", api.statusOf(paid.getAcquirerTransactionReference()));
        assertTrue(host.displayed.contains("Processing PayPal void"));

        // A reference the server never issued is not approved.
        assertFalse(core.authorise(voidOf("101:1:999:999", 1)).isSuccessful());
    }

    @Test
    @Order(9)
    void qualifierFiveWithoutAPayPalWalletIsReferredOnlyWhenThereAreOtherCores() {
        EPSRequest request = payment("1.00", null);
        request.setAction(5);
        request.setActionQualifier(5);
        request.setWallet(null);
        Host referringHost = new Host();
        // With NumEPSCores at 2, the core passes the request to referral and returns that result
        // unchanged.
        assertSame(referringHost.referralResult, newCore(referringHost, "NumEPSCores", "2").authorise(request));

        Host singleHost = new Host();
        // A NumEPSCores value that is not a number acts as a single core: the request is declined
        // and the unsupported text is shown once.
        assertFalse(newCore(singleHost, "NumEPSCores", "none").authorise(request).isSuccessful());
        assertEquals(List.of("This request type is not supported by PayPal"), singleHost.displayed);
    }

    @Test
    @Order(10)
    void housekeepingCallsAnswerWithoutPayPal() {
        assertTrue(core.reconciliation(1).isSuccessful());
        assertTrue(core.deviceAccess(new DeviceRequest()).isSuccessful());
        // All three capability flags are false.
        assertFalse(core.getCapCancellation() || core.getCapReversal() || core.getCapManualPAN());
        core.maintenance();
        core.posTransactionInProgress(true);
        core.posTransactionInProgress(5L);
        core.shutdown();
    }

    @Test
    @Order(11)
    void aCaptureThatTimesOutTwiceIsReversed() throws Exception {
        // Each capture takes 1500 ms at the server, but the payment read timeout is 500, so both
        // tries time out and the capture ends CANCELLED.
        restartApi("capture.delay.millis", "1500");
        try {
            EPSRequest request = payment("9.00", "79123456789");
            EPSResult result = newCore(new Host(), "payment.read.timeout", "500").authorise(request);
            assertFalse(result.isSuccessful());
            assertEquals("CANCELLED", api.statusOf("101:1:" + request.getTransactionNumber() + ":1"));
        } finally {
            // Restarted without overrides in finally so later tests get prompt answers.
            restartApi();
        }
    }

    @Test
    @Order(12)
    void aSearchThatTimesOutIsTriedAgain() throws Exception {
        // Only the first search is delayed, 1500 ms against a 700 ms read timeout. The second
        // search answers in time and the payment succeeds.
        restartApi("first.search.delay.millis", "1500");
        try {
            EPSResult result = newCore(new Host(), "other.read.timeout", "700").authorise(payment("7.00", "79123456789"));
            assertTrue(result.isSuccessful());
            assertEquals("SUCCESS", api.statusOf(result.getAcquirerTransactionReference()));
        } finally {
            restartApi();
        }
    }
}
