package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;
import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSProperties;
import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSWallet;

import oracle.eftlink.paypal.PayPalCore;
import oracle.eftlink.paypal.PayPalUtils;
import oracle.eftlink.paypal.TransactionStatus;

/**
 * One class holds both the success fields and the error fields (name/message/details and
 * error/error_description), so either body shape deserializes into it.
 */
public class CaptureResponse {
	@SerializedName("transaction_result")
	private TransactionResult transactionResult;
	@SerializedName("payer_info")
	private PayerInfo payerInfo;
	@SerializedName("business_details")
	private BusinessDetails businessDetails;
	@SerializedName("receipt_data")
	private String receiptData;
	
	private String requestId;
	private boolean timeout;
	private boolean abort;
	
	@SerializedName("name")
    private String errorName;
	@SerializedName("message")
    private String errorMessage;
	@SerializedName("debug_id")
	private String debugId;
	@SerializedName("details")
	private List<ErrorDetails> errorDetails;
	@SerializedName("error")
	private String error;
	@SerializedName("error_description")
	private String errorDescription;
	
	private boolean approve;
	
	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger.getEPSLogger(CaptureResponse.class);

	/**
	 * Get error name
	 * 
	 * @return error name
	 */
	public String getName() {
		return errorName;
	}
	
    public String getError() {
        return error;
    }

