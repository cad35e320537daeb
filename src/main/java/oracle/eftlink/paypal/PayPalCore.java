package oracle.eftlink.paypal;

import manito.eft.common.EFTLink;
import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;
import manito.eft.common.properties.Text;
import manito.eft.interfaces.DeviceRequest;
import manito.eft.interfaces.DeviceResponse;
import manito.eft.interfaces.EPSCore_1_5;
import manito.eft.interfaces.EPSFileProperties;
import manito.eft.interfaces.EPSHost;
import manito.eft.interfaces.EPSOriginalTransaction;
import manito.eft.interfaces.EPSProperties;
import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSWallet;
import manito.eft.interfaces.StoreInformation;

import oracle.eftlink.paypal.data.Address;
import oracle.eftlink.paypal.data.CancelRequest;
import oracle.eftlink.paypal.data.CancelResponse;
import oracle.eftlink.paypal.data.CaptureRequest;
import oracle.eftlink.paypal.data.CaptureResponse;
import oracle.eftlink.paypal.data.PayPalAccessToken;
import oracle.eftlink.paypal.data.RefundRequest;
import oracle.eftlink.paypal.data.RefundResponse;
import oracle.eftlink.paypal.data.StoreDetails;
import oracle.eftlink.paypal.data.StoreLocationResponse;

/**
 * EFTLink core for PayPal QR payments. There is no PED, so device and line-item calls only log.
 * authorise routes payments, refunds and reversals to PaymentService, using access tokens from
 * TokenService. Store enrolment happens at logon, and the result is kept in
 * paypal_dynamic.properties.
 */
public class PayPalCore implements EPSCore_1_5 {

  private EPSHost host;
  private static final EPSLogger LOG = EPSLogger.getEPSLogger(PayPalCore.class);
  protected EPSProperties configProperties;
  protected EPSProperties dynamicProperties;
  public static final String DYNAMIC_PROPERTIES_FILE_NAME = "paypal_dynamic.properties";
  public static final String DEFAULT_BASE_URL = "https://api.paypal.com";
  public static final String SANDBOX_BASE_URL = "https://api.sandbox.paypal.com";
  public static final String CAPTURE_END_POINT_CONFIG_KEY = "capture.endpoint";
  public static final String GET_TOKEN_END_POINT_CONFIG_KEY = "token.endpoint";
  public static final String LOCATION_API_END_POINT = "location.endpoint";
  public static final String CANCEL_API_END_POINT = "cancel.endpoint";
  public static final String DEFAULT_CAPTURE_ENDPOINT = "/v2/retail/captures";
  public static final String DEFAULT_LOCATION_ENDPOINT = "/retail/merchant/v1/locations";
  public static final String DEFAULT_TOKEN_ENDPOINT = "/v1/oauth2/token";
  public static final String KEY_RETAILER_ID = "retailer.id";
  public static final String KEY_RETAILER_INTERNAL_NAME = "store.id";
  public static final String KEY_MERCHANT_CATEGORY_CODE = "merchant.category.code";
  public static final String KEY_CONNECT_TIMEOUT = "connect.timeout";
  public static final String KEY_PAYMENT_READ_TIMEOUT = "payment.read.timeout";
  public static final String KEY_OTHER_READ_TIMEOUT = "other.read.timeout";

  public static final String PARTNER_ATTRIBUTION_ID = "OracleXStoreRetail_STP_QRC";

  private StoreDetails storeDetails;
  private String baseApiUrl;
  private TokenService tokenService;
  private String storeApiClientId;
  private String storeApiClientSecret;
  private String paymentApiClientId;
  private String paymentApiClientSecret;
  private PaymentService paymentService;
  /**
   * Volatile because abort() can arrive on a different thread from authorise. Once set, it stays
   * set until processPayment consumes it before a capture, or the capture it reached has ended.
   */
  private volatile boolean abort;
  /**
   * Set at every logon, even to null. When empty, authorise fills it from the first request and
   * keeps that value until the next logon. It becomes the first segment of every invoice ID.
   */
  private String storeID;
  public static final String NUMBER_OF_EPS_CORES = "NumEPSCores";


