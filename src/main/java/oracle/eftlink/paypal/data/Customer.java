package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the customer of a capture by the QR code scanned from the customer's wallet
 *
 */
public class Customer {
	@SerializedName("qr_code")
	private String qrCode;

	/**
	 * @param qrCode
	 *            the scanned QR code to set
	 */
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
}
