/*
 * Enrolls the configured store as a PayPal location from the command line and records the outcome
 * in the dynamic properties file. main reads the enrolled flag first, then loads store settings
 * from the static configuration file and obtains a location access token through TokenService. It
 * then builds a StoreDetails from the address, identifier, coordinates and service options.
 * createLocation posts that object through PayPalCommunicator and parses the reply into a
 * StoreLocationResponse, after which main marks the store enrolled and, on a fresh success, also
 * saves the payer ID. The static dynamicProperties object is read and written by main, while each
 * instance carries its own base URL and configuration.
 */
package oracle.eftlink.paypal;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import manito.eft.common.EFTLink;
import manito.eft.common.Utils;
import manito.eft.common.log.EPSLogger;
import manito.eft.interfaces.EPSFileProperties;
import manito.eft.interfaces.EPSProperties;

import oracle.eftlink.paypal.data.Address;
import oracle.eftlink.paypal.data.PayPalAccessToken;
import oracle.eftlink.paypal.data.StoreDetails;
import oracle.eftlink.paypal.data.StoreLocationResponse;

public class LocationService {

    /**
     * Logger
     */
    private static final EPSLogger LOG = EPSLogger.getEPSLogger(LocationService.class);

    /**
     * Dynamic properties
     */
    private static final EPSFileProperties dynamicProperties = new EPSFileProperties("paypal_dynamic.properties");
	private static final String PAYPAL_PROPERTY_FILENAME = "paypal.properties";
    /**
     * Boolean key in the dynamic file; main skips enrollment while it reads true, and sets it to
     * true after a successful enrollment or when the location is reported as already registered.
     */
    public static final String STORE_ENROLLED_DYNAMIC_CONFIG_KEY = "store.enrolled";
	/**
	 * Used as the base.api.url default when the configuration file does not set one.
	 */
	private static final String PAYPAL_PRODUCTION_BASE_API_URL = "https://api.paypal.com";
	private static final String STORE_ADDRESS_LINE1_CONFIG_KEY = "store.address.line1";
	private static final String STORE_ADDRESS_LINE2_CONFIG_KEY = "store.address.line2";
	private static final String STORE_CITY_ADDRESS_CONFIG_KEY = "store.address.city";
	private static final String STORE_STATE_ADDRESS_CONFIG_KEY = "store.address.state";
	private static final String STORE_COUNTRY_ADDRESS_CONFIG_KEY = "store.address.country";
	private static final String STORE_POSTAL_ADDRESS_CONFIG_KEY = "store.address.postalCode";
    /**
     * These four keys are optional; main defaults availability and mobility to "open" and gratuity
     * type and tab type to "none".
     */
    public static final String STORE_AVAILABILITY_CONFIG_KEY = "store.availability";
    public static final String STORE_GRATUITY_TYPE_CONFIG_KEY = "store.gratuityType";
    public static final String STORE_MOBILITY_CONFIG_KEY = "store.mobility";
    public static final String STORE_TAB_TYPE_CONFIG_KEY = "store.tabType";
     /**
      * Compared in both createLocation and main; a reply carrying this error code is handled as a
      * location already registered rather than as a plain failure.
      */
     public static final String ERROR_CODE_LOCATION_ALREADY_EXIST = "600029";
	 
	/**
	 * Read on each createLocation call for the timeouts and the endpoint path.
	 */
	private final EPSProperties configProperties;
	
	 /**
     * Base API URL
     */
    private final String baseApiUrl;

    /**
     * GSON library
     */
    private static final Gson GSON = new Gson();

    /**
     * Constructor
     */
    public LocationService(String argBaseApiUrl, EPSProperties argConfigProperties) {
        // Neither argument is checked here; a null configuration only fails in createLocation once
        // a valid StoreDetails reaches the timeout lookups.
        baseApiUrl = argBaseApiUrl;
        configProperties = argConfigProperties;
    }