  /**
   * Constant for number of EPS Core 0
   */
  public static final String NUMBER_OF_EPS_CORES_DEFAULT = "0";
  /**
   * Store client ID encrypted
   */
  public static final String LOCATION_API_CLIENT_ID_KEY = "location.api.client.id";
  /**
   * Store client secret encrypted
   */
  public static final String LOCATION_API_CLIENT_SECRET_KEY = "location.api.client.secret";
  /**
   * Payment client ID encrypted
   */
  public static final String PAYMENT_API_CLIENT_ID_KEY = "payment.api.client.id";
  /**
   * Payment client secret encrypted
   */
  public static final String PAYMENT_API_CLIENT_SECRET_KEY = "payment.api.client.secret";
  /**
   * Store client ID encrypted IV
   */
  public static final String LOCATION_API_CLIENT_ID_IV_KEY = "location.api.client.id.iv";
  /**
   * Store client secret encrypted IV
   */
  public static final String LOCATION_API_CLIENT_SECRET_IV_KEY = "location.api.client.secret.iv";
  /**
   * Payment client ID encrypted IV
   */
  public static final String PAYMENT_API_CLIENT_ID_IV_KEY = "payment.api.client.id.iv";
  /**
   * Payment client secret encrypted IV
   */
  public static final String PAYMENT_API_CLIENT_SECRET_IV_KEY = "payment.api.client.secret.iv";
  /**
   * Key used to store the store name
   */

  public static final String KEY_STORE_NAME = "store.name";
  public static final String KEY_STORE_LATITUDE = "store.latitude";
  public static final String KEY_STORE_LONGITUDE = "store.longitude";
  public static final String PAYPAL_CONFIG_FILE_NAME = "paypal.properties";

  public static final String PAYPAL_BASE_API_URL_CONFIG_KEY = "base.api.url";
  public static final String TXT_PROCESSING_PAYMENT_TRANSLATION_KEY = "TXT_PROCESSING_PAYMENT";
  public static final String TXT_PROCESSING_VOID_TRANSLATION_KEY = "TXT_PROCESSING_VOID";
  public static final String TXT_PROCESSING_REFUND_TRANSLATION_KEY = "TXT_PROCESSING_REFUND";
  public static final String TXT_UNSUPPORTED_REQUEST_TYPE_TRANSLATION_KEY = "TXT_UNSUPPORTED_REQUEST_TYPE";
  public static final String TXT_COULD_NOT_OBTAIN_TOKEN_TRANSLATION_KEY = "TXT_COULD_NOT_OBTAIN_TOKEN";
  public static final String DEFAULT_CANCEL_ENDPOINT = "/v2/retail/cancel";

  public static final String QR_CODE_MAX_LENGTH_KEY = "qr.code.max.length";

  public static final String PAYPAL_QR_CODE_START_INDICATOR_KEY = "paypal.qr.code.start.indicator";
  public static final String VENMO_QR_CODE_START_INDICATOR_KEY = "venmo.qr.code.start.indicator";
  public static final String DEFAULT_PAYPAL_QR_CODE_START_INDICATOR = "79";
  public static final String DEFAULT_VENMO_QR_CODE_START_INDICATOR = "89";


  /**
   * This will return the StoreDetails static  information that was configured
   * in paypal.properties.
   * @return
   */
  public StoreDetails getStoreDetails() {
    return storeDetails;
  }

  /**
   * This will return a DeviceResponse that is a DeviceResponse is true.
   * This method should not be called because PayPal API does not support
   * custom form. PayPal is done through a mobile scanner, not by a PED
   * @param request
   * @return
   */
  @Override
  public DeviceResponse deviceAccess(DeviceRequest request) {
    LOG.info("PayPal does not support custom form because there is no PED involved");
    return new DeviceResponse(true);
  }

  /**
   * This will perform nothing because, there is no PED involved for paypal,
   * so we should not need to stop device interaction
   * @param transactionNumber
   */
  @Override
  public void posTransactionInProgress(long transactionNumber) {
    LOG.info("PayPal does not support line item display because there is no PED involved");

  }

  /**
   * This will return false because cancellation is not supported
   * @return
   */
  @Override
  public boolean getCapCancellation() {
    return false;
  }

