package oracle.eftlink.paypal.data;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;
import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;

import oracle.eftlink.paypal.TransactionStatus;

/**
 * Response to a refund. Like the capture response, one class holds both the success fields and
 * the error fields, so either body shape deserializes into it.
 */
public class RefundResponse {
	@SerializedName("transaction_result")
	private TransactionResult transactionResult;
	@SerializedName("name")
	private String errorName;
	@SerializedName("message")
	private String errorMessage;
	@SerializedName("details")
	private List<ErrorDetails> errorDetails;
	@SerializedName("error")
	private String error;

	private String requestId;
	private boolean timeout;

	private static final EPSLogger LOG = EPSLogger.getEPSLogger(RefundResponse.class);

	/**
	 * @param requestId
	 *            the PayPal-Request-Id the refund was sent with
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @param timeout
	 *            true if the refund request timed out
	 */
	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	/**
	 * Approved on a SUCCESS status without a timeout or an error. The request ID becomes the
	 * acquirer reference, which a void of this refund sends back. A decline carries the first
	 * detail description, else the message, else the name, as the capture response does.
	 */
	public EPSResult toEPSResult(EPSRequest epsRequest) {
		boolean approve = !timeout && Utils.isNullOrEmpty(error)
				&& (Utils.isNullOrEmpty(errorName) || Utils.isNullOrEmpty(errorMessage))
				&& transactionResult != null
				&& TransactionStatus.SUCCESS.name().equals(transactionResult.getStatus());
		EPSResult epsResult = new EPSResult(approve);
		if (approve) {
			if (transactionResult.getAmountApproved() == null
					|| transactionResult.getAmountApproved().getAmount() == null) {
				LOG.warn("missing approved amount from the refund response, using the request amount instead");
				epsResult.setTender(epsRequest.getValue());
			} else {
				epsResult.setTender(new BigDecimal(transactionResult.getAmountApproved().getAmount()));
			}
			epsResult.setAuthorisationCode(transactionResult.getApprovalCode());
			epsResult.setAcquirerTransactionReference(requestId);
		} else if (errorDetails != null && !errorDetails.isEmpty()) {
			if (!Utils.isNullOrEmpty(errorDetails.get(0).getDescription())) {
				epsResult.setOperatorMessage(errorDetails.get(0).getDescription());
			}
		} else if (!Utils.isNullOrEmpty(errorMessage)) {
			epsResult.setOperatorMessage(errorMessage);
		} else if (!Utils.isNullOrEmpty(errorName)) {
			epsResult.setOperatorMessage(errorName);
		}
		return epsResult;
	}
}
