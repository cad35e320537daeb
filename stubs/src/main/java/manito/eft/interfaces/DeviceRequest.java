package manito.eft.interfaces;

/**
 * Stand-in for the host's request for a device form (none of it is read by this core).
 */
public class DeviceRequest {
}