    /**
     * @param argError the error to set
     */
    public void setError(String argError) {
        this.error = argError;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * @param argErrorDescription the errorDescription to set
     */
    public void setErrorDescription(String argErrorDescription) {
        this.errorDescription = argErrorDescription;
    }
	

	/**
	 * Set error name
	 * 
	 * @param name
	 *            error name
	 */
	public void setName(String name) {
		this.errorName = name;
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
	 * Get debug ID of the error response
	 * 
	 * @return debug ID of error
	 */
	public String getDebugId() {
		return debugId;
	}

	/**
	 * Set debug ID for the error
	 * 
	 * @param debugId
	 *            debug ID
	 */
	public void setDebugId(String debugId) {
		this.debugId = debugId;
	}
	
	/**
	 * Get the error details
	 * 
	 * @return the error details list
	 */
	public List<ErrorDetails> getDetails() {
		return errorDetails;
	}

	/**
	 * Set a list of error details
	 * 
	 * @param details
	 *            error details list
	 */
	public void setDetails(List<ErrorDetails> details) {
		this.errorDetails = details;
	}

	/**
	 * @return the transactionResult
	 */
	public TransactionResult getTransactionResult() {
		return transactionResult;
	}

	/**
	 * @param transactionResult
	 *            the transactionResult to set
	 */
	public void setTransactionResult(TransactionResult transactionResult) {
		this.transactionResult = transactionResult;
	}

	/**
	 * Get business details
	 * 
	 * @return the businessDetails
	 */
	public BusinessDetails getBusinessDetails() {
		return businessDetails;
	}

	/**
	 * @param businessDetails
	 *            the businessDetails to set
	 */
	public void setBusinessDetails(BusinessDetails businessDetails) {
		this.businessDetails = businessDetails;
	}

	/**
	 * @return the payerInfo
	 */
	public PayerInfo getPayerInfo() {
		return payerInfo;
	}

	/**
	 * @param payerInfo
	 *            the payerInfo to set
	 */
	public void setPayerInfo(PayerInfo payerInfo) {
		this.payerInfo = payerInfo;
	}

	/**
	 * @return the receiptData
	 */
	public String getReceiptData() {
		return receiptData;
	}

	/**
	 * @param receiptData
	 *            the receiptData to set
	 */
	public void setReceiptData(String receiptData) {
		this.receiptData = receiptData;
	}

	/**
	 * Builds a copy so the email addresses can be masked with '#' before output without altering
	 * this instance. transactionResult and errorDetails are shared, not copied. error and
	 * errorDescription are not copied, so they never appear in the output.
	 */
	@Override
	public String toString() {
		CaptureResponse clone = new CaptureResponse();
		if (transactionResult != null) {
			clone.setTransactionResult(transactionResult);
		}

		if (businessDetails != null) {
			BusinessDetails cloneBusineDetails = new BusinessDetails(
					businessDetails.getMerchantCategoryCode());
			cloneBusineDetails.setAccountId(businessDetails.getAccountId());
			if (!Utils.isNullOrEmpty(businessDetails.getEmail_address())) {
				cloneBusineDetails.setEmail_address(Utils.maskString(
						businessDetails.getEmail_address(),
						'#', 0));
			}
			clone.setBusinessDetails(cloneBusineDetails);
		}

		if (payerInfo != null) {
			PayerInfo clonePayerInfo = new PayerInfo();
			clonePayerInfo.setAccountId(payerInfo.getAccountId());
			clonePayerInfo.setPurchaseOrderRequired(payerInfo
					.isPurchaseOrderRequired());
			if (!Utils.isNullOrEmpty(payerInfo.getEmailAddress())) {
				clonePayerInfo.setEmailAddress(Utils.maskString(
						payerInfo.getEmailAddress(), '#', 0));
			}
			clone.setPayerInfo(clonePayerInfo);
		}
		
		if (errorDetails != null) {
			clone.setDetails(errorDetails);
		}
		
		clone.setAbort(abort);
		// Copies the stored flag as it is, which reflects the last isApprove() or setApprove()
		// call; it is not recomputed here.
		clone.setApprove(approve);
		clone.setDebugId(debugId);
		clone.setMessage(errorMessage);
		clone.setName(errorName);
		clone.setReceiptData(receiptData);
		clone.setRequestId(requestId);
		clone.setTimeout(timeout);

		try {
			return GSON.toJson(clone);
		} catch (JsonSyntaxException ex) {
			LOG.error("Could not convert capture response to JSON string");
		}
		return "";
	}

	/**
	 * Recomputes approve and stores it. Requires no approved abort, a SUCCESS status in
	 * transactionResult and at least one of error name or message to be empty. The error and
	 * error_description fields are not considered, unlike in hasError.
	 */
	public boolean isApprove() {
		approve = !abort && (Utils.isNullOrEmpty(errorName) || Utils
				.isNullOrEmpty(errorMessage))
				&& transactionResult != null
				&& TransactionStatus.SUCCESS.name().equals(
						transactionResult.getStatus());

		return approve;
	}

	/**
	 * @param argApprove
	 *            the approve to set
	 */
	public void setApprove(boolean argApprove) {
		this.approve = argApprove;
	}
	
	/**
	 * A details list counts as an error even when it is empty.
	 */
	public boolean hasError() {
        return !Utils.isNullOrEmpty(errorName)
                || !Utils.isNullOrEmpty(errorMessage)
                || !Utils.isNullOrEmpty(error)
                || errorDetails != null;
	}

	/**
	 * Approval is decided once by isApprove. A wallet with SCAN entry mode is always attached, but
	 * it is typed only when the QR prefix matches.
	 */
	public EPSResult toEPSResult(EPSRequest epsRequest, EPSProperties paypalProperties) {
		boolean approve = isApprove();

		EPSResult epsResult = new EPSResult(approve);

		EPSWallet wallet = new EPSWallet();
		wallet.setWalletAccountEntryMode(EPSWallet.EntryMode.SCAN);

		String qrCode = epsRequest.getWallet().getWalletAccountId();
		String paypalStartTextIndicator = null; 
		String venmoStartTextIndicator = null;
		
		// Without properties, the prefixes default to "79" for PayPal and "89" for Venmo. PayPal
		// is tested first, so it wins if both prefixes match.
		if (paypalProperties != null) {
			paypalStartTextIndicator = paypalProperties.getProperty(
					"paypal.qr.code.start.indicator", PayPalCore.DEFAULT_PAYPAL_QR_CODE_START_INDICATOR);
			venmoStartTextIndicator = paypalProperties.getProperty(
					"venmo.qr.code.start.indicator", PayPalCore.DEFAULT_VENMO_QR_CODE_START_INDICATOR);
		} else {
			paypalStartTextIndicator = PayPalCore.DEFAULT_PAYPAL_QR_CODE_START_INDICATOR;
			venmoStartTextIndicator = PayPalCore.DEFAULT_VENMO_QR_CODE_START_INDICATOR;
		}
		if (PayPalUtils.isPayPal(qrCode, paypalStartTextIndicator)) {
			wallet.setName(EPSWallet.WalletType.PAYPAL);
			wallet.setWalletType(EPSWallet.WalletType.PAYPAL);
		} else if (PayPalUtils.isVenmo(qrCode, venmoStartTextIndicator)) {
			wallet.setName(EPSWallet.WalletType.VENMO);
			wallet.setWalletType(EPSWallet.WalletType.VENMO);
		} else {
			// An unrecognised QR code is only logged. The wallet is still attached without a name
			// or type, and approval is unaffected.
			LOG.warn(String
					.format("Received an invalid QR code {%s}. We only support PayPal or Venmo",
							qrCode));
		}
		epsResult.setWallet(wallet);

		if (approve) {
			// Falls back to the request amount when no approved amount is returned. A non-numeric
			// approved amount throws NumberFormatException from BigDecimal.
			if (transactionResult.getAmountApproved() == null
					|| transactionResult.getAmountApproved().getAmount() == null) {
				LOG.warn("missing approved amount from the response, using the request amount instead");
				epsResult.setTender(epsRequest.getValue());
			} else {
				epsResult.setTender(new BigDecimal(transactionResult
						.getAmountApproved().getAmount()));
			}
			// A missing approval code or transaction ID is only logged, and null is passed on to
			// the result.
			if (transactionResult.getApprovalCode() == null) {
				LOG.warn("Capture request was approved but no approval code");
			}
			epsResult.setAuthorisationCode(transactionResult.getApprovalCode());
			// requestId becomes the acquirer reference, and the PayPal transaction ID is stored as
			// the card token.
			epsResult.setAcquirerTransactionReference(requestId);
			EPSCard card = new EPSCard();
			if (Utils.isNullOrEmpty(transactionResult.getTransactionId())) {
				LOG.warn("Capture request was approved but transaction ID is missing from the response");
			}
			card.setToken(transactionResult.getTransactionId());
			epsResult.setCard(card);
		} else {
		    // Operator message priority is first detail description, then message, then name. If
		    // details exist but the first description is empty, message and name are not used.
		    if (errorDetails != null && !errorDetails.isEmpty()) {
		        // We only care about the first error
		        ErrorDetails first = errorDetails.get(0);
		        if (!Utils.isNullOrEmpty(first.getDescription())) {
		            epsResult.setOperatorMessage(first.getDescription());
		        }
		    } else if (!Utils.isNullOrEmpty(errorMessage)) {
		        epsResult.setOperatorMessage(errorMessage);
		    } else if (!Utils.isNullOrEmpty(errorName)) {
		        epsResult.setOperatorMessage(errorName);
		    }
		}

		return epsResult;
	}

	/**
	 * @return the requestId
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return the timeout
	 */
	public boolean isTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the abort
	 */
	public boolean isAbort() {
		return abort;
	}

	/**
	 * @param abort
	 *            the abort to set
	 */
	public void setAbort(boolean abort) {
		this.abort = abort;
	}

}
