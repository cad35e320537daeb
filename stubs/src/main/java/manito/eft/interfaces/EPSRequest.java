/*
 * Holds a payment request's fields in mutable properties with no checks; unset fields stay at Java
 * defaults, zero for the numbers and null for the objects.
 */
package manito.eft.interfaces;

import java.math.BigDecimal;

/**
 * Stand-in for the host's payment request: a plain value class filled by the host.
 */
public class EPSRequest {
    private int action;
    private int actionQualifier;
    private BigDecimal value;
    private String currency;
    private long transactionNumber;
    private String storeID;
    private EPSWallet wallet;
    private EPSCard card;
    private EPSOriginalTransaction originalTransaction;

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public int getActionQualifier() { return actionQualifier; }
    public void setActionQualifier(int actionQualifier) { this.actionQualifier = actionQualifier; }
    public BigDecimal getValue() { return value; }
    public void setValue(BigDecimal value) { this.value = value; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public long getTransactionNumber() { return transactionNumber; }
    public void setTransactionNumber(long transactionNumber) { this.transactionNumber = transactionNumber; }
    public String getStoreID() { return storeID; }
    public void setStoreID(String storeID) { this.storeID = storeID; }
    public EPSWallet getWallet() { return wallet; }
    public void setWallet(EPSWallet wallet) { this.wallet = wallet; }
    public EPSCard getCard() { return card; }
    public void setCard(EPSCard card) { this.card = card; }
    public EPSOriginalTransaction getOriginalTransaction() { return originalTransaction; }
    public void setOriginalTransaction(EPSOriginalTransaction originalTransaction) { this.originalTransaction = originalTransaction; }
}
