package oracle.eftlink.paypal.data;

/**
 * Terminal details of a capture request. None are sent, so the object has no fields.
 *
 */
public class TerminalDetails {
}
