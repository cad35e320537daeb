package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

/**
 * Represent PayPal Cancel request JSON object
 *
 */
public class CancelRequest {
	/**
	 * Despite the field name, this holds the idempotency key of the request being cancelled.
	 */
	@SerializedName("original_request_idempotency_key")
    private final String originalRequestStan;
	@SerializedName("original_request_operation_type")
    private final String originalRequestType;
	
	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger.getEPSLogger(CancelRequest.class);

	/**
	 * Create a instance of cancel request object
	 * @param originalRequestIdempotencyKey original request ID, must be unique for the request
	 * @param originalRequestOperationType original request type, CAPTURE or REFUND
	 */
	public CancelRequest(String originalRequestIdempotencyKey, String originalRequestOperationType) {
        this.originalRequestStan = originalRequestIdempotencyKey;
        this.originalRequestType = originalRequestOperationType;
    }

	/**
	 * Get the original request stan (idempotency key), unique for the request
	 * 
	 * @return the originalRequestIdempotencyKey
	 */
	public String getOriginalRequestIdempotencyKey() {
		return originalRequestStan;
	}

    /**
     * Get the original request type
     * 
     * @return the originalRequestType
     */
    public String getOriginalRequestOperationType() {
        return originalRequestType;
    }

    /**
     * Check if this instance is valid i.e. the required fields are present
     * and the values are valid
     * @return true if this instance is valid, false otherwise
     */
    public boolean isValid() {
        return !Utils.isNullOrEmpty(originalRequestStan)
                && originalRequestStan.length() <= 1000
                && !Utils.isNullOrEmpty(originalRequestType)
                && ("CAPTURE".equals(originalRequestType) ||
                    "REFUND".equals(originalRequestType));
    }

    /**
     * Returns the JSON body, or an empty string if Gson throws.
     */
    @Override
    public String toString() {
        try {
            return GSON.toJson(this);
        } catch (JsonSyntaxException ex) {
            LOG.error("Could not convert cancel request to JSON string");
        }
        return "";
    }	
}