  /**
   * This will get the id and version of the PayPal core
   * @return String
   */
  @Override
  public String getId() {
    return "PayPalCore " + Version.BUILD_VERSION;
  }

  /**
   * This will init
   * @param argHost
   * @param params
   * @param argProperties
   */
  @Override
  public void init(EPSHost argHost, String[] params, EPSProperties argProperties) {
    this.host = argHost;
    LOG.info(this.getId());
    // Dynamic properties hold the credentials and enrolment state, and they are written back to
    // disk by logon. Config properties are read-only here.
    EFTLink.checkExists(PAYPAL_CONFIG_FILE_NAME);
    EFTLink.checkExists(DYNAMIC_PROPERTIES_FILE_NAME);
    this.dynamicProperties = new EPSFileProperties(DYNAMIC_PROPERTIES_FILE_NAME);
    this.configProperties = new EPSFileProperties(PAYPAL_CONFIG_FILE_NAME);
    // Properties passed in by the host override any same-named key from paypal.properties.
    // Text.add runs after this merge, so translations also see the overrides.
    argProperties.forEach((k, v) -> configProperties.setProperty(k.toString(), v.toString()));
    Text.add("paypal", configProperties);
    // Falls back to the production URL when base.api.url is absent. Pointing at the sandbox needs
    // an explicit config entry.
    this.baseApiUrl = configProperties.getProperty(PAYPAL_BASE_API_URL_CONFIG_KEY, DEFAULT_BASE_URL);
    this.storeApiClientId = dynamicProperties.getProperty(LOCATION_API_CLIENT_ID_KEY);
    this.storeApiClientSecret = dynamicProperties.getProperty(LOCATION_API_CLIENT_SECRET_KEY);
    this.paymentApiClientId = dynamicProperties.getProperty(PAYMENT_API_CLIENT_ID_KEY);
    // Only the payment credentials are mandatory. A missing one throws and aborts init before any
    // service is built. Missing location credentials are only noticed at logon, when no token can
    // be obtained.
    if (Utils.isNullOrEmpty(this.paymentApiClientId)) {
      LOG.error("Payment API client ID is missing from configuration");
      throw new RuntimeException("Payment API client ID is missing from configuration");
    }
    this.paymentApiClientSecret = dynamicProperties.getProperty(PAYMENT_API_CLIENT_SECRET_KEY);
    if (Utils.isNullOrEmpty(this.paymentApiClientSecret)) {
      LOG.error("Payment API client secret is missing from configuration");
      throw new RuntimeException("Payment API client secret is missing from configuration");
    }
    this.tokenService = new TokenService(baseApiUrl, configProperties, dynamicProperties);
    this.paymentService = new PaymentService(baseApiUrl, configProperties, argHost);
    // The static store from paypal.properties, with defaults "open", "none", "fixed", "none". It is
    // sent when logon has no StoreInformation. toPayPalStoreDetails copies gratuity type, mobility,
    // tab type and availability from here, so init must run first.
    this.storeDetails = new StoreDetails();
    storeDetails.setAvailability(this.configProperties.getProperty("store.availability", "open"));
    storeDetails.setGratuityType(this.configProperties.getProperty("store.gratuityType", "none"));
    storeDetails.setMobility(this.configProperties.getProperty("store.mobility", "fixed"));
    storeDetails.setTabType(this.configProperties.getProperty("store.tabType", "none"));
    storeDetails.setInternalName(configProperties.getProperty(KEY_RETAILER_INTERNAL_NAME));
    storeDetails.setName(configProperties.getProperty(KEY_STORE_NAME));
    storeDetails.setLatitude(Float.parseFloat(configProperties.getProperty(KEY_STORE_LATITUDE, "0")));
    storeDetails.setLongitude(Float.parseFloat(configProperties.getProperty(KEY_STORE_LONGITUDE, "0")));
    storeDetails.setAddress(new Address(configProperties.getProperty("store.address.line1"),
      configProperties.getProperty("store.address.line2"), configProperties.getProperty("store.address.city"),
      configProperties.getProperty("store.address.state"), configProperties.getProperty("store.address.country"),
      configProperties.getProperty("store.address.postalCode")));


  }

