package oracle.eftlink.paypal;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

import oracle.eftlink.paypal.data.CancelResponse;
import oracle.eftlink.paypal.data.CaptureResponse;

//Helper Class
public final class PayPalUtils {
  private static final EPSLogger LOG = EPSLogger.getEPSLogger(PayPalUtils.class);
  /**
   * Built once from the JDK's two-letter codes. The lookup is case-sensitive, so "us" is rejected.
   */
  private static final Set<String> ISO_COUNTRIES =
    new HashSet<>(Arrays.asList(Locale.getISOCountries()));
  private PayPalUtils() {
  }

  /**
   * Check if ISO3166 country code is in the list
   */
  public static boolean isValidISO3166Country(String argCountryCode) {
    return argCountryCode != null && argCountryCode.length() == 2 && ISO_COUNTRIES
      .contains(argCountryCode);
  }

  /**
   * Check for valid ISO 4217 currency code
   */
  public static boolean isValidCurrencyCode(String argCurrencyCode) {
    boolean result = true;
    if(argCurrencyCode == null) {
      result = false;
    } else {
      try {
        // getInstance throws on an unknown code instead of returning null, so the catch is what
        // produces false.
        result = Currency.getInstance(argCurrencyCode) != null;
      } catch(IllegalArgumentException ex) {
        result = false;
      }
    }
    return result;
  }

  /**
   * Create PayPal-Request-Id using Java UUID generator. HTTP Header required for POST requests
   */
  public static String createPayPalRequestId() {
    return UUID.randomUUID().toString();
  }

  public static void pause(long millis) {
    try {
      // Zero or negative means the 3000 ms default. An interrupt simply ends the wait early.
      if(millis <= 0) {
        millis = 3000; //default to 3 seconds
      }
      Thread.sleep(millis);
    } catch(InterruptedException e) {
      //ignore
    }
  }

  /**
   *
   * @param captureResponse CaptureResponse object obtained from PayPal
   * @return true if PayPal returned a capture response object and reported a successful status
   */
  public static boolean isApprove(CaptureResponse captureResponse) {
    return captureResponse != null && captureResponse.getTransactionResult() != null
      && TransactionStatus.SUCCESS.name().equals(captureResponse.getTransactionResult().getStatus());
  }

  public static boolean isApprove(CancelResponse cancelResponse) {
    // Approved unless both name and message are present, because an error reply carries both. A
    // null response counts as not approved.
    return cancelResponse != null
      && (cancelResponse.getName() == null || cancelResponse.getMessage() == null);
  }

  /**
   * Only payment and refund map to a PayPal type. Any other action returns null.
   */
  public static String toPayPalRequestType(int action) {
    switch(action) {
      case 1: //payment
        return "CAPTURE";
      case 2: //refund
        return "REFUND";
      default:
        LOG.warn("Action " + action + " is not a valid transaction type for PayPal");
        return null;
    }
  }

  /**
   * Check if Transaction was approved by looking at the HTTP Response Code
   */
  public static boolean approveHttpCode(int httpResponseCode) {
    // Accepts 200, 201, 202 and 204 only. Other 2xx codes, which PayPalResponse.isSuccessful
    // accepts, do not count here.
    return httpResponseCode == HttpURLConnection.HTTP_OK
      || httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT || httpResponseCode == HttpURLConnection.HTTP_CREATED
      || httpResponseCode == HttpURLConnection.HTTP_ACCEPTED;
  }

/**
 * Same prefix test as isVenmo; only the indicator passed in differs. Null or empty arguments
 * return false.
 */
public static boolean isPayPal(String qrCode, String startTextIndicator) {
  return !Utils.isNullOrEmpty(qrCode) && !Utils.isNullOrEmpty(startTextIndicator)  && qrCode.startsWith(startTextIndicator);
}

  public static boolean isVenmo(String qrCode, String startTextIndicator) {
    return !Utils.isNullOrEmpty(qrCode) && !Utils.isNullOrEmpty(startTextIndicator)  &&  qrCode.startsWith(startTextIndicator);
  }
  public static boolean isQRCodeValid(String qrCode, int maxDigit) {
    // The maximum length is inclusive, and a maxDigit of zero or less rejects every code.
    return !Utils.isNullOrEmpty(qrCode) && qrCode.length() <= maxDigit;
  }
}
