package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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

/**
 * Stand-in for the point-of-sale payment host (it can't be had here): a console program that
 * loads the core named in its settings, as the host does, and hands it the POS commands read
 * from standard input, one a line, printing every result it gets back. Its settings (default
 * host.properties) are also the host properties given to the core's init.
 */
public final class HostStandIn implements EPSHost {
    private final EPSProperties settings;

    private HostStandIn(EPSProperties settings) {
        this.settings = settings;
    }

    public static void main(String[] args) throws Exception {
        EPSProperties settings = new EPSProperties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "host.properties")) {
            settings.load(in);
        }
        HostStandIn host = new HostStandIn(settings);
        EPSCore_1_5 core = (EPSCore_1_5) Class.forName(settings.getProperty("core.class",
            "oracle.eftlink.paypal.PayPalCore")).getDeclaredConstructor().newInstance();
        core.init(host, new String[0], settings);
        System.out.println("Core: " + core.getId());
        host.run(core, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private void run(EPSCore_1_5 core, BufferedReader in) throws IOException, InterruptedException {
        Thread authorising = null;
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "logon":
                    print(words.length > 1 ? core.logon("1", words[1], "operator", storeInformation())
                        : core.logon("1", "operator"));
                    break;
                case "logoff":
                    print(core.logoff());
                    break;
                case "authorise":
                    EPSRequest request = request(words);
                    authorising = new Thread(() -> print(core.authorise(request)), "authorise");
                    authorising.start();
                    break;
                case "abort":
                    core.abort();
                    System.out.println("Abort sent");
                    break;
                case "reconcile":
                    print(core.reconciliation(words.length > 1 ? Integer.parseInt(words[1]) : 0));
                    break;
                case "maintenance":
                    core.maintenance();
                    System.out.println("Maintenance done");
                    break;
                case "shutdown":
                    if (authorising != null) {
                        authorising.join();
                    }
                    core.shutdown();
                    System.out.println("Shut down");
                    return;
                case "":
                    break;
                default:
                    System.out.println("Commands: logon [STOREID], logoff, authorise key=value..., abort,"
                        + " reconcile, maintenance, shutdown");
            }
        }
        if (authorising != null) {
            authorising.join();
        }
    }

    /** Fills a request from key=value words. */
    private static EPSRequest request(String[] words) {
        Map<String, String> values = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            values.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        EPSRequest request = new EPSRequest();
        request.setAction(Integer.parseInt(values.getOrDefault("action", "1")));
        request.setActionQualifier(Integer.parseInt(values.getOrDefault("qualifier", "0")));
        request.setValue(values.containsKey("value") ? new BigDecimal(values.get("value")) : null);
        request.setCurrency(values.get("currency"));
        request.setTransactionNumber(Long.parseLong(values.getOrDefault("transaction", "0")));
        request.setStoreID(values.get("store"));
        if (values.containsKey("wallet")) {
            EPSWallet wallet = new EPSWallet();
            wallet.setWalletType(EPSWallet.WalletType.PAYPAL);
            wallet.setWalletAccountId(values.get("wallet"));
            request.setWallet(wallet);
        }
        if (values.containsKey("token")) {
            EPSCard card = new EPSCard();
            card.setToken(values.get("token"));
            request.setCard(card);
        }
        if (values.containsKey("reference")) {
            EPSOriginalTransaction original = new EPSOriginalTransaction();
            original.setAcquirerTransactionReference(values.get("reference"));
            original.setAction(Integer.parseInt(values.getOrDefault("original", "1")));
            request.setOriginalTransaction(original);
        }
        return request;
    }

    /** The POS store information from the settings (pos.store.*), or null when they give none. */
    private StoreInformation storeInformation() {
        if (settings.getProperty("pos.store.name") == null) {
            return null;
        }
        StoreInformation info = new StoreInformation();
        info.setStoreName(settings.getProperty("pos.store.name"));
        info.setAddressLine1(settings.getProperty("pos.store.address.line1"));
        info.setAddressLine2(settings.getProperty("pos.store.address.line2"));
        info.setCity(settings.getProperty("pos.store.address.city"));
        info.setState(settings.getProperty("pos.store.address.state"));
        info.setCountry(settings.getProperty("pos.store.address.country"));
        info.setPostalCode(settings.getProperty("pos.store.address.postalCode"));
        info.setPhoneNumber(settings.getProperty("pos.store.phone"));
        info.setLatitude(Float.parseFloat(settings.getProperty("pos.store.latitude", "0")));
        info.setLongitude(Float.parseFloat(settings.getProperty("pos.store.longitude", "0")));
        return info;
    }

    private static synchronized void print(EPSResult result) {
        StringBuilder text = new StringBuilder("Result: successful=").append(result.isSuccessful())
            .append(" errorCode=").append(result.getErrorCode())
            .append(" operatorMessage=").append(result.getOperatorMessage())
            .append(" tender=").append(result.getTender())
            .append(" authorisationCode=").append(result.getAuthorisationCode())
            .append(" acquirerReference=").append(result.getAcquirerTransactionReference())
            .append(" cardToken=").append(result.getCard() == null ? null : result.getCard().getToken());
        if (result.getWallet() != null) {
            text.append(" walletType=").append(result.getWallet().getWalletType())
                .append(" walletName=").append(result.getWallet().getName())
                .append(" walletEntryMode=").append(result.getWallet().getWalletAccountEntryMode());
        }
        System.out.println(text);
    }

    @Override
    public void display(String text, boolean persistent) {
        System.out.println("Display: " + text);
    }

    @Override
    public EPSSession getSession() {
        return new EPSSession(settings.getProperty("workstation.id", "1"));
    }

    @Override
    public EPSResult referral(EPSRequest request, EPSCore_1_5 core) {
        System.out.println("Referred: action " + request.getAction() + " was handed to the host's other cores;"
            + " there are none here");
        return new EPSResult(false);
    }
}
