/*
 * Sends one HTTPS request to a PayPal API address and returns the response body with its status
 * code. The constructor fixes the target URL and timeouts. sendRequestGetResponse validates the
 * method, body, URL, token, content type and extra headers, throwing InvalidRequestException at
 * the first problem. Replies are read from the input stream on success and from the error stream
 * on failure, both decoded as UTF-8 into a PayPalResponse, while a timeout yields a response with
 * no body. Once a connection has been opened it is disconnected on every exit path.
 */
package oracle.eftlink.paypal;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;

/**
 * Class for communication with PayPal APIs
 */
public class PayPalCommunicator {

    /**
     * Logger
     */
    private static final EPSLogger LOG = EPSLogger.getEPSLogger(PayPalCommunicator.class);

    /**
     * Kind of credential sent in the Authorization header
     */
    public enum AUTHENTICATION_TYPE {
        /**
         * The two types differ only in the Authorization prefix, Basic or Bearer; the token string
         * is sent unchanged either way.
         */
        BASIC,
        OAUTH2
    }

    /**
     * This and the JSON type are the only content types the request check accepts.
     */
    public static final String CONTENT_TYPE_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * This and the partner attribution key are the only names accepted in the extra headers map.
     */
    public static final String HEADER_KEY_PAYPAL_REQUEST_ID = "PayPal-Request-Id";
    
    public static final String HEADER_KEY_PARTNER_ATTRIBUTION_ID = "PayPal-Partner-Attribution-Id";
   
    /**
     * Must contain one of the two PayPal API base addresses checked in sendRequestGetResponse, or
     * each request is rejected before connecting.
     */
    private final String targetUrl;

    /**
     * Both timeouts are milliseconds passed straight to the connection; the getters widen them to
     * long.
     */
    private final int connectTimeout;

