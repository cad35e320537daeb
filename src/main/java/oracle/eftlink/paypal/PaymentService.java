/*
 * Runs retail payment calls against the PayPal API (capture, cancel, refund and a polling search),
 * each through a new PayPalCommunicator with timeouts from the config and a caller-supplied OAuth2
 * access token. capturePayment is the main path: it sends the capture and retries once on timeout.
 * If the retry also times out, it cancels the capture. A result still awaiting user input or
 * processing goes to searchTransaction, which polls until the status settles. An abort flag, set
 * through setAbort, is read between these steps to stop a capture before it is sent or to turn
 * polling into a cancel, and the method that reads it clears it. A shared counter keeps cancel and
 * refund idempotency keys distinct between calls.
 */
package oracle.eftlink.paypal;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;
import manito.eft.interfaces.EPSHost;
import manito.eft.interfaces.EPSProperties;

import oracle.eftlink.paypal.data.CancelRequest;
import oracle.eftlink.paypal.data.CancelResponse;
import oracle.eftlink.paypal.data.CaptureRequest;
import oracle.eftlink.paypal.data.CaptureResponse;
import oracle.eftlink.paypal.data.RefundRequest;
import oracle.eftlink.paypal.data.RefundResponse;
import oracle.eftlink.paypal.data.TransactionResult;

//This class encapsulates the payment operations with PayPal Payment API
public class PaymentService {

    /**
     * One static instance parses every response for all PaymentService objects.
     */
    private final static Gson GSON = new Gson();//this is thread safe

    /**
     * Endpoint paths are appended directly, and their defaults begin with a slash, so the base is
     * joined with no separator.
     */
    private final String baseApiUrl;
    private final EPSProperties configProperties;
    private final EPSHost epsHost;
    /**
     * Volatile, so a value written by another thread is seen at the next read. capturePayment and
     * searchTransaction reset it to false once they have read it, so an old abort is not carried
     * into the next transaction.
     */
    private   volatile boolean abort;
    private final static EPSLogger LOG = EPSLogger.getEPSLogger(PaymentService.class);
    /**
     * Appended to cancel and refund idempotency keys, so repeated requests for the same original
     * transaction or invoice go out under different keys.
     */
    private volatile int sequence;

    public static final String INVALID_TOKEN_ERROR_MESSAGE = "invalid_token";


    /**
     * epsHost may be null, and searchTransaction then skips the customer prompt.
     */
    public PaymentService(String argBaseApiUrl, EPSProperties argConfigProperties, EPSHost argEpsHost){
        this.baseApiUrl=argBaseApiUrl;
        this.configProperties=argConfigProperties;
        this.epsHost=argEpsHost;
    }
    /**
     * Requests that an in-flight capture be stopped; see the abort field for when it is read.
     */
    public void setAbort(boolean argAbort) {
        this.abort = argAbort;
    }

    public boolean isAbort() {
        return abort;
    }

