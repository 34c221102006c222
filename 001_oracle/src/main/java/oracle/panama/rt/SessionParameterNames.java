package oracle.panama.rt;

/**
 * Contains names of the session variables.
 */
public interface SessionParameterNames {
    /**
     * Holds the userName.
     */
    String USER_NAME =
            "userID";
    /**
     * The name of the attribute that should hold the userRef.
     */
    String USER_REF = "userRef";

    /**
     * The name of the session variable that stores the cookies.
     */
    public static final String COOKIES = "_PACOOKIES";

}
