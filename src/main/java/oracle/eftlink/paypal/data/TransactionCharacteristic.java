/*
 * Wraps the single "stored_value_purchase" value, kept as a String rather than a boolean.
 * TransactionRequest sends it under "transaction_characteristics".
 */
package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

public class TransactionCharacteristic {
    @SerializedName("stored_value_purchase")
    private String storedValuePurchase;

    public TransactionCharacteristic() { }

    public String getStoredValuePurchase() {
        return storedValuePurchase;
    }

    public void setStoredValuePurchase(String storedValuePurchase) {
        this.storedValuePurchase = storedValuePurchase;
    }
}
