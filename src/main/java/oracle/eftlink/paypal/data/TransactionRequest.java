/*
 * Describes a payment request for Gson to write as JSON with snake_case keys. It carries the
 * amount, invoice, item list, the partial tender and partial approval flags, one other tender, and
 * optional stored-value characteristics with their own amount. It only holds values: callers set
 * what they need. With a default Gson, null object fields are left out of the output, while the
 * two booleans are always written.
 */
package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionRequest {
    /**
     * Primitive booleans default to false, so an unset flag is sent as false rather than omitted;
     * the same holds for partialApprovalSupported.
     */
    @SerializedName("partial_tender")
    private boolean partialTender;

    @SerializedName("partial_approval_supported")
    private boolean partialApprovalSupported;

    /**
     * A single Tender object, not a list, even under the "other_tenders" key.
     */
    @SerializedName("other_tenders")
    private Tender otherTenders;

    @SerializedName("amount")
    private Amount requestAmount;

    @SerializedName("invoice")
    private Invoice requestInvoice;

    /**
     * Written as a JSON array in list order; an empty list becomes [], while a null list is
     * omitted by a default Gson.
     */
    @SerializedName("items")
    private List<Item> requestItems;

    @SerializedName("transaction_characteristics")
    private TransactionCharacteristic transactionCharacteristics;

    /**
     * A separate top-level key, not nested inside the transaction_characteristics object.
     */
    @SerializedName("transaction_characteristics_stored_value_amount")
    private Amount transactionCharacteristicsStoredValueAmount;

    public TransactionRequest() {

    }

    public boolean isPartialTender() {
        return partialTender;
    }

    public void setPartialTender(boolean argPartialTender) {
        partialTender = argPartialTender;
    }

    public boolean isPartialApprovalSupported() { return partialApprovalSupported; }

    public void setPartialApprovalSupported(boolean partialApprovalSupported) { this.partialApprovalSupported = partialApprovalSupported; }

    public Tender getOtherTenders() {
        return otherTenders;
    }

    public void setOtherTenders(Tender other_tenders) {
        this.otherTenders = other_tenders;
    }

    public Amount getAmount() {
        return requestAmount;
    }

    public void setAmount(Amount argAmount) {
        requestAmount = argAmount;
    }

    public Invoice getInvoice() {
        return requestInvoice;
    }

    public void setInvoice(Invoice argInvoice) {
        requestInvoice = argInvoice;
    }

    public List<Item> getItems() {
        return requestItems;
    }

    public void setItems(List<Item> argItems) {
        requestItems = argItems;
    }

    public TransactionCharacteristic getTransactionCharacteristics() { return transactionCharacteristics; }

    public void setTransactionCharacteristics(TransactionCharacteristic transactionCharacteristics) { this.transactionCharacteristics = transactionCharacteristics; }

    public Amount getTransactionCharacteristicsStoredValueAmount() { return transactionCharacteristicsStoredValueAmount; }

    public void setTransactionCharacteristicsStoredValueAmount(Amount transactionCharacteristicsStoredValueAmount) { this.transactionCharacteristicsStoredValueAmount = transactionCharacteristicsStoredValueAmount; }
}
