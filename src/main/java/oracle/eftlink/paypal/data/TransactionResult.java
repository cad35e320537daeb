/*
 * Holds the outcome Gson reads from a transaction response: reference ID, status, transaction ID,
 * approved amount and approval code, each under its snake_case key. No constructor is declared, so
 * Gson uses the implicit no-arg one. Keys missing from the JSON leave their fields null.
 */
package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

public class TransactionResult {

    @SerializedName("reference_id")
    private String referenceId;

    @SerializedName("status")
    private String resultStatus;

    @SerializedName("transaction_id")
    private String transactionId;

    /**
     * An Amount object rather than a plain number; it stays null when the response has no
     * amount_approved key.
     */
    @SerializedName("amount_approved")
    private Amount amountApproved;

    @SerializedName("approval_code")
    private String approvalCode;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getStatus() {
        return resultStatus;
    }

    public void setStatus(String argStatus) {
        resultStatus = argStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Amount getAmountApproved() {
        return amountApproved;
    }

    public void setAmountApproved(Amount amountApproved) {
        this.amountApproved = amountApproved;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

}
