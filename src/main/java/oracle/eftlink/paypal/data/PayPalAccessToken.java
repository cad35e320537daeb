package oracle.eftlink.paypal.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

/**
 * Access token from PayPal's OAuth2 client-credentials answer. It expires expires_in seconds
 * after it was read.
 */
public class PayPalAccessToken {
	@SerializedName("access_token")
	private String token;
	@SerializedName("token_type")
	private String tokenType;
	@SerializedName("expires_in")
	private long expiresIn;

	private transient long readTimeMillis;

	private static final Gson GSON = new Gson();
	private static final EPSLogger LOG = EPSLogger.getEPSLogger(PayPalAccessToken.class);

	/**
	 * Read a token from the JSON answer of the token endpoint
	 * 
	 * @param json
	 *            the response body
	 * @return the token, or null when the body has none or can't be read
	 */
	public static PayPalAccessToken toPayPalAccessToken(String json) {
		try {
			PayPalAccessToken accessToken = GSON.fromJson(json, PayPalAccessToken.class);
			if (accessToken == null || Utils.isNullOrEmpty(accessToken.token)) {
				LOG.warn("Access token response has no token");
				return null;
			}
			accessToken.readTimeMillis = System.currentTimeMillis();
			return accessToken;
		} catch (JsonSyntaxException ex) {
			LOG.warn("Received a malformed access token response");
			return null;
		}
	}

	/**
	 * @return the access token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return true once expires_in seconds have passed since the token was read
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() >= readTimeMillis + expiresIn * 1000L;
	}
}
