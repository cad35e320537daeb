package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the details list of a PayPal error response.
 */
public class ErrorDetails {
	@SerializedName("description")
	private String description;

	/**
	 * Get the description of this error
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
}
