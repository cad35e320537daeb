package manito.eft.interfaces;

/**
 * Stand-in for the answer to a device request.
 */
public class DeviceResponse {
    private final boolean successful;

    public DeviceResponse(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() { return successful; }
}
