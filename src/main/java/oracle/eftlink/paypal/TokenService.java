/*
 * Gets OAuth2 client-credentials access tokens from the PayPal token endpoint and caches one per
 * TokenType in a static map shared by all instances. The caller passes the encrypted client ID and
 * secret, and the matching IVs are read from the dynamic properties by token type. Both values are
 * decrypted with an Encryptor over a named keystore, joined as id:secret, Base64-encoded and sent
 * with basic authentication. A cached token is reused until it reports itself expired or the
 * caller asks for a new one.
 */
package oracle.eftlink.paypal;

import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import manito.eft.common.Utils;
import manito.eft.common.encryption.Encryptor;
import manito.eft.interfaces.EPSProperties;

import oracle.eftlink.paypal.data.PayPalAccessToken;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//This service obtains PayPal access token that can be used
//to call PayPal APIs, including payment
public class TokenService {
    private final String baseApiUrl;
    private final EPSProperties configProperties;
    /**
     * Used here only as the source of the per-type IVs.
     */
    private final EPSProperties dynamicProperties;

    //PayPal location API and payment APIs need two different tokens.
    public static enum TokenType {

        LOCATION,
        PAYMENT
    }

    /**
     * Static, so a token fetched through one TokenService is reused by every other in the JVM.
     * Keying by type keeps LOCATION and PAYMENT tokens from replacing each other.
     */
    private static final Map<TokenType, PayPalAccessToken> accessTokens = new HashMap<TokenType, PayPalAccessToken>();

    private final static Logger LOG = LogManager.getLogger(TokenService.class);

    /**
     * Left null if cipher setup fails, and token requests then return null instead of decrypting.
     */
    private Encryptor encryptor;


    public TokenService(final String baseApiUrl, final EPSProperties argConfigProperties, final EPSProperties argDynamicProperties){
        this.baseApiUrl=baseApiUrl;
        this.configProperties=argConfigProperties;
        this.dynamicProperties=argDynamicProperties;
        try {
            this.encryptor = new Encryptor("paypal.keystore", (String) null);
        } catch(NoSuchAlgorithmException e) {
            LOG.warn("Encryption init failed"+e.getMessage());

        } catch(NoSuchPaddingException e) {
            LOG.warn("Encryption init failed"+e.getMessage());

        }
    }
    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    /**
     * Returns the cached token when present, unexpired and requestANewOne is false, and otherwise
     * fetches a new one. A null type or a failed fetch returns null, and a failed fetch with
     * nothing cached leaves the map untouched.
     */
    public PayPalAccessToken getAccessToken(TokenType tokenType, String encryptedClientId, String encryptedClientSecret, boolean requestANewOne){
        PayPalAccessToken token = null;
        if (tokenType != null) {
            token=accessTokens.get(tokenType);
            //pick the IVs that belong to the requested token type
            String encryptedClientIdIv = null;
            String encryptedClientSecretIv = null;
            // Every type other than LOCATION reads the payment IVs.
            if (TokenType.LOCATION == tokenType) {
                encryptedClientIdIv= dynamicProperties.getProperty("location.api.client.id.iv");
                encryptedClientSecretIv=dynamicProperties.getProperty("location.api.client.secret.iv");
            } else {
                encryptedClientIdIv= dynamicProperties.getProperty("payment.api.client.id.iv");
                encryptedClientSecretIv=dynamicProperties.getProperty("payment.api.client.secret.iv");
            }
            if (token == null  || requestANewOne){
                token=this.getAccessToken(encryptedClientId, encryptedClientSecret, encryptedClientIdIv, encryptedClientSecretIv);
                if (token==null) {
                    LOG.warn("Could not obtain an access token from PayPal");
                } else {
                    accessTokens.put(tokenType, token);
                }
            } else if (token.isExpired()){
                token=this.getAccessToken(encryptedClientId, encryptedClientSecret, encryptedClientIdIv, encryptedClientSecretIv);
                accessTokens.put(tokenType, token);
            }
        } else {
            LOG.warn("Token Type is required");
        }
        return token;
    }
    /**
     * Returns null when the ID or secret is missing, the encryptor is absent, either value fails
     * to decrypt, the response is not successful, or InvalidRequestException is caught.
     */
    private PayPalAccessToken getAccessToken(String encryptedClientId, String encryptedClientSecret, String encryptedClientIdIV , String encryptedClientSecretIV){
        PayPalResponse response;
        PayPalAccessToken accessToken = null;
        if (Utils.isNullOrEmpty(encryptedClientId)){
            LOG.warn("Client ID is required");
        } else if (Utils.isNullOrEmpty(encryptedClientSecret)) {
            LOG.warn("Client secret is required");
        } else {
            if (this.encryptor == null) {
                LOG.error("Error initialzing the encryptor");
                return accessToken;
            }

            String clientId = decrypt(encryptedClientId, encryptedClientIdIV);
            String clientSecret = decrypt(encryptedClientSecret, encryptedClientSecretIV);
            if (clientId == null || clientSecret == null) {
                return accessToken;
            }
            String auth = clientId + ":" + clientSecret;
            // getBytes uses the platform default charset; for example id a and secret b give a:b,
            // which encodes to YTpi.
            String authentication = Base64.getEncoder().encodeToString(auth.getBytes());
            String content = "grant_type=client_credentials";
            try {
                int connectTimeout=configProperties.getInteger("connect.timeout", 5000);
                int readTimeout=configProperties.getInteger("other.read.timeout", 120000);
                String tokenEndPoint=configProperties.getProperty("token.endpoint", "/v1/oauth2/token");
                PayPalCommunicator comm=new PayPalCommunicator(baseApiUrl+tokenEndPoint, connectTimeout, readTimeout);
                // Passes no extra headers, and the Base64 string is sent as basic credentials
                // rather than a bearer token.
                response=comm.sendRequestGetResponse(content, authentication, PayPalCommunicator.AUTHENTICATION_TYPE.BASIC, "POST", "application/x-www-form-urlencoded", null);
                if(response != null){
                    if (response.isSuccessful()){
                        accessToken = PayPalAccessToken.toPayPalAccessToken(response.getResponseBody());
                    } else if (response.getHttpResponseCode()== HttpURLConnection.HTTP_UNAUTHORIZED){
                        LOG.error("Received unauthorized response when getting a token from PayPal. Check your client Id and secret in the config");
                    }
                } else {
                    LOG.warn("Unable to obtain an access token from PayPal");
                }
            } catch(InvalidRequestException e){
                LOG.warn("Invalid get access token request: "+e.getMessage());
            }
        }
        return accessToken;
    }
    /**
     * Returns null for empty text or any cipher failure. The IV is passed on as given, and the
     * plaintext bytes are read back with the platform default charset.
     */
    private String decrypt(String encryptedText, String encryptedIV){
        if (Utils.isNullOrEmpty(encryptedText)) {
            LOG.warn("Text to decrypt is empty");
            return null;
        } else {
            try {
                return new String(this.encryptor.decrypt(encryptedText, encryptedIV));
            } catch(InvalidKeyException|IllegalBlockSizeException|BadPaddingException|NoSuchAlgorithmException|NoSuchPaddingException|InvalidAlgorithmParameterException e) {
                LOG.error("Error decrypting data." + e.getMessage());
                return null;
            }
        }
    }

}