    /**
     * Pre-increments and returns the counter, wrapping from Integer.MAX_VALUE to 1 instead of
     * overflowing to a negative value: from 0 the first call returns 1, and at MAX_VALUE the next
     * call also returns 1.
     */
    public int getSequenceNumber() {
        if (sequence==Integer.MAX_VALUE)
            sequence=1;
        else
            sequence++;
        return sequence;
    }
    /**
     * Reports outcomes only through the returned response, which on every return path carries the
     * invoice external ID as its request ID. Malformed JSON and InvalidRequestException are
     * logged, not thrown.
     */
    public CaptureResponse capturePayment(CaptureRequest request, String accessToken) {
        CaptureResponse response = new CaptureResponse();
        //the invoice external ID is used as the idempotency request ID
        String requestId = request.getTransaction().getInvoice().getExternalId();
        //picked up timeout values from the config.
        int connectTimeout=configProperties.getInteger("connect.timeout", 5000);
        // Values are in milliseconds: a 5 s connect default and a 300 s read default.
        int readTimeout=configProperties.getInteger("payment.read.timeout", 300000);

        String captureEndPoint=baseApiUrl+configProperties.getProperty("capture.endpoint", "/v2/retail/captures");

        try {
            PayPalCommunicator comm = new PayPalCommunicator(captureEndPoint, connectTimeout, readTimeout);
            Map<String, String> headers = new HashMap<String, String>();
            // The retry below reuses these same headers, so both POSTs share one idempotency key
            // and PayPal can treat the second as a repeat of the first.
            headers.put("PayPal-Request-Id", requestId);
            headers.put("PayPal-Partner-Attribution-Id", "OracleXStoreRetail_STP_QRC");
            // Checked after setup but before any network call, so an abort here means nothing was
            // sent. The flag is cleared so it cannot cancel the next transaction, and the response
            // returned has no transaction result.
            if (abort) {
                LOG.info("Received an abort before sending the capture request to PayPal");
                response.setAbort(true);
                LOG.info("Clearing abort flag");
                abort = false;
                response.setRequestId(requestId);
                return response;
            }
            LOG.info("Sending capture with request ID: " + requestId);

            PayPalResponse paypalResponse = comm.sendRequestGetResponse(request.toString(), accessToken, PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "POST", "application/json", headers);

            // Only one retry is made. A second timeout leaves the outcome unknown, so the capture
            // is cancelled under its original key and an otherwise empty response is returned.
            if (paypalResponse.isTimeout()) {
                paypalResponse = comm.sendRequestGetResponse(request.toString(), accessToken, PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "POST", "application/json", headers);//attempt the capture retry
                if (paypalResponse.isTimeout()) {//still timed out
                    //send reversal
                    processTimeoutReversal(new CancelRequest(requestId, "CAPTURE"), accessToken);
                    response.setRequestId(requestId);
                    return response;
                }
            }

            // With an empty body the default response stays in place, with no transaction result,
            // so the status check below is skipped.
            if (!Utils.isNullOrEmpty(paypalResponse.getResponseBody())) {
                response = GSON.fromJson(paypalResponse.getResponseBody(), CaptureResponse.class);
                LOG.info("Capture response:\n" + response);
            }

            //The payment is awaiting user input, thus timed out.  // or the response status is processing
            if ((!response.hasError()) && response.getTransactionResult() != null) {
                // Only AWAITING_USER_INPUT and PROCESSING hand off to polling. SUCCESS, FAILED and
                // every other status are returned as parsed.
                if (response.getTransactionResult().getStatus().equals(TransactionStatus.AWAITING_USER_INPUT.name())
                        || response.getTransactionResult().getStatus().equals(TransactionStatus.PROCESSING.name())) {
                    String referenceId = response.getTransactionResult().getReferenceId();
                    if (referenceId == null) {
                        LOG.warn("Capture response has no reference ID");
                    } else {
                        // The search result replaces the capture response, and its request ID is
                        // set again to the invoice ID before returning.
                        response = searchTransaction(referenceId, accessToken, requestId);
                    }
                } else {
                    LOG.info("first capture request has no error but status is not AWAITING_USER_INPUT or PROCESSING. We are not querying the transaction");
                }

            }

        } catch(JsonSyntaxException jsonEx){
            // A failed parse leaves response as it was before the assignment, the empty default,
            // and control still falls through to set the request ID.
            LOG.warn("Received a malformed JSON response from PayPal:" + jsonEx.getMessage());
        } catch(InvalidRequestException invalidReEx){
            LOG.warn("Request is not valid:"+invalidReEx.getMessage());
        }
        response.setRequestId(requestId);
        return response;
    }
    /**
     * Returns true only when the cancel comes back approved. A null or invalid request, a missing
     * token, a timeout or a decline all give false and are logged, not thrown.
     */
    public boolean processTimeoutReversal(CancelRequest cancelRequest, String accessToken){
        boolean result=false;

        if (cancelRequest==null) {
            LOG.warn("Cancel request body is required for timeout reversal");
        }  else if (!cancelRequest.isValid()){
            LOG.warn("Cancel request "+cancelRequest+" is invalid");
        }   else if (Utils.isNullOrEmpty(accessToken)){
            LOG.warn("Access token is required for timeout reversal");
        }   else {
            CancelResponse cancelResponse = this.cancelTransaction(cancelRequest, accessToken);
            if (cancelResponse != null) {
                if (cancelResponse.isApprove()) {
                    LOG.info("Transaction with request ID "+cancelRequest.getOriginalRequestIdempotencyKey()+" was reversed.");
                    result=true;
                } else if (cancelResponse.isTimeout()) {
                    LOG.warn("Time out processing timeout reversal for transaction with request ID "+cancelRequest.getOriginalRequestIdempotencyKey());
                } else {
                    LOG.info("Attempt to reverse a transaction with ID "+cancelRequest.getOriginalRequestIdempotencyKey()+" failed.");
                }
            }
        }
        return result;
    }

