package oracle.panama.http;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The cookies of one user, kept per domain in {@link DomainCookies}: filled from Set-Cookie
 * response headers and turned into the Cookie request header.
 */
public class UserCookies implements Serializable {

    /** Domain (no leading dot) to its DomainCookies. */
    private Hashtable domains = new Hashtable();

    /**
     * Returns the Cookie header value for a request, "a=1; b=2", or "" when no cookie applies.
     * Secure cookies are sent over secure connections only.
     */
    public synchronized String getCookieHeader(String host, String path, boolean secure) {
        StringBuffer buf = new StringBuffer();
        host = host.toLowerCase();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        Enumeration e = domains.elements();
        while (e.hasMoreElements()) {
            DomainCookies store = (DomainCookies) e.nextElement();
            if (!domainMatches(host, store.getDomain())) {
                continue;
            }
            Cookie[] cookies = store.getCookies(path);
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].isSecure() && !secure) {
                    continue;
                }
                cookies[i].touch();
                if (buf.length() > 0) {
                    buf.append("; ");
                }
                buf.append(cookies[i].getName()).append('=').append(cookies[i].getValue());
            }
        }
        return buf.toString();
    }

    /**
     * Stores the cookies of one Set-Cookie header value, received for host and path. Several
     * cookies may come in one value, separated by commas.
     */
    public synchronized void parseSetCookieHeader(String host, String path, String headerValue) {
        int start = 0;
        for (int i = 0; i <= headerValue.length(); i++) {
            if (i == headerValue.length() || headerValue.charAt(i) == ',') {
                // the comma in "expires=Wdy, dd-Mon-yy ..." does not end the cookie
                String attr = headerValue.substring(headerValue.lastIndexOf(';', i - 1) + 1, i);
                if (i < headerValue.length() && attr.trim().toLowerCase().startsWith("expires=")
                    && attr.indexOf(',') < 0) {
                    continue;
                }
                parseCookie(host.toLowerCase(), path, headerValue.substring(start, i));
                start = i + 1;
            }
        }
    }

    private void parseCookie(String host, String requestPath, String text) {
        String[] parts = text.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return;
        }
        String name = parts[0].substring(0, eq).trim();
        String value = parts[0].substring(eq + 1).trim();
        String domain = host;
        String expires = null;
        String path = null;
        boolean secure = false;
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].trim();
            int at = attr.indexOf('=');
            String key = (at < 0 ? attr : attr.substring(0, at)).trim().toLowerCase();
            String val = at < 0 ? "" : attr.substring(at + 1).trim();
            if ("domain".equals(key) && val.length() > 0) {
                domain = val.toLowerCase();
            } else if ("path".equals(key) && val.startsWith("/")) {
                path = val;
            } else if ("expires".equals(key)) {
                // the cookie date format has no week day: "Wdy, dd-Mon-yy hh:mm:ss GMT"
                expires = val.substring(val.indexOf(',') + 1).trim();
            } else if ("secure".equals(key)) {
                secure = true;
            }
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        if (domain.length() == 0 || !domainMatches(host, domain)
            || (domain.indexOf('.') < 0 && !domain.equals(host))) {
            return;
        }
        if (path == null) {
            // default: the directory of the request path
            int slash = requestPath == null ? -1 : requestPath.lastIndexOf('/');
            path = slash < 0 ? "/" : requestPath.substring(0, slash + 1);
        }
        DomainCookies store = (DomainCookies) domains.get(domain);
        if (store == null) {
            store = new DomainCookies(domain);
            domains.put(domain, store);
        }
        store.addCookie(new Cookie(name, value, domain, expires, path, secure));
    }

    private static boolean domainMatches(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
