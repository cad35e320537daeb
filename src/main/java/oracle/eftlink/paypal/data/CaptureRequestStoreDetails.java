package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

/**
 * Represent the store details in a PayPal capture request.
 *
 */
public class CaptureRequestStoreDetails {
	@SerializedName("external_id")
	private final String externalId;
	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger
			.getEPSLogger(CaptureRequestStoreDetails.class);

	/**
	 * Create a store details instance
	 * 
	 * @param externalId
	 *            external ID
	 */
	public CaptureRequestStoreDetails(String externalId) {
		this.externalId = externalId;
	}

	/**
	 * Get external ID
	 * 
	 * @return external ID
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * Check if the instance is valid. Checks that required parameters are not
	 * null and parameters are not bigger than their max length
	 * 
	 * @return true if the instance is valid , false otherwise
	 */
	public boolean isValid() {
		return !Utils.isNullOrEmpty(externalId)
				&& externalId.length() <= 256;
	}

	/**
	 * Returns the JSON form, or an empty string if Gson throws.
	 */
	@Override
	public String toString() {
		try {
			return GSON.toJson(this);
		} catch (JsonSyntaxException ex) {
			LOG.error("Could not convert store details to JSON string");
		}
		return "";
	}
}
