package oracle.eftlink.paypal;

//Transaction states tracked for PayPal payments
public enum TransactionStatus {
    /**
     * AWAITING_USER_INPUT and PROCESSING are not final. PaymentService keeps polling while either
     * is reported.
     */
    AWAITING_USER_INPUT,
    SUCCESS,
    FAILED,
    ABORTED,
    CANCELLED,
    PROCESSING
}
