/*
 * Builds the JSON body of a PayPal capture call from an EPS request plus config and dynamic
 * properties. The static toPayPalCaptureRequest creates each nested part (store and point-of-sale
 * details, retailer and customer credentials, amount, invoice, receipt info) and checks each one
 * in turn. It throws InvalidRequestException at the first part that fails, so a request is
 * returned only when every check has passed. toString then writes the assembled object with Gson,
 * using the @SerializedName keys as the JSON field names.
 */
package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.log.EPSLogger;
import manito.eft.interfaces.EPSProperties;
import manito.eft.interfaces.EPSRequest;

import oracle.eftlink.paypal.InvalidRequestException;
import oracle.eftlink.paypal.PayPalUtils;

/**
 * The five fields form the top-level JSON keys; the factory never sets terminalDetails, so it
 * stays null and Gson leaves it out by default.
 */
public class CaptureRequest {
	@SerializedName("point_of_sale_details")
	private PointOfSaleDetails pointOfSaleDetails;
	@SerializedName("terminal_details")
	private TerminalDetails terminalDetails;
	@SerializedName("credential_info")
	private CredentialInfo credentialInfo;
	@SerializedName("transaction")
	private TransactionRequest transactionDetails;
	@SerializedName("receipt_info")
	private ReceiptInfo receiptInfo;
	
	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger.getEPSLogger(CaptureRequest.class);

	/**
	 * @return the pointOfSaleDetails
	 */
	public PointOfSaleDetails getPointOfSaleDetails() {
		return pointOfSaleDetails;
	}

	/**
	 * @param pointOfSaleDetails
	 *            the pointOfSaleDetails to set
	 */
	public void setPointOfSaleDetails(PointOfSaleDetails pointOfSaleDetails) {
		this.pointOfSaleDetails = pointOfSaleDetails;
	}

	/**
	 * @return the terminalDetails
	 */
	public TerminalDetails getTerminalDetails() {
		return terminalDetails;
	}

	/**
	 * @param terminalDetails
	 *            the terminalDetails to set
	 */
	public void setTerminalDetails(TerminalDetails terminalDetails) {
		this.terminalDetails = terminalDetails;
	}

	/**
	 * @return the credentialInfo
	 */
	public CredentialInfo getCredentialInfo() {
		return credentialInfo;
	}

	/**
	 * @param credentialInfo
	 *            the credentialInfo to set
	 */
	public void setCredentialInfo(CredentialInfo credentialInfo) {
		this.credentialInfo = credentialInfo;
	}

	/**
	 * @return the transaction
	 */
	public TransactionRequest getTransaction() {
		return transactionDetails;
	}

	/**
	 * @param transaction
	 *            the transaction to set
	 */
	public void setTransaction(TransactionRequest transaction) {
		this.transactionDetails = transaction;
	}

	/**
	 * @return the receipt_info
	 */
	public ReceiptInfo getReceipt_info() {
		return receiptInfo;
	}

	/**
	 * @param receiptInfo
	 *            the receipt_info to set
	 */
	public void setReceipt_info(ReceiptInfo receiptInfo) {
		this.receiptInfo = receiptInfo;
	}

	@Override
	public String toString() {
		try {
			return GSON.toJson(this);
		} catch (JsonSyntaxException ex) {
			// Logs the error and falls through to return an empty string instead of JSON.
			LOG.error("Could not convert capture request to JSON string");
		}
		return "";
	}

