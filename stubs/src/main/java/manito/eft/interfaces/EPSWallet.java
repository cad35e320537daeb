package manito.eft.interfaces;

/**
 * Stand-in for the host's wallet: the scanned account (a QR code) and its kind.
 */
public class EPSWallet {

    public enum WalletType { PAYPAL, VENMO }

    public enum EntryMode { SCAN }

    private String walletAccountId;
    private WalletType walletType;
    private WalletType name;
    private EntryMode walletAccountEntryMode;

    public String getWalletAccountId() { return walletAccountId; }
    public void setWalletAccountId(String walletAccountId) { this.walletAccountId = walletAccountId; }
    public WalletType getWalletType() { return walletType; }
    public void setWalletType(WalletType walletType) { this.walletType = walletType; }
    public WalletType getName() { return name; }
    public void setName(WalletType name) { this.name = name; }
    public EntryMode getWalletAccountEntryMode() { return walletAccountEntryMode; }
    public void setWalletAccountEntryMode(EntryMode mode) { this.walletAccountEntryMode = mode; }
}
