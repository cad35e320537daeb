/*
 * Holds a postal address as six immutable strings that Gson writes under the keys given by
 * @SerializedName, such as "line1" and "postalCode". The constructor is the only place the fields
 * are set. isValid checks five of the fields against the static length limits, and toString turns
 * the object into JSON through one shared Gson instance.
 */
package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.log.EPSLogger;

/**
 * Represent PayPal address JSON object. 
 *
 */
public class Address {
	@SerializedName("line1")
	private final String addressLine1;
	@SerializedName("line2")
    private final String addressLine2;
	@SerializedName("city")
	private final String cityAddress;
	@SerializedName("state")
	private final String stateAddress;
	@SerializedName("country")
	private final String countryAddress;
	@SerializedName("postalCode")
	private final String postalCodeAddress;

	/**
	 * Limits are compared with String.length, so a value exactly at the limit passes: a
	 * 2-character country passes and a 3-character one fails.
	 */
	public static int ADDRESS_LINE1_MAX_LENGTH = 300;
	public static int CITY_MAX_LENGTH = 120;
	public static int STATE_MAX_LENGTH = 120;
	public static int COUNTRY_MAX_LENGTH = 2; // ISO-3166 alpha-2 country code
	public static int POSTAL_CODE_MAX_LENGTH = 60;

	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger
			.getEPSLogger(Address.class);

	/**
	 * Create an address object used for PayPal
	 * @param addressLine1 
	 * @param addressLine2 
	 * @param city 
	 * @param state
	 * @param country 
	 * @param postalCode 
	 */
	public Address(String addressLine1, String addressLine2, String city, String state,
			String country, String postalCode) {
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.cityAddress = city;
		this.stateAddress = state;
		this.countryAddress = country;
		this.postalCodeAddress = postalCode;
	}

	/**
	 * Get address line 1
	 * 
	 * @return address line 1
	 */
	public String getAddressLine1() {
		return addressLine1;
	}

	/**
	 * Get city
	 * 
	 * @return city
	 */
	public String getCity() {
		return cityAddress;
	}

	/**
	 * Get state
	 * 
	 * @return state
	 */
	public String getState() {
		return stateAddress;
	}

	/**
	 * Get country
	 * 
	 * @return country
	 */
	public String getCountry() {
		return countryAddress;
	}

	/**
	 * Get postal code
	 * 
	 * @return postal code
	 */
	public String getPostalCode() {
		return postalCodeAddress;
	}

	/**
	 * Every check runs and can only clear the flag, so one bad field is enough to fail; for
	 * example, an empty city returns false even when the other fields are fine. addressLine2 is
	 * never checked and may be null or empty.
	 */
	public boolean isValid() {
		boolean result = true;
		if (this.addressLine1 == null
				|| this.addressLine1.isEmpty()
				|| this.addressLine1.length() > ADDRESS_LINE1_MAX_LENGTH) {
			result = false;
		}

		if (this.cityAddress == null || this.cityAddress.isEmpty()
				|| this.cityAddress.length() > CITY_MAX_LENGTH) {
			result = false;
		}

		if (this.stateAddress == null || this.stateAddress.isEmpty()
				|| this.stateAddress.length() > STATE_MAX_LENGTH) {
			result = false;
		}

		if (this.countryAddress == null || this.countryAddress.isEmpty()
				|| this.countryAddress.length() > COUNTRY_MAX_LENGTH) {
			result = false;
		}

		if (this.postalCodeAddress == null || this.postalCodeAddress.isEmpty()
				|| this.postalCodeAddress.length() > POSTAL_CODE_MAX_LENGTH) {
			result = false;
		}

		return result;
	}

	@Override
	public String toString() {
		// Gson skips static fields, so only the six address strings are written, and by default
		// null fields are left out of the output.
		try {
			return GSON.toJson(this);
		} catch (JsonSyntaxException ex) {
			LOG.error("Could not convert address object to JSON string");
		}
		// Reached only when Gson throws JsonSyntaxException, after the error is logged; callers
		// then get an empty string instead of JSON.
		return "";
	}

	public String getAddressLine2() {
		return addressLine2;
	}
}