    /**
     * Main program for location management.
     *
     * @param args
     */
    public static void main(String[] args) {
        // Exactly one argument is expected and only "-enrollStore" is recognised; anything else
        // prints usage.
        if (args.length != 1) {
            printUsage();
        } else if (args[0].equals("-enrollStore")) {
            // A missing flag counts as false, so a store with no recorded state gets enrolled.
            boolean enrolled = dynamicProperties.getBoolean(STORE_ENROLLED_DYNAMIC_CONFIG_KEY, false);
            if(enrolled == false) {
                try {
                    // Load properties
                    EFTLink.checkExists(PAYPAL_PROPERTY_FILENAME);
                    // Base URL, store address, identifier, coordinates, service options and
                    // timeouts all come from this file; checkExists runs on the same name just
                    // before it is loaded.
                    EPSFileProperties configProperties = new EPSFileProperties(PAYPAL_PROPERTY_FILENAME);
                    // The client credentials come from the dynamic file and are passed unchanged
                    // to the token service.
                    String encryptedClientId = dynamicProperties.getProperty("location.api.client.id");
                    String encryptedClientSecret = dynamicProperties.getProperty("location.api.client.secret");
        
                    String baseApiUrl = configProperties.getProperty("base.api.url", PAYPAL_PRODUCTION_BASE_API_URL);

                    TokenService tokenSvc = new TokenService(baseApiUrl, configProperties,dynamicProperties);
                    // Requests a LOCATION token; a null result skips enrollment and only prints a
                    // message.
                    PayPalAccessToken accessToken = tokenSvc.getAccessToken(TokenService.TokenType.LOCATION, encryptedClientId, encryptedClientSecret, false);
        
                    if (accessToken != null) {
                        LocationService svc = new LocationService(baseApiUrl, configProperties);
                        StoreDetails storeDetails = new StoreDetails();
                        
                        String line1 = configProperties.getProperty(STORE_ADDRESS_LINE1_CONFIG_KEY);
                        String line2 = configProperties.getProperty(STORE_ADDRESS_LINE2_CONFIG_KEY);
                        String city = configProperties.getProperty(STORE_CITY_ADDRESS_CONFIG_KEY);
                        String state = configProperties.getProperty(STORE_STATE_ADDRESS_CONFIG_KEY);
                        String country = configProperties.getProperty(STORE_COUNTRY_ADDRESS_CONFIG_KEY);
                        String postalCode = configProperties.getProperty(STORE_POSTAL_ADDRESS_CONFIG_KEY);
                        
                        Address address = new Address( line1,  line2,  city,  state,  country,  postalCode);
                        // An invalid address only prints a notice; processing continues, and
                        // createLocation sends the request only if StoreDetails.isValid passes.
                        if(address.isValid() == false) {
                            System.out.println("Store address in "+PAYPAL_PROPERTY_FILENAME+" is invalid. Update the file and try again");
                        }
                        storeDetails.setAddress(address);
                        
                        /**
                         * Maximum length for the internal store id is 64 
                         */
                        String storeId = configProperties.getProperty("store.id");
                        // A missing or over-long store.id ends the process with exit status 0
                        // before any request is sent; for example a 65-character value stops here
                        // while a 64-character one passes.
                        if(Utils.isNullOrEmpty(storeId)){
                             LOG.warn("store.id is not defined in "+PAYPAL_PROPERTY_FILENAME);
                             System.out.println("store.id is not defined in "+PAYPAL_PROPERTY_FILENAME);
                             System.exit(0);
                        }else if(storeId.length() > 64){
                            LOG.warn("Maximum length for store.id is 64 characters. Fix it in "+PAYPAL_PROPERTY_FILENAME+" and try again.");
                            System.out.println("Maximum length for store.id is 64 characters. Fix it in "+PAYPAL_PROPERTY_FILENAME+" and try again.");
                            System.exit(0);
                        }
                        
                        String storeName = configProperties.getProperty("store.name");

                        String latitudeStr = configProperties.getProperty("store.latitude");
                        String longitudeStr = configProperties.getProperty("store.longitude");

                        // -1 is only a placeholder: each branch that cannot parse both values
                        // calls System.exit, so the setters below always receive parsed numbers.
                        float latitude = -1;
                        float longitude = -1;
                        if(Utils.isNullOrEmpty(latitudeStr) || Utils.isNullOrEmpty(longitudeStr)){
                            System.out.println("Latitude and longitude is required but is missing in "+PAYPAL_PROPERTY_FILENAME+". Fix it and try again");
                            LOG.error("Latitude and longitude is required but is missing in "+PAYPAL_PROPERTY_FILENAME+". Fix it and try again");
                            System.exit(0);
                        }else{
                            try{
                                // If latitude parses but longitude does not, the same catch exits,
                                // so a half-parsed pair is never sent.
                                latitude = Float.parseFloat(latitudeStr);
                                longitude = Float.parseFloat(longitudeStr);                                
                            }catch(NumberFormatException ex){
                                LOG.error("Invalid latitude/longitude value, fix it in "+PAYPAL_PROPERTY_FILENAME+" and try again");
                                System.out.println("Invalid latitude/longitude value, fix it in "+PAYPAL_PROPERTY_FILENAME+" and try again");
                                System.exit(0);
                            }
                        }
                        // store.id becomes the internal name; store.name has no default or check
                        // here and may be null.
                        storeDetails.setInternalName(storeId);
                        storeDetails.setName(storeName);
                        storeDetails.setLatitude(latitude);
                        storeDetails.setLongitude(longitude);
                        storeDetails.setAvailability(configProperties.getProperty(STORE_AVAILABILITY_CONFIG_KEY, "open"));
                        storeDetails.setGratuityType(configProperties.getProperty(STORE_GRATUITY_TYPE_CONFIG_KEY, "none"));
                        storeDetails.setMobility(configProperties.getProperty(STORE_MOBILITY_CONFIG_KEY, "open"));
                        storeDetails.setTabType(configProperties.getProperty(STORE_TAB_TYPE_CONFIG_KEY, "none"));
                        

                        // Null comes back when the details are invalid, the request is rejected,
                        // the body is empty or the JSON is malformed; every null case falls
                        // through to the "response data invalid" message below.
                        StoreLocationResponse storeLocationResponse = svc.createLocation(storeDetails, accessToken.getToken());
                        LOG.info("Store enrollment response:\n" + storeLocationResponse);
                        System.out.println("Store enrollment response:\n" + storeLocationResponse);
                        // In the already-registered case only the enrolled flag is set;
                        // retailer.id is not written.
                        if(storeLocationResponse != null && Utils.isNullOrEmpty(storeLocationResponse.getErrorCode()) == false && ERROR_CODE_LOCATION_ALREADY_EXIST.equals(storeLocationResponse.getErrorCode())) {
                            LOG.warn("Store location already exist in PayPal");
                            // Properties are persisted only if the dynamic file already exists;
                            // otherwise nothing is saved and the next run attempts enrollment
                            // again.
                            if(dynamicProperties.isPropertyFileExist()) {
                                // Update the config file
                                System.out.println("Updating " + STORE_ENROLLED_DYNAMIC_CONFIG_KEY + " flag in dynamic property file.");
                                
                                dynamicProperties.setProperty(STORE_ENROLLED_DYNAMIC_CONFIG_KEY, "true");
                                
                                dynamicProperties.store();      
                            } else {
                                LOG.info("paypal_dynamic.properties file does not exist in the working directory. " +
                                        "Place a copy and update the retailer.id property and the "+STORE_ENROLLED_DYNAMIC_CONFIG_KEY+" to true");
                                System.out.println("paypal_dynamic.properties file does not exist in the working directory. " +
                                        "Place a copy and update the retailer.id property and the "+STORE_ENROLLED_DYNAMIC_CONFIG_KEY+" to true");                                                                
                            }                            
                       } else {
                            // Valid response?
                            if(storeLocationResponse != null && storeLocationResponse.isValid() == true) {
                                
                                LOG.info("Enrollment succeeded. Payer ID is " + storeLocationResponse.getPayerId());
                                System.out.println("Enrollment succeeded. Payer ID is " + storeLocationResponse.getPayerId());
                                
                                // Update retailer ID
                                if(dynamicProperties.isPropertyFileExist()) {
                                    // Update the config file
                                    System.out.println("Updating payer ID in dynamic property file.");
                                    LOG.info("Updating payer ID in dynamic property file.");
                                    // The payer ID is saved as retailer.id together with the
                                    // enrolled flag, and both are written by the single store call
                                    // below.
                                    dynamicProperties.setProperty("retailer.id", storeLocationResponse.getPayerId());                            
                                    dynamicProperties.setProperty(STORE_ENROLLED_DYNAMIC_CONFIG_KEY, "true");
                                    dynamicProperties.store();      
                                } else {
                                    LOG.info("paypal_dynamic.properties file does not exist in the working directory. " +
                                            "Place a copy and update the retailer.id property");
                                    System.out.println("paypal_dynamic.properties file does not exist in the working directory. " +
                                            "Place a copy and update the retailer.id property");                                                                
                                }
                            } else {
                                // Failed
                                System.out.println("Store enrollment response data invalid.");
                                LOG.info("Store enrollment response data invalid.");
                            }
                        }
                    } else {
                        LOG.warn("Not able to get an access token");
                        System.out.println("Not able to get an access token");
                    }
                } catch (Exception ex) {
                    // Any exception thrown in the enrollment path is logged here and main returns
                    // normally without persisting anything further.
                    LOG.error("CAUGHT EXCEPTION", ex);
                }
            }else{
                // Enrolling again requires setting the flag back to false by hand.
                System.out.println("Store is already enrolled. Set "+STORE_ENROLLED_DYNAMIC_CONFIG_KEY + " property to false in paypal_dynamic.properties file if you want to enroll this store again");                
                LOG.warn("Store is already enrolled. Set "+STORE_ENROLLED_DYNAMIC_CONFIG_KEY + " property to false in paypal_dynamic.properties file if you want to enroll this store again");                
            }
        } else {
            printUsage();
        }
    }
    
