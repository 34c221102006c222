package oracle.panama.http;

/**
 * The HTTP request methods a client sends. There is one instance of each, so they are
 * compared with ==.
 */
public final class RequestMethod {

    public static final RequestMethod GET = new RequestMethod("GET");
    public static final RequestMethod POST = new RequestMethod("POST");

    private final String name;

    private RequestMethod(String name) {
        this.name = name;
    }

    /**
     * Returns the method name as sent on the request line, e.g. "GET".
     */
    public String toString() {
        return name;
    }
}
