package za.co.dravidex.thetreeapp.containers;

/**
 * The licence session the screens check. Its token is the licence key; the empty string means
 * no licence is held yet, so the product list is forced and back and search are blocked. While
 * the container has no session, the Play licence check alone decides.
 */
public class LicenseSession {

    private final String token;

    public LicenseSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