    /**
     * Prints the single supported option.
     */
    private static void printUsage() {        
        System.out.println("Store management usage:\n\n");

        // Enroll
        System.out.println("Store enrollment:\n");
        System.out.println("-enrollStore");
        
    }
    

    /**
     * Get base API URL
     * @return the base API URL
     */
    public String getBaseApiUrl() {
        return this.baseApiUrl;
    }

 
    
    /**
     * Enroll location with PayPal using the location API
     *
     * @param storeDetails
     * @param accessToken
     *
     * @return the parsed response, or null if the request failed
     */
    public StoreLocationResponse createLocation(StoreDetails storeDetails, String accessToken) {
        // Stays null unless a non-empty response body is parsed, so callers must handle null.
        StoreLocationResponse storeLocationResponse = null;
        
        // Invalid details skip the HTTP call entirely and the method returns null.
        if(storeDetails.isValid()) {

            // The toString output of StoreDetails is sent as the JSON request body.
            String jsonRequest = storeDetails.toString();
            
            // Both timeouts are milliseconds looked up on each call, with defaults of 60000 for
            // reading and 5000 for connecting.
            int readTimeout = configProperties.getInteger("other.read.timeout", 60000);            
            int connectTimeout = configProperties.getInteger("connect.timeout", 5000);
            
            Map<String,String> headers = new HashMap<>();
            // This key is one of the only two header names the communicator accepts; any other
            // name makes it throw InvalidRequestException.
            headers.put(PayPalCommunicator.HEADER_KEY_PARTNER_ATTRIBUTION_ID,  "YOUR_PARTNER_ATTRIBUTION_ID");
            // The endpoint is the base URL with the location.endpoint path appended by plain
            // concatenation, defaulting to /retail/merchant/v1/locations on whichever host
            // baseApiUrl names.
            PayPalCommunicator comm = new PayPalCommunicator(baseApiUrl + configProperties.getProperty("location.endpoint", "/retail/merchant/v1/locations"),connectTimeout, readTimeout);
            try {
                // Sends a POST with a JSON body and an OAuth2 bearer token; the communicator also
                // returns error bodies, so this can carry a failure reply.
                PayPalResponse response = comm.sendRequestGetResponse(jsonRequest, accessToken, PayPalCommunicator.AUTHENTICATION_TYPE.OAUTH2, "POST", PayPalCommunicator.CONTENT_TYPE_JSON, headers);
                if (response != null) {
                    if (!Utils.isNullOrEmpty(response.getResponseBody())) {
                        // The parsed reply is returned whatever the HTTP status, which lets main
                        // inspect its error code.
                        storeLocationResponse = GSON.fromJson(response.getResponseBody(), StoreLocationResponse.class);
                        LOG.info("Create location response: \n" + storeLocationResponse);
                        if(response.isSuccessful()) {
                            LOG.warn("Successfully enrolled store location");
                        } else if(Utils.isNullOrEmpty(storeLocationResponse.getErrorCode()) == false && ERROR_CODE_LOCATION_ALREADY_EXIST.equals(storeLocationResponse.getErrorCode())) {
                            LOG.warn("Store location already exist in PayPal");
                        } else {
                            LOG.warn("Failed enrolling store location");
                        }                        
                    }
                } else {
                    LOG.warn("Failed enrolling store location"); 
                }
            } catch (InvalidRequestException e) {
                // Validation failures raised by the communicator end here and leave the result
                // null.
                LOG.warn("Invalid create location request", e);
            } catch (JsonSyntaxException ex) {
                // A body that is not valid JSON also leaves the result null.
                LOG.warn("Received malformed JSON response from PayPal for create store request", ex);
            }
        }
        return storeLocationResponse;
    }
    
}