  /**
   * This will logon
   * @param posID
   * @param operatorID
   * @return EPSResult
   */
  @Override
  public EPSResult logon(String posID, String operatorID) {
    // Passes a null storeID, which clears the field. authorise then takes the store ID from the
    // first request.
    return logon(posID, null, operatorID);
  }

  /**
   * This will log off
   * @return EPSResult
   */
  @Override
  public EPSResult logoff() {
    return new EPSResult(true);
  }

  /**
   * This will reconcile
   * @param reconciliationType
   * @return EPSResult
   */
  @Override
  public EPSResult reconciliation(int reconciliationType) {
    return new EPSResult(true);
  }

  /**
   * This will perform nothing because PayPal does not support maintenance from POS
   */
  @Override
  public void maintenance() {
    LOG.info("PayPal core does not support service admin functions");
  }

  /**
   * This will see if it can authorize
   * @param request
   * @return EPSResult
   */
  @Override
  public EPSResult authorise(EPSRequest request) {
    EPSResult result = new EPSResult(false);
    if (Utils.isNullOrEmpty(storeID)) {
      //Store ID was not set at logon, so take it from the request
      storeID = request.getStoreID();
      if(Utils.isNullOrEmpty(storeID)) {
        LOG.warn("Store ID is missing in the request");
      }
    }

    // Actions 1 and 5 share one path. A PayPal wallet is captured whatever the action. Without
    // one, a request with qualifier 5 is referred to the host only when NumEPSCores is a positive
    // whole number. Anything else just shows the unsupported message.
    switch (request.getAction()) {
      case 1: //payment
      case 5:
        EPSWallet wallet = request.getWallet();
        if(wallet != null && wallet.getWalletType() == EPSWallet.WalletType.PAYPAL) {
          host.display(Text.translate(TXT_PROCESSING_PAYMENT_TRANSLATION_KEY), false);
          result = processPayment(request);
        } else if(request.getActionQualifier() == 5) {
          String totalCores = configProperties.getProperty(NUMBER_OF_EPS_CORES,
            NUMBER_OF_EPS_CORES_DEFAULT);
          // isNumeric runs first so parseInt only ever sees a string of digits. A missing key
          // gives "0", which means no referral.
          if ((isNumeric(totalCores)) && (Integer.parseInt(totalCores) > 0)) {
            result = getReferral(request);
          } else {
            host.display(Text.translate(TXT_UNSUPPORTED_REQUEST_TYPE_TRANSLATION_KEY), false);
          }
        }
      else {
          host.display(Text.translate(TXT_UNSUPPORTED_REQUEST_TYPE_TRANSLATION_KEY), false);
        }
        break;
      case 2: //refund
        host.display(Text.translate(TXT_PROCESSING_REFUND_TRANSLATION_KEY), false);
        result = processRefund(request);
        break;
      case 3: //reversal
        host.display(Text.translate(TXT_PROCESSING_VOID_TRANSLATION_KEY), false);
        result = processReversal(request);
        break;
      default:
        host.display(Text.translate(TXT_UNSUPPORTED_REQUEST_TYPE_TRANSLATION_KEY), false);
        LOG.warn("Unsupported transaction request for PayPal");
    }

    // Unsupported actions return the initial unsuccessful result without an operator message.
    return result;
  }

  /**
   * Only tokenized refunds are possible. A missing card or token returns unsuccessful without any
   * call to PayPal.
   */
  protected EPSResult processRefund(EPSRequest request) {
    EPSResult result = new EPSResult(false);
    //No card object
    if(request.getCard() == null) {
      LOG.warn("Missing required card object. PayPal only supports tokenized refund.");
      return result;
    }

    // This token identifies the original transaction at PayPal and is passed to refund alongside
    // the access token.
    String transactionToken = request.getCard().getToken();
    if(Utils.isNullOrEmpty(transactionToken)) {
      LOG.warn("PayPal only supports tokenized refund. Transaction token is required but is missing");
    } else {
      String invoiceId =
        generateInvoiceID(host.getSession().getWorkstationID(), request.getTransactionNumber() + "",
          paymentService.getSequenceNumber());

      RefundRequest refundRequest = RefundRequest.toPayPalRefundRequest(invoiceId, request,
        configProperties,
        dynamicProperties);

      if(refundRequest == null) {
        LOG.warn("Invalid refund request");
        return result;
      }

      PayPalAccessToken accessToken =
        tokenService.getAccessToken(TokenService.TokenType.PAYMENT, paymentApiClientId, paymentApiClientSecret,
          false);
      if(accessToken != null && !Utils.isNullOrEmpty(accessToken.getToken())) {
        if(paymentService == null) {
          paymentService = new PaymentService(baseApiUrl, configProperties, host);
        }
        RefundResponse refundResponse =
          paymentService.refund(refundRequest, transactionToken, accessToken.getToken());
        result = refundResponse.toEPSResult(request);
      } else {
        result.setOperatorMessage(Text.translate(TXT_COULD_NOT_OBTAIN_TOKEN_TRANSLATION_KEY));
        LOG.warn("Could not obtain an access token at this time");

      }
    }
    return result;

  }

