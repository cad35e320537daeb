package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.log.EPSLogger;
import manito.eft.interfaces.EPSProperties;
import manito.eft.interfaces.EPSRequest;

import oracle.eftlink.paypal.PayPalUtils;

/**
 * Request body for a refund of a capture. The factory checks each part the way the capture
 * request's factory does, and returns null when one is invalid.
 */
public class RefundRequest {
	@SerializedName("amount")
	private Amount amount;
	@SerializedName("retailer")
	private Retailer retailer;
	@SerializedName("store_details")
	private CaptureRequestStoreDetails storeDetails;
	@SerializedName("invoice")
	private Invoice invoice;

	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger.getEPSLogger(RefundRequest.class);

	/**
	 * Create a PayPal refund request
	 * 
	 * @param invoiceId
	 *            unique identifier for this refund
	 * @param epsRequest
	 *            the EPS request with the value and currency to refund
	 * @param configProperties
	 *            the configuration properties (store.id)
	 * @param dynamicProperties
	 *            the dynamic properties (retailer.id)
	 * @return a refund request, or null when a part is invalid
	 */
	public static RefundRequest toPayPalRefundRequest(String invoiceId, EPSRequest epsRequest,
			final EPSProperties configProperties, final EPSProperties dynamicProperties) {
		RefundRequest refundRequest = new RefundRequest();
		refundRequest.storeDetails = new CaptureRequestStoreDetails(configProperties.getProperty("store.id"));
		if (!refundRequest.storeDetails.isValid()) {
			LOG.warn("invalid store ID: " + refundRequest.storeDetails.getExternalId());
			return null;
		}
		refundRequest.retailer = new Retailer(dynamicProperties.getProperty("retailer.id"));
		if (!refundRequest.retailer.isValid()) {
			LOG.warn("invalid payer ID:" + refundRequest.retailer.getAccountId());
			return null;
		}
		if (!PayPalUtils.isValidCurrencyCode(epsRequest.getCurrency())) {
			LOG.warn("invalid currency code: " + epsRequest.getCurrency());
			return null;
		}
		if (epsRequest.getValue() == null) {
			LOG.warn("amount is required but is missing");
			return null;
		}
		refundRequest.amount = new Amount();
		refundRequest.amount.setCurrencyCode(epsRequest.getCurrency());
		refundRequest.amount.setAmount(epsRequest.getValue().toString());
		refundRequest.invoice = new Invoice(invoiceId);
		if (!refundRequest.invoice.isValid()) {
			LOG.warn("POS transaction number is invalid, must be 256 characters max: " + invoiceId);
			return null;
		}
		return refundRequest;
	}

	/**
	 * @return the amount to refund
	 */
	public Amount getAmount() {
		return amount;
	}

	/**
	 * @return the retailer
	 */
	public Retailer getRetailer() {
		return retailer;
	}

	/**
	 * @return the store details
	 */
	public CaptureRequestStoreDetails getStoreDetails() {
		return storeDetails;
	}

	/**
	 * @return the invoice ID of this refund
	 */
	public String getExternalInvoiceId() {
		return invoice.getExternalId();
	}

	@Override
	public String toString() {
		try {
			return GSON.toJson(this);
		} catch (JsonSyntaxException ex) {
			LOG.error("Could not convert refund request to JSON string");
		}
		return "";
	}
}
