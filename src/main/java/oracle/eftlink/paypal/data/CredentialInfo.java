package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

/**
 * Represents payee (retailer) and customer information to be used when issuing
 * credentials for a session. The information identifies the seller and the
 * buyer information.
 * 
 */
public class CredentialInfo {
	/**
	 * Serialized as "retailer" and "customer". CaptureRequest fills them from retailer.id and the
	 * scanned QR code. Nothing is validated here, and a null part is omitted by Gson.
	 */
	@SerializedName("retailer")
	private Retailer retailerCredInfo;
	@SerializedName("customer")
	private Customer customerCredInfo;

	/**
	 * Get the customer info
	 * 
	 * @return the customer the customer
	 */
	public Customer getCustomer() {
		return customerCredInfo;
	}

	/**
	 * Set customer
	 * 
	 * @param argCustomer
	 *            customer
	 */
	public void setCustomer(Customer argCustomer) {
		this.customerCredInfo = argCustomer;
	}

	/**
	 * Get retailer info
	 * 
	 * @return retailer the retailer object
	 */
	public Retailer getRetailer() {
		return retailerCredInfo;
	}

	/**
	 * Set retailer for this instance
	 * 
	 * @param argRetailer
	 *            retailer object
	 */
	public void setRetailer(Retailer argRetailer) {
		this.retailerCredInfo = argRetailer;
	}

}
