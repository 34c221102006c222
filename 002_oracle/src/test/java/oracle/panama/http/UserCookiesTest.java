/*
 * Feeds Set-Cookie header values to UserCookies and checks which cookies getCookieHeader returns
 * for a host, path and secure flag. The tests cover domain and path matching, secure-only cookies,
 * replacement, deletion by a past expiry and refusal of foreign domains.
 */
package oracle.panama.http;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UserCookiesTest {

    /**
     * Sorts the "; "-separated pairs, because the order of cookies in the header is not fixed.
     */
    private static String sorted(String header) {
        String[] pairs = header.split("; ");
        Arrays.sort(pairs);
        return String.join("; ", pairs);
    }

    @Test
    void cookiesAreSentByDomainPathAndSecurity() {
        UserCookies cookies = new UserCookies();
        // one header value holding three cookies, one with an expiry date that has a comma
        cookies.parseSetCookieHeader("www.example.com", "/app/page",
            "a=1; expires=Fri, 31-Dec-2099 23:59:59 GMT; path=/app, b=2; domain=.example.com; path=/,"
            + " c=3; secure");

        // a matches through its path /app and b through its domain .example.com; c is left out
        // because the connection is not secure.
        assertEquals("a=1; b=2", sorted(cookies.getCookieHeader("www.example.com", "/app/x", false)));
        // Another host in example.com gets only b, the one cookie whose domain covers it.
        assertEquals("b=2", cookies.getCookieHeader("img.example.com", "/app/x", false));
        assertEquals("b=2", cookies.getCookieHeader("www.example.com", "/other", false));
        // c has the default path /app/ and is sent over secure connections only
        assertEquals("a=1; b=2; c=3", sorted(cookies.getCookieHeader("www.example.com", "/app/x", true)));
        assertEquals("", cookies.getCookieHeader("example.org", "/", true));
    }

    @Test
    void expiredCookieReplacesAndDeletesTheStoredOne() {
        UserCookies cookies = new UserCookies();
        cookies.parseSetCookieHeader("host", "/", "id=1; path=/");
        // A second cookie with the same name and path replaces the first rather than adding a
        // second entry.
        cookies.parseSetCookieHeader("host", "/", "id=2; path=/");
        assertEquals("id=2", cookies.getCookieHeader("host", "/", false));

        // A past expiry removes the stored cookie instead of storing an empty value.
        cookies.parseSetCookieHeader("host", "/", "id=; expires=Thu, 01-Jan-1970 00:00:00 GMT; path=/");
        assertEquals("", cookies.getCookieHeader("host", "/", false));
    }

    @Test
    void cookieForAnotherDomainIsRefused() {
        UserCookies cookies = new UserCookies();
        cookies.parseSetCookieHeader("www.example.com", "/", "x=1; domain=other.com");
        // Neither a domain the host is not part of nor the bare ".com" domain is accepted, so both
        // cookies are dropped.
        cookies.parseSetCookieHeader("www.example.com", "/", "y=2; domain=.com");

        assertEquals("", cookies.getCookieHeader("other.com", "/", false));
        assertEquals("", cookies.getCookieHeader("www.example.com", "/", false));
    }
}
