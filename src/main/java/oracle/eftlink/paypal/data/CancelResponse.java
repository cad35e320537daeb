package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

import oracle.eftlink.paypal.PayPalUtils;

/**
 * Represent PayPal cancel response JSON object and provide convenience
 * methods for checking transaction result
 *
 */
public class CancelResponse {
    private boolean timeout;
	/**
	 * These fields mirror an error body and stay null when the body carries no error.
	 */
	@SerializedName("name")
    private String errorName;
	@SerializedName("message")
    private String errorMessage;
	@SerializedName("debug_id")
	private String debugId;
	@SerializedName("information_link")
	private String informationLink;
	@SerializedName("details")
	private List<ErrorDetails> errorDetails;
	
	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger.getEPSLogger(ErrorDetails.class);
	/**
	 * Stays 0 until setHttpErrorCode is called, so an unset code is judged by
	 * PayPalUtils.approveHttpCode(0).
	 */
	private int httpErrorCode;
	
	/**
	 * Check if timeout occurs
	 * @return the timeout true if timeout occurs, false otherwise
	 */
	public boolean isTimeout() {
		return timeout;
	}

	/**
	 * Set timeout flag
	 * @param argTimeout the timeout to set
	 */
	public void setTimeout(boolean argTimeout) {
		this.timeout = argTimeout;
	}

	/**
	 * Get error name
	 * 
	 * @return error name
	 */
	public String getName() {
		return errorName;
	}

	/**
	 * Set error name
	 * 
	 * @param argName
	 *            error name
	 */
	public void setName(String argName) {
		this.errorName = argName;
	}

	/**
	 * Get error message
	 * 
	 * @return error message
	 */
	public String getMessage() {
		return errorMessage;
	}

	/**
	 * Set error message
	 * 
	 * @param message
	 *            error message
	 */
	public void setMessage(String message) {
		this.errorMessage = message;
	}

	/**
	 * Get debug ID
	 * 
	 * @return the debugId
	 */
	public String getDebugId() {
		return debugId;
	}

	/**
	 * Set debug ID
	 * 
	 * @param debugId
	 *            the debugId to set
	 */
	public void setDebugId(String debugId) {
		this.debugId = debugId;
	}

	/**
	 * Get information link
	 * 
	 * @return the informationLink
	 */
	public String getInformationLink() {
		return informationLink;
	}

	/**
	 * Set information link
	 * 
	 * @param informationLink
	 *            the informationLink to set
	 */
	public void setInformationLink(String informationLink) {
		this.informationLink = informationLink;
	}

	/**
	 * Get a list of details error
	 * 
	 * @return the details list of error details
	 */
	public List<ErrorDetails> getDetails() {
		return errorDetails;
	}

	/**
	 * Set list of error details
	 * 
	 * @param details
	 *            the details to set
	 */
	public void setDetails(List<ErrorDetails> details) {
		this.errorDetails = details;
	}
	
	/**
	 * Approved only when there was no timeout, the HTTP code is accepted, and at least one of
	 * error name or error message is empty.
	 */
	public boolean isApprove() {
		return !timeout && PayPalUtils.approveHttpCode(httpErrorCode)
		        && (Utils.isNullOrEmpty(errorName)
		               || Utils.isNullOrEmpty(errorMessage));
	}

	@Override
	public String toString() {
		try {
			return GSON.toJson(this);
		} catch (JsonSyntaxException ex) {
			LOG.error("Could not convert cancel request to JSON string");
		}
		return "";
	}

	/**
	 * Get HTTP response error code
	 * @return the httpErrorCode
	 */
	public int getHttpErrorCode() {
		return httpErrorCode;
	}

	/**
	 * Set HTTP response error code
	 * @param httpErrorCode the httpErrorCode to set
	 */
	public void setHttpErrorCode(int httpErrorCode) {
		this.httpErrorCode = httpErrorCode;
	}		
	
}
