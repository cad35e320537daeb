package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the payer of a payment transaction
 *
 */
public class PayerInfo {
	@SerializedName("account_id")
	private String accountId;
	@SerializedName("email_address")
	private String emailAddress;
	@SerializedName("purchase_order_required")
	private boolean purchaseOrderRequired;

	/**
	 * @return the payer account ID
	 */
	public String getAccountId() {
		return accountId;
	}

	/**
	 * @param accountId
	 *            the payer account ID to set
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * @return the payer email address
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress
	 *            the payer email address to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return true if the payer requires a purchase order
	 */
	public boolean isPurchaseOrderRequired() {
		return purchaseOrderRequired;
	}

	/**
	 * @param purchaseOrderRequired
	 *            the purchase order flag to set
	 */
	public void setPurchaseOrderRequired(boolean purchaseOrderRequired) {
		this.purchaseOrderRequired = purchaseOrderRequired;
	}
}
