package manito.eft.interfaces;

/**
 * Stand-in for the host's card: here only its token.
 */
public class EPSCard {
    private String token;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