    /**
     * Always returns a CancelResponse: the empty default when a field is missing or an exception
     * is caught, otherwise one parsed from the body (or empty if there is none) with the HTTP code
     * and timeout flag copied from the transport response.
     */
    public CancelResponse cancelTransaction(CancelRequest cancelRequest, String accessToken) {
        PayPalResponse paypalResponse;
        CancelResponse response=new CancelResponse();
        if (cancelRequest==null){
            LOG.warn("Cancel request payload is missing");
            return response;
        }
        if (Utils.isNullOrEmpty(cancelRequest.getOriginalRequestIdempotencyKey())){
            LOG.warn("Original transaction request ID is required but is missing");
            return response;
        }
        if (Utils.isNullOrEmpty(cancelRequest.getOriginalRequestOperationType())){
            LOG.warn("Original transaction request type is required but is missing");
            return response;
        }

        String cancelUrl=baseApiUrl+configProperties.getProperty("cancel.endpoint", "/v2/retail/cancel");

        int connectTimeout=configProperties.getInteger("connect.timeout", 5000);
        int readTimeout=configProperties.getInteger("payment.read.timeout", 300000);//from the config file
        PayPalCommunicator comm = new PayPalCommunicator(cancelUrl, connectTimeout, readTimeout);
        Map<String, String> headers = new HashMap<String, String>();
        // The key is the original request ID with the next counter value appended, then prefixed:
        // original INV1 with the counter at 4 becomes INV15, sent as cancel-INV15, so two cancels
        // of one capture are distinct requests.
        String requestId = cancelRequest.getOriginalRequestIdempotencyKey() + (++sequence);
        headers.put("PayPal-Request-Id", "cancel-" + requestId);
        headers.put("PayPal-Partner-Attribution-Id", "OracleXStoreRetail_STP_QRC");

        try {
            LOG.info("Sending cancel with request ID: cancel-"+requestId);
            paypalResponse=comm.sendRequestGetResponse(cancelRequest.toString(), accessToken, PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "POST", "application/json", headers);
            if (paypalResponse != null) {
                // Even with no body, the HTTP status is kept so the caller can see a bare error
                // code.
                if (Utils.isNullOrEmpty(paypalResponse.getResponseBody())){
                    response=new CancelResponse();
                    response.setHttpErrorCode(paypalResponse.getHttpResponseCode());
                } else {
                    LOG.warn("Raw cancel response: "+paypalResponse.getResponseBody());
                    response= GSON.fromJson(paypalResponse.getResponseBody(), CancelResponse.class);
                    response.setHttpErrorCode(paypalResponse.getHttpResponseCode());
                }
                // Set after both branches; processTimeoutReversal reads this flag to tell a
                // timeout from a decline.
                response.setTimeout(paypalResponse.isTimeout());
            }
        } catch(InvalidRequestException e){
            LOG.error("Invalid cancel request:"+e.getMessage());
        } catch(JsonSyntaxException jsonEx){
            LOG.warn("Received a malformed JSON response from PayPal:" + jsonEx.getMessage());
        }

        return response;
    }