    private final int readTimeout;

    
    /**
     * Constructor
     * 
     * @param targetUrl
     * @param connectTimeout
     * @param readTimeout 
     */
    public PayPalCommunicator(String targetUrl, int connectTimeout, int readTimeout) {
        this.targetUrl = targetUrl;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
    
    /**
     * @return the targetUrl
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * @return the connectTimeout
     */
    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * @return the readTimeout
     */
    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sends a request to the target URL and reads the response
     * 
     * @param body
     * @param authenticationToken
     * @param authenticationType
     * @param requestMethod
     * @param contentType
     * @param headers
     * @return the response, or null if none was produced
     * @throws InvalidRequestException 
     */
    public PayPalResponse sendRequestGetResponse(String body, String authenticationToken, AUTHENTICATION_TYPE authenticationType, String requestMethod, String contentType, Map<String,String> headers) throws InvalidRequestException {
        PayPalResponse paypalResponse = null;                
        
        // Only POST, GET and DELETE pass; null or any other value throws, including a lowercase
        // "post", since the comparison is case-sensitive.
        if ((requestMethod != null) && (requestMethod.equals("POST") || requestMethod.equals("GET") || requestMethod.equals("DELETE"))) {           
			
			// The checks run in this order and the first failing one throws; an empty body is
			// allowed for GET and DELETE.
			if( Utils.isNullOrEmpty(body) && "POST".equals(requestMethod)) {
				throw new InvalidRequestException("Request payload is required for POST but is missing");
			} else if (Utils.isNullOrEmpty(this.targetUrl)) {                
				throw new InvalidRequestException("Target URL is missing");
			} else if (!(this.targetUrl.contains("https://api.paypal.com") ||  this.targetUrl.contains("https://api.sandbox.paypal.com"))) {                   
				LOG.error("Invalid target URL: " + this.targetUrl);
				throw new InvalidRequestException("Invalid target URL: " + this.targetUrl);
			} else if (Utils.isNullOrEmpty(authenticationToken)) {                   
				throw new InvalidRequestException("Bearer token is missing");  
			} else if (authenticationType == null) {                  
				throw new InvalidRequestException("Authentication type is missing");                                   
			} else if (Utils.isNullOrEmpty(contentType)) {
				throw new InvalidRequestException("Content type is missing");                                                       
			} else if (!(contentType.equals(PayPalCommunicator.CONTENT_TYPE_JSON) || contentType.equals(PayPalCommunicator.CONTENT_TYPE_X_WWW_FORM_URLENCODED))) {
				throw new InvalidRequestException("Invalid content type:" + contentType);
			} else {				                                                   
				// httpResponseCode stays -1 if the failure happens before a status is read, and
				// that -1 is then stored in the response.
				HttpsURLConnection connection = null;
				int httpResponseCode = -1;
				InputStream inputStream = null;
				try {

					URL url = new URL(this.targetUrl);                        
					connection = (HttpsURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestMethod(requestMethod);
					connection.setUseCaches(false);

					connection.setConnectTimeout(this.connectTimeout);
					connection.setReadTimeout(this.readTimeout);

					// set bearer token
					if (authenticationType == AUTHENTICATION_TYPE.OAUTH2) {
						connection.setRequestProperty("Authorization", "Bearer " + authenticationToken);
					} else {
						connection.setRequestProperty("Authorization", "Basic " + authenticationToken);
					}
                    // Check for any additional parameters

					if(headers != null && headers.isEmpty() == false) {
						// Headers are applied one by one, so an unknown key throws after the
						// earlier ones were set, and the finally block still disconnects.
						for(Map.Entry<String,String> entry : headers.entrySet()) {
                            // Check for valid keys
                            if(HEADER_KEY_PAYPAL_REQUEST_ID.equals(entry.getKey()) || HEADER_KEY_PARTNER_ATTRIBUTION_ID.equals(entry.getKey())) {
                                connection.setRequestProperty(entry.getKey(), entry.getValue());    
                            } else {
                                LOG.warn("Invalid header key:" + entry.getKey());                                                                    
                                throw new InvalidRequestException("Invalid header key:" + entry.getKey());
                            }

			}
					}

			// set content type
				connection.setRequestProperty("Content-Type", contentType);
					connection.setRequestProperty("Accept", "application/json");
					// write post body
                    if (body != null) {
						LOG.info("Sending request:\n" + body);
                        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
							// The body is sent as UTF-8, so text outside ASCII arrives unchanged.
							wr.write(body.getBytes(StandardCharsets.UTF_8));
							wr.flush();
						}
					}

					// Get response
                    httpResponseCode = connection.getResponseCode();
					   // %03d pads to three digits, so 201 logs as 201 and -1 logs as -01.
					   LOG.info(String.format("sendRequestGetResponse got response code %03d ", httpResponseCode));

                    // These four statuses only choose the log message; the body is read the same
                    // way afterwards.
                    if(httpResponseCode == HttpURLConnection.HTTP_OK ||
                            httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT ||
                            httpResponseCode == HttpURLConnection.HTTP_CREATED ||
                            httpResponseCode == HttpURLConnection.HTTP_ACCEPTED) {
					   LOG.info("Successfully sent request");
                    } else {
                        LOG.info("Got error processing request");
                    }
                    
                    // by default use buffer size of 4096 bytes
                    
                    int contentLength;
                    // Uses a positive announced length as the buffer size, else 4096 bytes. For
                    // example, a 350-byte body is read into a 350-byte buffer.
                    if (connection.getContentLength() > 0) {						
						contentLength = connection.getContentLength();						
					}						
                    else {							
						contentLength = 4096;
					}
                    ByteArrayOutputStream response = new ByteArrayOutputStream(contentLength);
					// For error statuses this call throws IOException, so that body is read from
					// the error stream in the catch below instead.
					inputStream = connection.getInputStream();
					// read the input stream into a buffer and read it in blocks
					byte buf[] = new byte[contentLength];
					int read;
					// Reads to the end of the stream whatever length was announced, so a body
					// longer than the buffer is still read whole.
					while((read = inputStream.read(buf)) != -1) {
						response.write(buf, 0, read);
					}
					// place data in the response object, decoded as UTF-8 once all of it is read
					paypalResponse = new PayPalResponse(response.toString(StandardCharsets.UTF_8), false, httpResponseCode );
				} catch (SocketTimeoutException timeoutEx) {					
					// Caught before IOException because it is a subclass; the response gets no
					// body and true as the second argument, unlike the false used on the other
					// paths.
					LOG.error("Timeout in sendRequestGetResponse" + timeoutEx.getMessage());
					paypalResponse = new PayPalResponse(null,true,httpResponseCode);
				} catch (IOException e) {
					    LOG.error("Error in sendRequestGetResponse" + e.getMessage());
                    // A null connection means the failure came from building or opening the URL,
                    // so there is no reply to read and it is reported as an invalid URL.
                    if(connection != null) {
                        ByteArrayOutputStream errorResponse = new ByteArrayOutputStream(128);
                        try(InputStream errorStream = connection.getErrorStream()) {
                            // no error stream when the server sent no error body
                            if (errorStream != null) {
                                byte[] byteErrorStorage = new byte[1024];
                                int bytesRead = -1;
                                while ((bytesRead = errorStream.read(byteErrorStorage)) != -1) {
                                    errorResponse.write(byteErrorStorage, 0, bytesRead);
                                }
                            }
                        } catch(IOException streamException) {                        
                            // A failure while reading the error body is logged, and whatever was
                            // read so far is still returned.
                            LOG.error("Error in reading the error stream" + streamException.getMessage());
                        }                        
                        paypalResponse = new PayPalResponse(errorResponse.toString(StandardCharsets.UTF_8), false, httpResponseCode );                         
                    } else {
                        throw new InvalidRequestException("Invalid target URL: " + this.targetUrl);                                                    
                    }
				} finally {
                    // Closes the success stream; the error stream is closed by its own
                    // try-with-resources.
                    if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							LOG.error("Error closing the response reader in sendRequestGetResponse" + e.getMessage());
						}
					}
					if (connection != null) {
						// Also runs when InvalidRequestException is thrown from the header loop or
						// the catch block.
						connection.disconnect();
					}
				}
			}
        } else {
            throw new InvalidRequestException("Request method " + requestMethod + " is invalid");
        }
        // Every path that reaches this line has set a response; failures are either carried in it
        // or thrown.
        return paypalResponse;
    }    
}
