package manito.eft.interfaces;

/**
 * Stand-in for the payment host's core interface (the host framework can't be had here). A core
 * is created by the host, initialised once, and then called for each POS request.
 */
public interface EPSCore_1_5 {

    void init(EPSHost host, String[] params, EPSProperties properties);

    String getId();

    EPSResult logon(String posID, String operatorID);

    EPSResult logon(String posID, String storeID, String operatorID, StoreInformation storeInfo);

    EPSResult logoff();

    EPSResult authorise(EPSRequest request);

    void abort();

    EPSResult reconciliation(int reconciliationType);

    void maintenance();

    DeviceResponse deviceAccess(DeviceRequest request);

    void posTransactionInProgress(long transactionNumber);

    void posTransactionInProgress(boolean transactionInProgress);

    boolean getCapCancellation();

    boolean getCapReversal();

    boolean getCapManualPAN();

    void shutdown();
}
