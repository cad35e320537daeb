package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

/**
 * Receipt information of a capture request
 *
 */
public class ReceiptInfo {
	@SerializedName("retailer_transaction_id")
	private String retailerTransactionId;

	/**
	 * @param retailerTransactionId
	 *            the retailer's transaction ID printed on the receipt
	 */
	public void setRetailerTransactionId(String retailerTransactionId) {
		this.retailerTransactionId = retailerTransactionId;
	}
}