    /**
     * The amount, original transaction ID, retailer account ID and store external ID are checked
     * in that order. The first one missing is logged, and the empty default response is returned
     * with no network call.
     */
    public RefundResponse refund(RefundRequest refundRequest, String originalTransactionId, String accessToken) {
        PayPalResponse paypalResponse;
        RefundResponse response=new RefundResponse();
        if (refundRequest==null){
            LOG.warn("Refund request payload is missing");
        } else if (refundRequest.getAmount()==null ) {
            LOG.warn("Refund amount is missing");
        } else if(Utils.isNullOrEmpty(originalTransactionId)){
            LOG.warn("Original transaction ID is missing");
        } else if (refundRequest.getRetailer()==null ||Utils.isNullOrEmpty(refundRequest.getRetailer().getAccountId())) {
            LOG.warn("Retailer account ID is missing");
        } else if (refundRequest.getStoreDetails() == null|| Utils.isNullOrEmpty(refundRequest.getStoreDetails().getExternalId())) {
            LOG.warn("Store external ID is missing");
        } else {
            String captureEndPoint = configProperties.getProperty("capture.endpoint", "/v2/retail/captures");

            // The refund is posted under the captured transaction, so with the default endpoint
            // and original ID ABC the path is /v2/retail/captures/ABC/refund.
            String refundUrl = baseApiUrl + captureEndPoint + "/" + originalTransactionId + "/refund";
            int connectTimeout=configProperties.getInteger("connect.timeout", 5000);
            int readTimeout=configProperties.getInteger("payment.read.timeout", 300000);

            PayPalCommunicator comm = new PayPalCommunicator(refundUrl, connectTimeout, readTimeout);
            Map<String, String> headers = new HashMap<String, String>();

            // The key is the external invoice ID plus the next counter value. Unlike cancel keys,
            // it has no prefix.
            String requestId = refundRequest.getExternalInvoiceId() + (++sequence);
            headers.put("PayPal-Request-Id", requestId);

            headers.put("PayPal-Partner-Attribution-Id", "OracleXStoreRetail_STP_QRC");

            try {
                LOG.info("Sending refund with request ID: " + requestId + "\n" + refundRequest);
                paypalResponse = comm.sendRequestGetResponse(refundRequest.toString(), accessToken, PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "POST", "application/json", headers);
                if (paypalResponse != null) {
                    // The request ID is set only on a parsed response. An empty body leaves the
                    // default response without it, though the timeout flag is still copied.
                    if (!Utils.isNullOrEmpty(paypalResponse.getResponseBody())) {
                        LOG.info("Refund raw response: " + paypalResponse.getResponseBody());
                        response = GSON.fromJson(paypalResponse.getResponseBody(), RefundResponse.class);
                        response.setRequestId(requestId);
                    }
                    response.setTimeout(paypalResponse.isTimeout());
                }
            } catch(InvalidRequestException e){
                LOG.warn("Invalid refund request:"+e.getMessage());
            } catch(JsonSyntaxException jsonEx){
                LOG.warn("Received a malformed JSON response from PayPal:" + jsonEx.getMessage());
            }

        }
        return response;
    }

