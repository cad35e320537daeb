package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;

/**
 * Represents business details associated to a payment transaction
 *
 */
public class BusinessDetails {
	@SerializedName("merchant_category_code")
	private final String merchantCategoryCode;
	@SerializedName("account_id")
	private String accountId;
	@SerializedName("email_address")
    private String emailAddress;

	/**
	 * Create an instance
	 * 
	 * @param merchantCategorCode
	 *            merchant category code
	 */
	public BusinessDetails(String merchantCategorCode) {
		// The merchant category code is fixed at construction. Account ID and email can be set
		// later and play no part in isValid.
		this.merchantCategoryCode = merchantCategorCode;
	}

	/**
	 * Get the 4-digit MCC used to classify the business.
	 * 
	 * @return the merchantCategoryCode
	 */
	public String getMerchantCategoryCode() {
		return merchantCategoryCode;
	}

	/**
	 * Get merchant account ID
	 * 
	 * @return the accountId
	 */
	public String getAccountId() {
		return accountId;
	}

	/**
	 * Set the merchant account ID
	 * 
	 * @param accountId
	 *            the accountId to set
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Check if this instance is valid
	 * 
	 * @return true if this instance is valid, false otherwise
	 */
	public boolean isValid() {
		return !Utils.isNullOrEmpty(merchantCategoryCode)
				&& merchantCategoryCode.length() <= 4;
	}

	/**
	 * Get Email Address
	 * 
	 * @return the Email Address in use
	 */
	public String getEmail_address() {
		return emailAddress;
	}

	/**
	 * @param email_address
	 *            the Email Address to set
	 */
	public void setEmail_address(String email_address) {
		this.emailAddress = email_address;
	}

}
