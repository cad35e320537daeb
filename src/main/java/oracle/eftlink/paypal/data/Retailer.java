package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;

/**
 * Represents the retailer (payee) of a transaction by its PayPal account ID
 *
 */
public class Retailer {
	@SerializedName("account_id")
	private final String accountId;

	/**
	 * Create a retailer
	 * 
	 * @param accountId
	 *            the PayPal payer ID saved as retailer.id at enrolment
	 */
	public Retailer(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * @return the account ID
	 */
	public String getAccountId() {
		return accountId;
	}

	/**
	 * Check if the instance is valid
	 * 
	 * @return true if the account ID has 1 to 13 characters, as a payer ID has
	 */
	public boolean isValid() {
		return !Utils.isNullOrEmpty(accountId) && accountId.length() <= 13;
	}
}