	/**
	 * Create a PayPal capture request 
	 * @param invoiceID  Unique identifier for this transaction
	 * @param epsRequest the EPS request
	 * @param configProperties the configuration properties
	 * @param dynamicProperties the dynamic properties
	 * @return a capture request
	 * @throws InvalidRequestException the request contains invalid information or is missing required field
	 */
	public static CaptureRequest toPayPalCaptureRequest(String invoiceID,
			EPSRequest epsRequest, final EPSProperties configProperties,
			final EPSProperties dynamicProperties) throws InvalidRequestException {
		// The parts are built and checked first and attached to captureRequest only at the end, so
		// an exception leaves nothing partly filled that a caller could reach.
		CaptureRequest captureRequest = new CaptureRequest();
		PointOfSaleDetails pointOfSaleDetails = new PointOfSaleDetails();
		
		// retailer.id is read from the dynamic properties and store.id from the config properties;
		// the same retailerId feeds both the point-of-sale details and the Retailer credential.
		String retailerId = dynamicProperties
				.getProperty("retailer.id");
		String storeInternalName = configProperties
				.getProperty("store.id");
		CaptureRequestStoreDetails captureRequestStoreDetails = new CaptureRequestStoreDetails(
				storeInternalName);
		// The store ID must be non-empty and at most 256 characters, or the request fails here
		// before anything else is built.
		if (!captureRequestStoreDetails.isValid()) {
			throw new InvalidRequestException("invalid store ID: "
					+ storeInternalName);
		}
		pointOfSaleDetails.setStoreDetails(captureRequestStoreDetails);
		pointOfSaleDetails.setRetailerId(retailerId);
		// This check runs after both the store details and the retailer ID are set, so it sees
		// both values.
		if (!pointOfSaleDetails.isValid()) {
			throw new InvalidRequestException("invalid point_of_sale_details");
		}

		CredentialInfo credentialInfo = new CredentialInfo();
		Retailer retailer = new Retailer(retailerId);
		if (!retailer.isValid()) {
			LOG.warn("invalid payer ID:" + retailer.getAccountId());
			throw new InvalidRequestException("invalid payer ID:"
					+ retailer.getAccountId());
		}
		credentialInfo.setRetailer(retailer);
		
		// The scanned QR text comes from the wallet account ID and is sent as the customer's QR
		// code.
		String qrCode = epsRequest.getWallet().getWalletAccountId();
		int qrCodeMaxLength = configProperties
				.getInteger("qr.code.max.length", 18);
		// A zero or negative configured length falls back to 18; for example, qr.code.max.length=0
		// gives 18, and a missing key also gives 18 through the default passed to getInteger.
		if (qrCodeMaxLength <= 0) {
			qrCodeMaxLength = 18;
		}
		if (!PayPalUtils.isQRCodeValid(qrCode, qrCodeMaxLength)) {
			LOG.warn("received invalid QR code: " + qrCode
					+ ". Maximum configured length is " + qrCodeMaxLength);
			throw new InvalidRequestException("received invalid QR code: "
					+ qrCode + ". Maximum configured length is "
					+ qrCodeMaxLength);
		}
		Customer customer = new Customer();
		customer.setQrCode(qrCode);
		credentialInfo.setCustomer(customer);

		TransactionRequest transaction = new TransactionRequest();
		// The currency is checked before the amount, so a request with a bad currency and a null
		// value reports the currency error.
		if (!PayPalUtils.isValidCurrencyCode(epsRequest.getCurrency())) {
			LOG.warn("invalid currency code: " + epsRequest.getCurrency());
			throw new InvalidRequestException("invalid currency code: "
					+ epsRequest.getCurrency());
		}

		if (epsRequest.getValue() == null) {
			LOG.warn("amount is required but is missing");
			throw new InvalidRequestException(
					"amount is required but is missing");
		}

		Amount amount = new Amount();
		amount.setCurrencyCode(epsRequest.getCurrency());
		// The value's toString text becomes the JSON amount string, paired with the request
		// currency.
		amount.setAmount(epsRequest.getValue().toString());
		transaction.setAmount(amount);

		Invoice invoiceData = new Invoice(invoiceID);
		if (!invoiceData.isValid()) {
			LOG.warn("POS transaction number is invalid, must be 256"
					+ " characters max: " + invoiceData.getExternalId());
			throw new InvalidRequestException(
					"POS transaction number is invalid, must be 256"
							+ " characters max: " + invoiceData.getExternalId());
		}

		transaction.setInvoice(invoiceData);

		ReceiptInfo receiptInfo = new ReceiptInfo();
		// The same invoiceID is used both as the invoice ID and as the receipt's retailer
		// transaction ID.
		receiptInfo.setRetailerTransactionId(invoiceID);

		captureRequest.setPointOfSaleDetails(pointOfSaleDetails);
		captureRequest.setCredentialInfo(credentialInfo);
		captureRequest.setTransaction(transaction);
		captureRequest.setReceipt_info(receiptInfo);
		return captureRequest;
	}
}
