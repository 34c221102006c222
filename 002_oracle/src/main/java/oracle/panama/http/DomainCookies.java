/*
 * Stores the cookies of one domain in a Vector ordered by ascending path segment count, so lookups
 * return shorter paths first. addCookie replaces a cookie with the same name and path, drops new
 * cookies that are already expired, and evicts the least recently accessed cookie once the count
 * reaches the limit. getCookies and purgeExpiredCookies both remove expired entries as they scan,
 * so reads also change the store.
 */
package oracle.panama.http;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * @jdbDocDoNotPublish
 */
public class DomainCookies implements Serializable {

    public static final int MAX_COOKIES_PER_DOMAIN = 20;

    private String domain;

    private Vector cookies = new Vector();

    public DomainCookies(String domain) {
        // A leading dot is dropped, so ".example.com" is stored as "example.com".
        if (domain.charAt(0) == '.') {
            // drop the leading dot
            this.domain = domain.substring(1, domain.length());
        } else {
            this.domain = domain;
        }
    }

    /**
     * @jdbDocDoNotPublish
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public void addCookie(Cookie obj) {
        Cookie obj1;
        int numTokensInObj, numTokensInObj1;
        int index = 0;
        Enumeration e = this.cookies.elements();

        // The store is kept ordered by ascending number of tokens
        // in cookie's path.
        numTokensInObj = obj.getTokensCount();

        // The loop walks in order, counting the stored cookies that have no more segments than the
        // new one, and that count becomes the insertion index. Example: stored counts 1, 2, 2, 4
        // and a new count of 2 give index 3.
        while (e.hasMoreElements()) {
            obj1 = (Cookie) e.nextElement();
            numTokensInObj1 = obj1.getTokensCount();

            // A match on segment count, path and name removes the old cookie and stops with index
            // at its position, so the replacement takes its slot. If the new cookie is already
            // expired, the old one is still gone.
            if ((numTokensInObj == numTokensInObj1) && (obj.getPath().equals(obj1.getPath())) && (obj.getName().equals(obj1.getName()))) {
                this.cookies.removeElement(obj1);
                break;
            } else if (numTokensInObj >= numTokensInObj1) {
                index++;
            } else {
                break;
            }
        }

        Date d1 = obj.getExpires();

        // A null expiry means there is no expiry date, so the cookie is always kept.
        if ((d1 == null) || (d1.getTime() - (new Date()).getTime() > 0)) {
            this.cookies.insertElementAt(obj, index);

            // The check runs after the insert, so adding a 20th cookie immediately evicts the
            // least recently accessed one and the store settles back at 19.
            if (this.getCookiesCount() >= MAX_COOKIES_PER_DOMAIN) {
                this.deleteLeastRecentlyUsedCookie();
            }
        }
    }

    /**
     * @jdbDocDoNotPublish
     */
    public Cookie[] getCookies(String path) {
        Cookie obj;
        Vector v = new Vector();

        for (int i = 0; i < this.cookies.size(); i++) {
            obj = (Cookie) this.cookies.elementAt(i);

            // The prefix match ignores case, so a cookie path of "/docs" matches both "/Docs/a"
            // and "/docsX".
            if (path.toLowerCase().startsWith(obj.getPath().toLowerCase())) {
                // check the expiry date
                Date d1 = obj.getExpires();

                if ((d1 != null) && (d1.getTime() - (new Date()).getTime() < 0)) {
                    // cookie expired, remove it from the store
                    this.cookies.removeElementAt(i);
                    // Stepping back makes the loop re-read the slot that the next element shifted
                    // into after the removal.
                    i--;
                } else {
                    v.addElement(obj);
                }
            }
        }

        Cookie[] cookies = new Cookie[v.size()];

        for (int i = 0; i < v.size(); i++) {
            cookies[i] = (Cookie) v.elementAt(i);
        }

        return cookies;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public int getCookiesCount() {
        return this.cookies.size();
    }

    /**
     * @jdbDocDoNotPublish
     */
    public void purgeExpiredCookies() {
        Cookie obj;

        for (int i = 0; i < this.cookies.size(); i++) {
            obj = (Cookie) this.cookies.elementAt(i);

            Date expiryDate = obj.getExpires();

            if ((expiryDate != null) && (expiryDate.getTime() - (new Date()).getTime() < 0)) {
                // cookie expired, remove it from the store
                this.cookies.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * @jdbDocDoNotPublish
     */
    public Cookie getLeastRecentlyUsedCookie() {
        Cookie rc = null;
        Cookie obj;
        Enumeration e = this.cookies.elements();

        //get least recently used cookie
        while (e.hasMoreElements()) {
            obj = (Cookie) e.nextElement();

            if (rc == null) {
                rc = obj;
            } else {
                // Only a strictly earlier time wins, so among equal access times the first one in
                // path order is kept.
                if (obj.getLastAccessed().getTime() - rc.getLastAccessed().getTime() < 0) {
                    rc = obj;
                }
            }
        }

        return rc;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public void deleteLeastRecentlyUsedCookie() {
        // Does nothing on an empty store, where the lookup returns null.
        Cookie leastRecentlyUsedCookie = getLeastRecentlyUsedCookie();

        if (leastRecentlyUsedCookie != null) {
            this.cookies.removeElement(leastRecentlyUsedCookie);
        }
    }
}
