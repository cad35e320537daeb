package manito.eft.interfaces;

/**
 * Stand-in for the services that the payment host offers to a core.
 */
public interface EPSHost {

    /** Shows a text to the operator; the flag asks for it to stay until replaced. */
    void display(String text, boolean persistent);

    EPSSession getSession();

    /** Hands a request that this core does not take to the host's other cores. */
    EPSResult referral(EPSRequest request, EPSCore_1_5 core);
}
