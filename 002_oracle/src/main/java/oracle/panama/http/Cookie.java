/*
 * Holds one cookie's attributes and derives from its path a segment count and a split into
 * directory part and last segment, which DomainCookies uses to order and match its stored cookies.
 * The expiry text is parsed once with a shared GMT formatter. Creation and last-access times start
 * equal, and touch advances the latter, which drives least-recently-used eviction.
 */
package oracle.panama.http;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

/**
 * @jdbDocDoNotPublish
 */
public class Cookie implements Serializable {

    /**
     * Expects a two-digit day, an English month abbreviation (hence Locale.US), a two-digit year
     * and a time, followed by the literal GMT. The static block pins the zone so that parsed times
     * are read as GMT, and this one instance is shared by every constructor call.
     */
    private static SimpleDateFormat httpDateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss 'GMT'", Locale.US);

    static {
        // initialize the formatter
        httpDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    private String name;
    private String value;
    private String domain;
    private String path;
    private Date expires;
    private boolean secure;
    private Date created;
    private Date lastAccessed;
    private int noOfTokensInPath;
    private String pathComponent;
    private String documentComponent;

    public Cookie(String name, String value, String domain, String expires, String path, boolean secure) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;

        // An absent expiry and an unparseable one both leave expires null, which DomainCookies
        // treats as a cookie that never expires.
        if (expires != null) {
            try {
                this.expires = httpDateFormat.parse(expires);
            } catch (ParseException ex) {
                this.expires = null;
            }
        }

        this.secure = secure;
        this.created = new Date();
        this.lastAccessed = created;

        // Empty segments are not counted, so "/" gives 0 tokens and "/a//b/" gives 2.
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        this.noOfTokensInPath = tokenizer.countTokens();

        // Example "/docs/app/index.html" has 3 tokens: the loop copies the first 2 into
        // "/docs/app/", and the remaining token "index.html" becomes the document component.
        // "/docs/" instead takes the else branch and has no document component.
        if (path.charAt(path.length() - 1) != '/') {
            // path url not terminated with /, the last token might be a doc component
            StringBuffer buf = new StringBuffer("/");

            for (int i = 0; i < noOfTokensInPath - 1; i++) {
                buf.append(tokenizer.nextToken());
                buf.append("/");
            }

            this.pathComponent = buf.toString();
            this.documentComponent = tokenizer.nextToken();
        } else {
            // path url terminated with /, there is no doc component
            this.pathComponent = new String(path);
            this.documentComponent = null;
        }
    }

    /**
     * @jdbDocDoNotPublish
     */
    public String getName() {
        return this.name;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public String getValue() {
        return this.value;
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
    public Date getExpires() {
        return this.expires;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public String getPath() {
        return this.path;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public boolean isSecure() {
        return this.secure;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public Date getCreated() {
        return this.created;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public Date getLastAccessed() {
        return this.lastAccessed;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public void touch() {
        // Only lastAccessed changes; DomainCookies compares it to pick which cookie to evict.
        this.lastAccessed = new Date();
    }

    /**
     * @jdbDocDoNotPublish
     */
    public String getPathComponent() {
        return this.pathComponent;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public String getDocumentComponent() {
        return this.documentComponent;
    }

    /**
     * @jdbDocDoNotPublish
     */
    public int getTokensCount() {
        return this.noOfTokensInPath;
    }
}
