package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;

/**
 * Represents the invoice of a transaction. Its external ID is the POS invoice ID, which is also
 * sent as the PayPal-Request-Id of the capture.
 *
 */
public class Invoice {
	@SerializedName("external_id")
	private final String externalId;

	/**
	 * Create an invoice
	 * 
	 * @param externalId
	 *            the invoice ID
	 */
	public Invoice(String externalId) {
		this.externalId = externalId;
	}

	/**
	 * @return the external ID
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * Check if the instance is valid
	 * 
	 * @return true if the external ID has 1 to 256 characters
	 */
	public boolean isValid() {
		return !Utils.isNullOrEmpty(externalId) && externalId.length() <= 256;
	}
}
