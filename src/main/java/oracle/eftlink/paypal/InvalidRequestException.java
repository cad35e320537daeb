package oracle.eftlink.paypal;

/**
 * Invalid or malformed request may cause this exception to be thrown
 */
public class InvalidRequestException extends Exception {

    /**
     * Default ID
     */
    private static final long serialVersionUID = 7256673285101691911L;

    /**
     * Constructor takes message as parameter
     *
     * @param message
     */
    public InvalidRequestException(String message) {
        // Checked exception, so every caller of sendRequestGetResponse must catch or declare it.
        super(message);
    }
}
