package oracle.eftlink.paypal.data;

/**
 * A line item of a transaction request. No items are sent, so the object has no fields.
 *
 */
public class Item {
}
