package manito.eft.interfaces;

/**
 * Stand-in for the host's record of the transaction that a void refers to.
 */
public class EPSOriginalTransaction {
    private String acquirerTransactionReference;
    private int action;

    public String getAcquirerTransactionReference() { return acquirerTransactionReference; }
    public void setAcquirerTransactionReference(String reference) { this.acquirerTransactionReference = reference; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
}
