/*
 * Holds one immutable HTTP reply: its body, whether it timed out, and its status code.
 */
package oracle.eftlink.paypal;

public class PayPalResponse {
  private final String responseBody;
  private final boolean timeout;
  private final int httpResponseCode;
  public PayPalResponse(String responseBody, boolean timeout, int httpResponseCode) {
    this.responseBody = responseBody;
    this.timeout = timeout;
    this.httpResponseCode = httpResponseCode;
  }
  public boolean isTimeout() {
    return timeout;
  }

  public String getResponseBody() {
    return responseBody;
  }

  public int getHttpResponseCode() {
    return httpResponseCode;
  }
  /**
   * A timeout always fails, even with code 200; otherwise any code from 200 to 299, such as 204,
   * succeeds.
   */
  public boolean isSuccessful(){
    return !this.timeout && (this.httpResponseCode >= 200 && this.httpResponseCode < 300);
  }
}
