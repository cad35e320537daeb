/*
 * Carries the store record returned for a store location call. It holds everything in
 * StoreDetails, plus the id, payer ID, create and update dates, status and correlation ID, and the
 * errorCode, message, developerMessage and errorType keys that describe a failed call. Gson reads
 * the fields of both classes from one JSON object. Its isValid replaces the parent's checks rather
 * than adding to them, and toString produces its own JSON.
 */
package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

public class StoreLocationResponse extends StoreDetails {
    /**
     * The parent's GSON and LOG are private, so this class declares its own.
     */
    private static final Gson GSON = new Gson();
    private static final EPSLogger LOG = EPSLogger.getEPSLogger(StoreLocationResponse.class);

    /**
     * These JSON keys must stay distinct from the parent's; Gson rejects a class hierarchy where
     * two fields share a serialized name.
     */
    @SerializedName("id")
    private String storeLocationResponseId;

    @SerializedName("tabExtensionType")
    private String storeTabExtensionType;

    @SerializedName("payerId")
    private String storePayerId;

    @SerializedName("createDate")
    private String storeCreateDate;

    @SerializedName("updateDate")
    private String storeUpdateDate;

    @SerializedName("status")
    private String storeStatus;

    @SerializedName("correlationId")
    private String storeLocationResponseCorrelationId;

    /**
     * Error details come from the same JSON body as the store fields, under the keys errorCode,
     * message, developerMessage and errorType.
     */
    @SerializedName("errorCode")
    private String error;

    @SerializedName("message")
    private String errorMessage;

    @SerializedName("developerMessage")
    private String errorDeveloperMessage;

    @SerializedName("errorType")
    private String storeLocationResponseErrorType;

    public StoreLocationResponse() {

    }


    public String getId() {
        return storeLocationResponseId;
    }

    public void setId(String argId) {
        storeLocationResponseId = argId;
    }

    public String getTabExtensionType() {
        return storeTabExtensionType;
    }

    public void setTabExtensionType(String argTabExtensionType) {
        storeTabExtensionType = argTabExtensionType;
    }

    public String getPayerId() {
        return storePayerId;
    }

    public void setPayerId(String argPayerId) {
        storePayerId = argPayerId;
    }

    public String getCreateDate() {
        return storeCreateDate;
    }

    public void setCreateDate(String argCreateDate) {
        storeCreateDate = argCreateDate;
    }

    public String getUpdateDate() {
        return storeUpdateDate;
    }

    public void setUpdateDate(String argUpdateDate) {
        storeUpdateDate = argUpdateDate;
    }

    public String getStatus() {
        return storeStatus;
    }

    public void setStatus(String argStatus) {
        storeStatus = argStatus;
    }

    public String getCorrelationId() {
        return storeLocationResponseCorrelationId;
    }

    public void setCorrelationId(String argCorrelationId) {
        storeLocationResponseCorrelationId = argCorrelationId;
    }

    /**
     * Checks only the payer ID, which must be 1 to 13 characters, so a 14-character value fails.
     * It does not call super.isValid, so name, choice fields and address go unchecked for this
     * type, and a failure logs nothing.
     */
    @Override
    public boolean isValid() {
        boolean isValid = true;
        if (Utils.isNullOrEmpty(storePayerId) || storePayerId.length() > 13) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * GSON.toJson(this) writes both this class's fields and the inherited ones. On
     * JsonSyntaxException it logs this class's message and returns an empty string.
     */
    @Override
    public String toString() {
        try {
            return GSON.toJson(this);
        } catch (JsonSyntaxException ex) {
            LOG.error("Could not convert store location response object to JSON string");
        }

        return "";
    }

    public String getErrorCode() {
        return error;
    }

    public void setErrorCode(String errorCode) {
        this.error = errorCode;
    }

    public String getMessage() {
        return errorMessage;
    }

    public void setMessage(String message) {
        this.errorMessage = message;
    }

    public String getDeveloperMessage() {
        return errorDeveloperMessage;
    }

    public void setDeveloperMessage(String developerMessage) {
        this.errorDeveloperMessage = developerMessage;
    }

    public String getErrorType() {
        return storeLocationResponseErrorType;
    }

    public void setErrorType(String errorType) {
        this.storeLocationResponseErrorType = errorType;
    }

}
