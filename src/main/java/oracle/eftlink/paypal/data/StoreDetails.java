/*
 * Holds a store's profile, which Gson maps to and from JSON using the keys in the @SerializedName
 * annotations rather than the Java field names. Callers fill it through the setters or by
 * deserializing, then call isValid to check the required text fields, the fixed-choice fields and
 * the nested Address. toString renders the same JSON form. Latitude, longitude and phone number
 * are carried but never checked. StoreLocationResponse extends this class, so these fields also
 * appear in that subclass's JSON.
 */
package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

public class StoreDetails {
    /**
     * Used by isValid to log one warning per failed rule, and by toString when conversion fails.
     */
    private static final EPSLogger LOG = EPSLogger.getEPSLogger(StoreDetails.class);
    /**
     * One shared Gson instance; it serializes instance fields only, so the static LOG and GSON
     * never appear in the output.
     */
    private static final Gson GSON = new Gson();

    @SerializedName("name")
    private String storeName;

    @SerializedName("internalName")
    private String storeInternalName;

    /**
     * Primitive, so it stays 0 when the JSON omits it; isValid does not check it, and the same
     * holds for longitude.
     */
    @SerializedName("latitude")
    private float storeLatitude;

    @SerializedName("longitude")
    private float storeLongitude;

    @SerializedName("tabType")
    private String storeTabType;

    @SerializedName("availability")
    private String storeAvailability;

    @SerializedName("gratuityType")
    private String storeGratuityType;

    @SerializedName("mobility")
    private String storeMobility;

    @SerializedName("phoneNumber")
    private String storePhoneNumber;

    /**
     * Nested object under the "address" key; isValid needs it to be present and to pass its own
     * checks.
     */
    @SerializedName("address")
    private Address storeAddress;

    /**
     * Leaves every reference field null and both coordinates 0 until setters or Gson fill them.
     */
    public StoreDetails() {

    }

    public String getName() {
        return storeName;
    }

    public void setName(String argName) {
        storeName = argName;
    }

    public String getInternalName() {
        return storeInternalName;
    }

    public void setInternalName(String argInternalName) {
        storeInternalName = argInternalName;
    }

    public float getLatitude() {
        return storeLatitude;
    }

    public void setLatitude(float argLatitude) {
        storeLatitude = argLatitude;
    }

    public float getLongitude() {
        return storeLongitude;
    }

    public void setLongitude(float argLongitude) {
        storeLongitude = argLongitude;
    }

    public String getTabType() {
        return storeTabType;
    }

    public void setTabType(String argTabType) {
        storeTabType = argTabType;
    }

    public String getAvailability() {
        return storeAvailability;
    }

    public void setAvailability(String argAvailability) {
        storeAvailability = argAvailability;
    }

    public String getGratuityType() {
        return storeGratuityType;
    }

    public void setGratuityType(String argGratuityType) {
        storeGratuityType = argGratuityType;
    }

    public String getMobility() {
        return storeMobility;
    }

    public void setMobility(String argMobility) {
        storeMobility = argMobility;
    }

    /**
     * Runs every rule instead of stopping at the first failure, so each problem gets its own
     * warning, and the result is false if any rule fails. Name and internal name must be 1 to 64
     * characters, so a 65-character name fails. The choice fields use case-sensitive equals, so
     * "open" passes and "Open" fails.
     */
    public boolean isValid() {
        boolean result = true;

        if (Utils.isNullOrEmpty(storeName) || storeName.length() > 64) {
            result = false;
            LOG.warn("Store name is invalid, length must be 1 to 64 characters");
        }

        if (Utils.isNullOrEmpty(storeInternalName) || storeInternalName.length() > 64) {
            result = false;
            LOG.warn("Store ID is invalid, length must be 1 to 64 characters");
        }

        if (storeAvailability == null || !("open".equals(storeAvailability) || "closed".equals(storeAvailability))) {
            result = false;
            LOG.warn("Availability '" + storeAvailability + "' is invalid, valid values are 'open' or 'closed'");
        }

        if (storeTabType == null || !("standard".equals(storeTabType) || "none".equals(storeTabType))) {
            result = false;
            LOG.warn("Tab type '" + storeTabType + "' is invalid, valid values are 'standard' or 'none'");
        }

        if (storeMobility == null || !("mobile".equals(storeMobility) || "fixed".equals(storeMobility))) {
            result = false;
            LOG.warn("Mobility '" + storeMobility + "' is invalid, valid values are 'mobile' or 'fixed'");
        }

        if (storeGratuityType == null || !("standard".equals(storeGratuityType) || "none".equals(storeGratuityType))) {
            result = false;
            LOG.warn("Gratuity type '" + storeGratuityType + "' is invalid, valid values are 'standard' or 'none'");
        }

        // The field-by-field address rules run only when an address exists and its own isValid
        // returns true; otherwise one warning covers the whole address.
        if (storeAddress == null || !storeAddress.isValid()) {
            result = false;
            LOG.warn("Address is required or is not valid");
        } else {
            // Length limits come from Address constants, so changing them there changes what this
            // method accepts.
            if (Utils.isNullOrEmpty(storeAddress.getAddressLine1()) || storeAddress.getAddressLine1().length() > Address.ADDRESS_LINE1_MAX_LENGTH) {
                result = false;
                LOG.warn("Address line 1 '" + storeAddress.getAddressLine1() + "' is invalid");
            }

            if (Utils.isNullOrEmpty(storeAddress.getCity()) || storeAddress.getCity().length() > Address.CITY_MAX_LENGTH) {
                result = false;
                LOG.warn("City address '" + storeAddress.getCity() + "' is invalid");
            }

            if (Utils.isNullOrEmpty(storeAddress.getState()) || storeAddress.getState().length() > Address.STATE_MAX_LENGTH) {
                result = false;
                LOG.warn("State address '" + storeAddress.getState() + "' is invalid");
            }

            // Country must be exactly two characters: "US" passes, while "U" and "USA" fail.
            if (Utils.isNullOrEmpty(storeAddress.getCountry()) || storeAddress.getCountry().length() != 2) {
                result = false;
                LOG.warn("Country '" + storeAddress.getCountry() + "' is invalid");
            }

            if (Utils.isNullOrEmpty(storeAddress.getPostalCode()) || storeAddress.getPostalCode().length() > Address.POSTAL_CODE_MAX_LENGTH) {
                result = false;
                LOG.warn("Postal code '" + storeAddress.getPostalCode() + "' is invalid");
            }
        }

        return result;
    }

    public Address getAddress() {
        return storeAddress;
    }

    public void setAddress(Address argAddress) {
        storeAddress = argAddress;
    }

    public String getPhoneNumber() {
        return storePhoneNumber;
    }

    public void setPhoneNumber(String argPhoneNumber) {
        storePhoneNumber = argPhoneNumber;
    }

    /**
     * GSON serializes the runtime object, so a subclass instance would include its own fields too.
     * On JsonSyntaxException it logs and returns an empty string instead of throwing.
     */
    @Override
    public String toString() {
        try {
            return GSON.toJson(this);
        } catch (JsonSyntaxException ex) {
            LOG.error("Could not convert store details object to JSON string");
        }

        return "";
    }


}
