package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;

/**
 * Represents the point of sale (retailer and store) of a capture request
 *
 */
public class PointOfSaleDetails {
	@SerializedName("retailer_id")
	private String retailerId;
	@SerializedName("store_details")
	private CaptureRequestStoreDetails storeDetails;

	/**
	 * @param retailerId
	 *            the retailer (payer) ID to set
	 */
	public void setRetailerId(String retailerId) {
		this.retailerId = retailerId;
	}

	/**
	 * @param storeDetails
	 *            the store details to set
	 */
	public void setStoreDetails(CaptureRequestStoreDetails storeDetails) {
		this.storeDetails = storeDetails;
	}

	/**
	 * Check if the instance is valid
	 * 
	 * @return true if the retailer ID is present and the store details are valid
	 */
	public boolean isValid() {
		return !Utils.isNullOrEmpty(retailerId) && storeDetails != null
				&& storeDetails.isValid();
	}
}