    //The payment has timed out; thus poll until we get a definitive response back transaction status
    //or the Abort isPressed.
    public CaptureResponse searchTransaction(String referenceId, String accessToken, String originalTransactionRequestId) {
        PayPalResponse paypalResponse;
        CaptureResponse response = new CaptureResponse();
        // Set first so that returns with no parsed reply, such as a missing reference ID or the
        // timeout limit, still carry the original capture ID. A parsed reply replaces this object
        // and drops it.
        response.setRequestId(originalTransactionRequestId);

        if (!Utils.isNullOrEmpty(referenceId)) {
            String captureEndPoint=configProperties.getProperty("capture.endpoint", "/v2/retail/captures");
            // The search is a GET on the captures endpoint, filtered by the reference_id query
            // parameter.
            String url=baseApiUrl+captureEndPoint+"?reference_id=" + referenceId;
            Map<String, String> headers = new HashMap<String, String>();
            // Made once and reused, with its search- prefix, for every poll in this loop.
            String requestId = PayPalUtils.createPayPalRequestId();
            headers.put("PayPal-Request-Id", "search-" + requestId);
            headers.put("PayPal-Partner-Attribution-Id", "OracleXStoreRetail_STP_QRC");
            int connectTimeout=configProperties.getInteger("connect.timeout", 5000);
            // Polls use the shorter other.read.timeout (120 s default) rather than the capture
            // read timeout.
            int readTimeout=configProperties.getInteger("other.read.timeout", 120000);//milliseconds;
            PayPalCommunicator comm=new PayPalCommunicator(url, connectTimeout, readTimeout);
            // Counts timed-out polls over the whole loop, not only consecutive ones, since it is
            // never reset.
            int timeoutCounter = 0;
            // Starts from the pending capture, so a first search that times out or brings no body
            // is tried again like any later one.
            TransactionResult pending = new TransactionResult();
            pending.setReferenceId(referenceId);
            pending.setStatus(TransactionStatus.AWAITING_USER_INPUT.name());
            response.setTransactionResult(pending);
            if (epsHost != null) {
                epsHost.display("TXT_WAITING_FOR_CUSTOMER_CONFIRMATION", true);
            }
            // Here an abort is only logged. It is acted on inside the loop, after the first poll's
            // reply.
            if (abort){
                LOG.info("Received an abort from POS while polling the previous capture transaction");
            }
            //query the previous transaction until the status is neither AWAITING_USER_INPUT nor PROCESSING,
            //or until two searches have timed out
            do {
                //pause between searches
                PayPalUtils.pause(1500);
                try {
                    paypalResponse = comm.sendRequestGetResponse(null, accessToken, PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "GET", "application/json", headers);
                    // In a do-while, continue jumps to the loop condition. The placeholder status
                    // is unchanged, so polling repeats, and a null reply does not count as a
                    // timeout.
                    if (paypalResponse==null)//let's just retry
                        continue;
                    // The flag is written onto the current response. If a later poll's body
                    // replaces it, the flag then comes from the parsed JSON.
                    response.setTimeout(paypalResponse.isTimeout());
                    if (response.isTimeout()) {
                        ++timeoutCounter;
                    } else if (!Utils.isNullOrEmpty(paypalResponse.getResponseBody())) {
                        // The parsed status now drives the loop condition. A reply with no
                        // transaction result ends the loop.
                        response = GSON.fromJson(paypalResponse.getResponseBody(), CaptureResponse.class);
                        LOG.info("Searched transaction response:\n"+response);
                    }
                    // The cancel uses the original capture request ID with operation type CAPTURE,
                    // whatever the last poll returned.
                    if (abort) {
                        //send the abort to PayPal
                        CancelResponse cancelResponse=this.cancelTransaction(new CancelRequest(originalTransactionRequestId, "CAPTURE"), accessToken);
                        response.setAbort(cancelResponse.isApprove());
                        // An approved cancel sets the abort flag, which keeps isApprove false, so
                        // a reversed payment is not reported as approved.
                        if (response.isApprove() && cancelResponse.isApprove()){
                            response.setApprove(false);
                        }
                        LOG.info("clearing abort flag");
                        abort=false;
                        return response;
                    }
                    // Checked after the abort branch, so an abort that arrives on the second
                    // timed-out poll still sends a cancel.
                    if (timeoutCounter == 2) {
                        LOG.warn("Timed out twice in polling for transaction with reference ID " + referenceId);
                        break;
                    }
                } catch(InvalidRequestException e){
                    LOG.warn("Invalid search transaction request:"+e.getMessage());
                    // The response stays as last set, which may still be the pending placeholder
                    // with AWAITING_USER_INPUT status.
                    break;
                } catch(JsonSyntaxException jsonEx){
                    LOG.warn("Could not convert the raw search transaction response to our object:" + jsonEx.getMessage());
                    break;
                }
            } while (response!=null && response.getTransactionResult()!=null && (TransactionStatus.AWAITING_USER_INPUT.name().equals(response.getTransactionResult().getStatus()) || TransactionStatus.PROCESSING.name().equals(response.getTransactionResult().getStatus())));
        } else {
            LOG.warn("Reference ID is missing");
        }
        // Clears an abort that was never acted on, for example one set after the loop ended or
        // with no reference ID, so it cannot affect the next transaction.
        if (this.abort){
            LOG.info("clearing abort flag");
            this.abort=false;
        }
        return response;
    }

}
