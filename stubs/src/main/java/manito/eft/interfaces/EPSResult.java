/*
 * Holds a core's reply in mutable fields; only the success flag is set at construction, and every
 * other field stays zero or null until its setter runs.
 */
package manito.eft.interfaces;

import java.math.BigDecimal;

/**
 * Stand-in for the result that a core hands back to the host: a plain value class.
 */
public class EPSResult {
    private boolean successful;
    private int errorCode;
    private String operatorMessage;
    private BigDecimal tender;
    private String authorisationCode;
    private String acquirerTransactionReference;
    private EPSCard card;
    private EPSWallet wallet;

    public EPSResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() { return successful; }
    public void setSuccessful(boolean successful) { this.successful = successful; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getOperatorMessage() { return operatorMessage; }
    public void setOperatorMessage(String operatorMessage) { this.operatorMessage = operatorMessage; }
    public BigDecimal getTender() { return tender; }
    public void setTender(BigDecimal tender) { this.tender = tender; }
    public String getAuthorisationCode() { return authorisationCode; }
    public void setAuthorisationCode(String authorisationCode) { this.authorisationCode = authorisationCode; }
    public String getAcquirerTransactionReference() { return acquirerTransactionReference; }
    public void setAcquirerTransactionReference(String reference) { this.acquirerTransactionReference = reference; }
    public EPSCard getCard() { return card; }
    public void setCard(EPSCard card) { this.card = card; }
    public EPSWallet getWallet() { return wallet; }
    public void setWallet(EPSWallet wallet) { this.wallet = wallet; }
}