  /**
   * Cancels the original transaction by its acquirer reference. PayPalUtils maps only actions 1
   * and 2 to a request type; other actions yield null. A null CancelResponse leaves the result
   * unsuccessful with no operator message.
   */
  protected EPSResult processReversal(EPSRequest request) {
    EPSResult result = new EPSResult(false);
    PayPalAccessToken token =
      tokenService.getAccessToken(TokenService.TokenType.PAYMENT, paymentApiClientId, paymentApiClientSecret,
        false);
    if(token != null && !Utils.isNullOrEmpty(token.getToken())) {
      if(paymentService == null) {
        paymentService = new PaymentService(baseApiUrl, configProperties, host);
      }
      //Retrieve the request type from action code
      EPSOriginalTransaction origTrans = request.getOriginalTransaction();
      CancelRequest cancelRequest = new CancelRequest(origTrans.getAcquirerTransactionReference(),
        PayPalUtils.toPayPalRequestType(origTrans.getAction()));
      CancelResponse cancelResponse = paymentService.cancelTransaction(cancelRequest, token.getToken());
      if(cancelResponse != null) {
        LOG.info("Cancel result: " + cancelResponse.isApprove());
        result.setSuccessful(cancelResponse.isApprove());

      }
    } else {
      result.setOperatorMessage(Text.translate(TXT_COULD_NOT_OBTAIN_TOKEN_TRANSLATION_KEY));

    }

    return result;
  }

  /**
   * The access token is fetched before the abort check, so an aborted request still makes the
   * token call.
   */
  protected EPSResult processPayment(EPSRequest epsRequest) {
    EPSResult result = new EPSResult(false);
    PayPalAccessToken accessToken =
      tokenService.getAccessToken(TokenService.TokenType.PAYMENT, paymentApiClientId, paymentApiClientSecret,
        false);
    if(accessToken != null && !Utils.isNullOrEmpty(accessToken.getToken())) {
      if(paymentService == null) {
        paymentService = new PaymentService(baseApiUrl, configProperties, host);
      }
      //An abort was received; the next payment request is treated as aborted and the flag is cleared
      if(abort) {
        LOG.info("Aborting payment request");
        result.setErrorCode(6);
        LOG.info("Clearing abort flag");
        abort = false;
        // abort() passed the flag on to the payment service too; it is consumed here.
        paymentService.setAbort(false);
      } else {
        try {
          String invoiceId =
            generateInvoiceID(host.getSession().getWorkstationID(),
              epsRequest.getTransactionNumber() + "", paymentService.getSequenceNumber());
          CaptureRequest captureRequest =
            CaptureRequest.toPayPalCaptureRequest(invoiceId, epsRequest, configProperties,
              dynamicProperties);
          CaptureResponse captureResponse =
            paymentService.capturePayment(captureRequest, accessToken.getToken());
          // An abort that came during the capture was handled and cleared by the payment service.
          abort = false;
          if(captureResponse != null) {
            // Only one retry. resendCapturePayment asks for a fresh token and does not inspect the
            // second response for invalid_token again.
            if("invalid_token".equalsIgnoreCase(captureResponse.getError())) {
              LOG.warn("Got an invalid token response. Getting a new token and recapture");
              //recapture by getting a new token and resend it
              result = resendCapturePayment(captureRequest, epsRequest);
            } else {
              result = captureResponse.toEPSResult(epsRequest, configProperties);
            }
          }
        } catch(InvalidRequestException e) {
          LOG.warn("received an invalid request from POS");
        }
      }
    } else {
      result.setOperatorMessage(Text.translate(TXT_COULD_NOT_OBTAIN_TOKEN_TRANSLATION_KEY));

    }
    return result;
  }

