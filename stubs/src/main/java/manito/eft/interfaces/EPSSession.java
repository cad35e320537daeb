package manito.eft.interfaces;

/**
 * Stand-in for the host's POS session.
 */
public class EPSSession {
    private final String workstationID;

    public EPSSession(String workstationID) {
        this.workstationID = workstationID;
    }

    public String getWorkstationID() {
        return workstationID;
    }
}
