package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import oracle.eftlink.paypal.PayPalUtils;

/**
 * Amount that represents the amount of money of a payer transaction in a
 * specified currency.
 * 
 */
public class Amount {
	@SerializedName("currency_code")
	private String currencyCode;
	/**
	 * The amount is kept as a string under the JSON key "value". CaptureRequest fills it with the
	 * request value's toString().
	 */
	@SerializedName("value")
	private String amount;

	/**
	 * Get currency code, ISO-4217 currency code
	 * 
	 * @return currency currency code, ISO-4217
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Set currency code for amount, ISO-4217 currency code
	 * 
	 * @param argCurrencyCode
	 *            currency code
	 */
	public void setCurrencyCode(String argCurrencyCode) {
		this.currencyCode = argCurrencyCode;
	}

	/**
	 * Get transaction amount
	 * 
	 * @return amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * Set amount
	 * 
	 * @param argAmount
	 *            amount
	 */
	public void setAmount(String argAmount) {
		this.amount = argAmount;
	}

	/**
	 * Check if the instance is valid
	 * 
	 * @return true if the instance has a valid currency, false otherwise
	 */
	public boolean isValid() {
		return PayPalUtils.isValidCurrencyCode(currencyCode);
	}
}