  /**
   * The last argument is true here, where every other token request passes false. This is the call
   * made after PayPal rejected the previous token. The same CaptureRequest, and so the same
   * invoice ID, is sent again.
   */
  protected EPSResult resendCapturePayment(CaptureRequest captureRequest, EPSRequest epsRequest) {
    EPSResult result = new EPSResult(false);
    PayPalAccessToken accessToken =
      tokenService.getAccessToken(TokenService.TokenType.PAYMENT, paymentApiClientId, paymentApiClientSecret,
        true);
    if(accessToken != null && !Utils.isNullOrEmpty(accessToken.getToken())) {
      CaptureResponse captureResponse =
        paymentService.capturePayment(captureRequest, accessToken.getToken());
      if(captureResponse != null) {
        result = captureResponse.toEPSResult(epsRequest, configProperties);
      }
    } else {
      LOG.warn("Could not obtain an access token when resending the capture payment");
    }
    return result;
  }

  /**
   * Format is storeID:registerID:posTransID:sequence, and empty parts are dropped together with
   * their colon. Example: store "101", register "3", transaction "45", sequence 7 gives
   * "101:3:45:7". Without a store ID it gives "3:45:7". Callers pass a long plus "", which is
   * never empty, so a transaction number of 0 still yields "0".
   */
  private String generateInvoiceID(String registerID, String posTransID, int internalSequence) {
    StringBuilder invoiceID = new StringBuilder(256);
    if(!Utils.isNullOrEmpty(this.storeID)) {
      invoiceID.append(this.storeID).append(":");
    } else {
      LOG.warn("Store ID is missing from POS");
    }
    if(!Utils.isNullOrEmpty(registerID)) {
      invoiceID.append(registerID).append(":");
    } else {
      LOG.warn("Workstation ID is missing from POS");
    }
    if(!Utils.isNullOrEmpty(posTransID)) {
      invoiceID.append(posTransID).append(":");
    } else {
      LOG.warn("POS Transaction number is 0");
    }
    invoiceID.append(internalSequence);
    return invoiceID.toString();
  }

  /**
   * This will perform nothing. PayPal interface does not support line item display
   *
   * @param transactionInProgress
   */
  @Override
  public void posTransactionInProgress(boolean transactionInProgress) {
    LOG.info("PayPal does not support line item display because there is no PED involved");
  }

  /**
   * This will perform nothing
   */
  @Override
  public void shutdown() {
    LOG.info("Received a shutdown");
  }

  /**
   * This will flag an abort and pass it on to the payment service
   */
  @Override
  public void abort() {
    LOG.info("Received an abort..");
    // Repeated aborts are ignored until processPayment clears the flag. The payment service is
    // told only if its own flag is not already set; the payment service clears its own flag.
    if(!abort) {
      abort = true;
      if(paymentService != null && !paymentService.isAbort()) {
        LOG.info("Received an abort,processsing it");
        paymentService.setAbort(true);
      }
    } else {
      LOG.info("Already processing abort");
    }
  }

  /**
   * This will return false. Reversal capability is not reported
   * @return
   */
  @Override
  public boolean getCapReversal() {
    return false;
  }

  /**
   * This will return false. PayPal API does not support cap manual pan
   * @return
   */
  @Override
  public boolean getCapManualPAN() {
    return false;
  }

  /**
   * This will attempt to log on
   *
   * @param posID
   * @param storeID
   * @param operatorID
   * @return
   */
  public EPSResult logon(String posID, String storeID, String operatorID) {
    return logon(posID, storeID, operatorID, null);
  }

