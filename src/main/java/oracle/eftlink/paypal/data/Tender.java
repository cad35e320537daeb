/*
 * Pairs a tender name with its Amount under the JSON keys "name" and "amount". TransactionRequest
 * sends one of these under "other_tenders".
 */
package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

public class Tender {
    @SerializedName("name")
    private String tenderName;

    @SerializedName("amount")
    private Amount tenderAmount;

    public Tender() {

    }

    public String getName() {
        return tenderName;
    }

    public void setName(String argName) {
        tenderName = argName;
    }

    public Amount getAmount() {
        return tenderAmount;
    }

    public void setAmount(Amount argAmount) {
        tenderAmount = argAmount;
    }

}