  @Override
  public EPSResult logon(String posID, String storeID, String operatorID,
    StoreInformation storeInfo) {
    // Enrolment is skipped once store.enrolled is true, so logon makes no network calls for an
    // enrolled store. Setting it back to false forces a new createLocation.
    boolean enrolled = dynamicProperties.getBoolean("store.enrolled", false);
    // Assigned before the enrolment check, so even a failed enrolment replaces the previous store
    // ID.
    this.storeID = storeID;
    if (!enrolled) {
      LocationService svc = new LocationService(baseApiUrl, configProperties);
      PayPalAccessToken accessToken =
        tokenService.getAccessToken(TokenService.TokenType.LOCATION, storeApiClientId, storeApiClientSecret,
          false);
      if(accessToken != null && !Utils.isNullOrEmpty(accessToken.getToken())) {
        StoreDetails storeDetailsToUse = null;
        if(storeInfo != null) {
          // POS-supplied store information takes precedence over the static details from
          // paypal.properties.
          storeDetailsToUse = toPayPalStoreDetails(storeInfo, storeID);
        } else {
          storeDetailsToUse = this.storeDetails;
        }
        StoreLocationResponse storeLocationResponse =
          svc.createLocation(storeDetailsToUse, accessToken.getToken());
        if(storeLocationResponse == null) {
          LOG.warn("Failed enrolling the store location");
          return new EPSResult(false);
        } else {
          //Store location already exists at PayPal
          if(LocationService.ERROR_CODE_LOCATION_ALREADY_EXIST.equals(storeLocationResponse.getErrorCode())) {
            dynamicProperties.setProperty("store.enrolled", "true");
            ((EPSFileProperties) dynamicProperties).store();
            LOG.info("store.enrolled flag is updated in dynamic properties");
          } else if(storeLocationResponse.isValid()) {
            // The payer ID returned by PayPal is saved as retailer.id for later requests.
            dynamicProperties.setProperty(KEY_RETAILER_ID, storeLocationResponse.getPayerId());
            dynamicProperties.setProperty("store.enrolled", "true");
            ((EPSFileProperties) dynamicProperties).store();
            LOG.info("Dynamic properties updated");
          } else {
            LOG.warn("Store details has invalid data");
            return new EPSResult(false);
          }


        }
      } else {
        // Still returns success, but store.enrolled stays false, so the next logon tries to enroll
        // again.
        LOG.warn("Could not obtain an access token from PayPal");
      }
    } else {
      LOG.info("Store was already enrolled. If this is a new store, update the store.enrolled setting to false in "
        + DYNAMIC_PROPERTIES_FILE_NAME);
    }
    return new EPSResult(true);
  }

  /**
   * Merges the address, name, phone and coordinates from the POS with static settings loaded at
   * init. A null storeInfo gives an empty StoreDetails.
   */
  protected StoreDetails toPayPalStoreDetails(StoreInformation storeInfo, String storeID) {
    StoreDetails storeDetailsResult = new StoreDetails();
    if(storeInfo != null) {
      Address address =
        new Address(storeInfo.getAddressLine1(), storeInfo.getAddressLine2(), storeInfo.getCity(),
          storeInfo.getState(), storeInfo.getCountry(), storeInfo.getPostalCode());
      storeDetailsResult.setAddress(address);
      storeDetailsResult.setGratuityType(this.storeDetails.getGratuityType());
      storeDetailsResult.setInternalName(storeID);
      storeDetailsResult.setLatitude(storeInfo.getLatitude());
      storeDetailsResult.setLongitude(storeInfo.getLongitude());
      storeDetailsResult.setMobility(this.storeDetails.getMobility());
      storeDetailsResult.setName(storeInfo.getStoreName());
      storeDetailsResult.setPhoneNumber(storeInfo.getPhoneNumber());
      storeDetailsResult.setTabType(this.storeDetails.getTabType());
      storeDetailsResult.setAvailability(this.storeDetails.getAvailability());
    }
    return storeDetailsResult;
  }

  protected EPSResult getReferral(EPSRequest request) {
		// Hands the request to the host's referral handling, passing this core.
		return host.referral(request, this);
	}

  protected boolean isNumeric(String string) {
		// Accepts only one or more ASCII digits; signs, spaces, empty strings and null are
		// rejected.
		if ((string != null) && string.matches("\\d+")) {
			return true;
		}
		return false;
	}

}
