package oracle.panama.messaging.common;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.ContentType;

/**
 * A simple MIME container class that encapsulates the content and headers
 */
public class MessagePart implements Externalizable {
    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------
    /**
     * Header key for memo attachment: content disposition.
     */
    public static final String CONTENT_DISPOSITION_KEY = "Content-Disposition";

    /**
     * Header key for memo attachment: content type.
     */
    public static final String CONTENT_TYPE_KEY = "Content-Type";

    /**
     * Header key for memo attachment: content ID.
     */
    public static final String CONTENT_ID_KEY = "Content-ID";

    /**
     * Header key for memo attachment: content location.
     */
    public static final String CONTENT_LOCATION_KEY = "Content-Location";

    /**
     * Content disposition key within a header: filename.
     */
    public static final String FILENAME_KEY = "filename";

    /**
     * Common Content-Type parameter names
     */
    public static final String CHARSET_KEY = "charset";

    //----------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------

    /**
     * Get the contents of the part
     * @return the part's contents
     */
    public Object getContent() {
        return mContent;
    }

    /**
     * Set the contents of the part.
     * @param content the new part contents
     */
    public void setContent(Object content) {
        mContent = content;
    }

    /**
     * Add the given header to the part
     * @param name the name of the header
     * @param value the value of the header
     */
    public void addHeader(String name, String value) {
        // Values are kept per header name as a Vector in insertion order. Names are plain
        // Hashtable keys, so lookup is case-sensitive: "content-type" and "Content-Type" are
        // different headers.
        Vector header = (Vector)headers.get( name );
        if ( header != null ) {
            header.add( value );
            headers.put(name, header);
        } else {
            header = new Vector();
            header.add( value );
            headers.put(name, header);
        }
    }

    /**
     * Get the list of all headers in the part
     * @return header list
     */
    public Enumeration getAllHeaders() {
        // Flattens to one Header per value, skipping null values. Values of one name stay in
        // order, but the order across names follows the Hashtable, not insertion.
        Vector expandedHeaders = new Vector();
        String key = null;
        Vector values;
        for (Enumeration keys = headers.keys(); keys.hasMoreElements();)
        {
            key = (String)keys.nextElement();
            values = (Vector)headers.get(key);
            if ( values != null ) {
                for (int i = 0; i < values.size(); i++){
                    if ( values.elementAt(i) != null ){
                        expandedHeaders.add(new Header( key, (String)values.elementAt(i)) );
                    }
                }
            }
        }
        return expandedHeaders.elements();
    }

    /**
     * Get the first matching header on the part
     * @param name of the header to get
     * @return the content of the header
     */
    public String getSimpleHeader( String name ) {
        Vector values = (Vector)headers.get(name);
        String out = null;
        // A name whose Vector is empty gives null, the same as a name never added.
        if ( values != null && values.size() > 0 ) {
            out = (String)values.firstElement();
        }
        return out;
    }

    /**
     * Get all matching headers on the part
     * @param name of the header to get
     * @return the content of all the headers
     */
    public String[] getHeader( String name ) {
        // Returns null for an absent name rather than an empty array. The array is a fresh copy,
        // so changing it does not change the part.
        Vector values = (Vector)headers.get( name );
        String[] out = null;
        if ( values != null ) {
            out = new String[values.size()];
            values.copyInto( out );
        }
        return out;
    }

    /**
     * Get all matching headers on the part
     * @param name of the header to get
     * @param delimiter to use to separate header values
     * @return the content of all the headers
     */
    public String getHeader(String name, String delimiter) {
        // Values are joined with the delimiter and null entries are skipped, e.g. ["a", "b"] with
        // ";" gives "a;b". An absent name gives null.
        Vector values = (Vector)headers.get(name);
        String out = null;
        if ( values != null ) {
            StringBuffer headerLine = new StringBuffer();
            for (int i = 0; i < values.size(); i++){
                if ( values.elementAt(i) != null ){
                    headerLine.append( (String)values.elementAt(i));
                    if ( i != values.size() - 1 ){
                        headerLine.append( delimiter );
                    }
                }
            }
            out = headerLine.toString();
        }
        return out;
    }

    /**
     * Set the only header values for the header
     * @param name of the header to set
     * @param value to use in the headers content
     */
    public void setHeader(String name, String value) {
        // Replaces every existing value for this name with the single given one.
        Vector header = new Vector();
        header.add( value );
        headers.put(name, header);
    }


    /**
     * Get the value of the header line specifying the Content-Disposition
     * @return the content of the header
     */
    public String getDisposition() {
        // Only the first Content-Disposition value is used. The type before the first ';' is
        // returned, e.g. "attachment; filename=a.txt" gives "attachment".
        String[] values = getHeader(CONTENT_DISPOSITION_KEY);
        if ( values != null && values[0] != null && values[0].length() > 0 ) {
            String disposition = values[0].trim();
            int index = disposition.indexOf(';');
            if ( index > 0 ) {
                return disposition.substring(0, index).trim();
            } else {
                return disposition.trim();
            }
        } else {
            return null;
        }
    }

    /**
     * Set the new content disposition for the part
     * @param disposition is the new Content-Disposition value
     */
    public void setDisposition(String disposition) {
        setHeader(CONTENT_DISPOSITION_KEY, disposition);
    }

    /**
     * Get the value of the header line specifying the Content-Type
     * @return the content of the header
     */
    public String getContentType() {
        // Returns the raw first Content-Type value, parameters included, e.g. "text/plain;
        // charset=UTF-8".
        String[] values = getHeader(CONTENT_TYPE_KEY);
        if ( values != null ){
            return values[0];
        } else {
            return null;
        }
    }

    /**
     * Get the value of the header line specifying the Content-ID
     * @return the content of the header
     */
    public String getContentId() {
        return getSimpleHeader( CONTENT_ID_KEY );
    }

    /**
     * Get the value of the header line specifying the Content-Location
     * @return the content of the header
     */
    public String getContentLocation() {
        return getSimpleHeader( CONTENT_LOCATION_KEY );
    }

    /**
     * Set the new content type for the part
     * @param contentType is the new Content-Type value
     */
    public void setContentType(String contentType) {
        setHeader(CONTENT_TYPE_KEY, contentType);
    }

    /**
     * Set the new Content-ID for the part
     * @param contentId is the new Content-ID value
     */
    public void setContentId(String contentId) {
        setHeader(CONTENT_ID_KEY, contentId);
    }

    /**
     * Set the new Content-Location for the part
     * @param contentLoc is the new Content-Location value
     */
    public void setContentLocation(String contentLoc) {
        setHeader(CONTENT_LOCATION_KEY, contentLoc);
    }

    /**
     * Check whether the part is at the given MIME primary or MIME type/subtype.
     * @param mimeType to check against
     * @return true if the part content type matches
     */
    public boolean isMimeType(String mimeType){
        String cType = getContentType();
        String primaryType = null;
        String subType = null;
        ContentType contentType = null;
        try {
            // Any failure to parse the part's Content-Type makes the check return false instead of
            // throwing.
            contentType = new ContentType( cType );
        } catch (Exception e){
            return false;
        }
        int index = mimeType.indexOf('/');
        if ( index > 0 ){
            primaryType = mimeType.substring( 0, index).trim();
            if ( index < mimeType.length() -1 ){
                subType = mimeType.substring( index +1 ).trim();
            }
        }
        if ( primaryType != null && subType != null ){
            // Check Primary and subtype
            if ( contentType.getPrimaryType().equalsIgnoreCase(primaryType)){
                if ( subType.equals("*")){
                    return true;
                } else {
                    if ( contentType.getSubType().equalsIgnoreCase(subType) ){
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else if ( index < 0 ){
            // Check primary type only
            return contentType.getPrimaryType().equalsIgnoreCase(mimeType.trim());
        } else {
            return false;
        }
    }

    /**
     * Get the filename associated with this part, if possible.
     * @return the filename of the part
     */
    public String getFileName() {
        // First check Content-Disposition header line
        String filename = getHeaderParameter(getHeader(CONTENT_DISPOSITION_KEY, ";"), FILENAME_KEY);
        // Content-Disposition values are joined with ";" first, so a filename parameter in any of
        // them is found. Content-Type's "name" parameter is consulted only when none has one.
        if ( filename == null ) {
            filename = getHeaderParameter( getContentType(), "name" );
        }
        return filename;
    }

    /**
     * Set the given filename associated with this part
     * @param aFilename name to use in the Content-Disposition
     */
    public void setFileName(String aFilename) {
        // if filename only add to content disposition header, use only filename!
        if ( aFilename != null ){
            // Keeps only the last path component, as File.getName does, e.g. "/tmp/a.txt" becomes
            // "a.txt".
            File file = new File( aFilename );
            aFilename = file.getName();
            String disposition = getDisposition();
            // getDisposition strips parameters, so earlier ones are dropped. For example, "inline;
            // size=5" becomes "inline; filename=a.txt".
            if ( disposition != null ){
                setDisposition( new StringBuffer().append( disposition ).append( "; " )
                                    .append(FILENAME_KEY).append("=").append(aFilename).toString());
            } else {
                // With no existing disposition, the part is marked as an attachment.
                setDisposition( new StringBuffer().append( "attachment; filename=" )
                                    .append(aFilename).toString());
            }
        }
    }

    /**
     * Extract the parameters of a header, such as a content-type header
     * @param header the header to receive the parameters from
     * @param name of the parameter to search for
     */
    public String getHeaderParameter(String header, String name) {
        if ( header != null ) {
            // Splits on ';' without regard to quotes. A quoted value containing ';' is cut there,
            // and surrounding quotes stay in the returned value.
            StringTokenizer st = new StringTokenizer(header, ";");
            String token = null;
            String value = null;

            while ( st.hasMoreTokens() ){
                token = st.nextToken().trim();
                if ( token != null && token.length() > 0 ){
                    int i = token.indexOf("=");
                    // The first token whose key equals name exactly (case-sensitive) wins. A token
                    // like "filename=" with nothing after '=' is skipped. For example,
                    // "attachment; filename= a.txt" gives "a.txt".
                    if ( i > 0 ){
                        // split it up
                        if ( name.equals( token.substring( 0, i ))
                              && i < token.length() -1){
                            value = token.substring( i +1 );
                            return value.trim();
                        }
                    }
                }
            }
            // Always null here: a match returns early.
            return value;
        } else {
            return null;
        }
    }

    //-----
    /* Used when deserializing the Part.
     */
    public void readExternal(ObjectInput oi)
        throws IOException, ClassNotFoundException
    {
        // Stream layout is a presence flag, the content, a header count, then a flag and a Header
        // for each header. It must stay in step with writeExternal field for field.
        boolean b = oi.readBoolean();
        if (b) {
            mContent = oi.readObject();
        }

        // read all the headers written by writeExternal
        int count = oi.readInt();
        for( int i = 0; i < count; i++) {
            Header header = null;
            b = oi.readBoolean();
            if (b) {
                header = (Header) oi.readObject();
            }
            // Goes through addHeader, so each name's values are rebuilt in the order they were
            // written.
            addHeader(header.getName(), header.getValue() );
        }
    }

    /* Used when serializing the Part.
     */
    public void writeExternal(ObjectOutput oo)
        throws IOException
    {
        // Null content is written as a single false flag with no object after it.
        boolean b = (mContent != null);
        oo.writeBoolean(b);

        if (b) {
            oo.writeObject(mContent);
        }
        // Get each value for the headers and add each as a separate header parm
        String key = null;
        String[] values = null;
        Enumeration e = headers.keys();
        Vector expandedHeaders = new Vector();
        while ( e.hasMoreElements()){
            key = (String)e.nextElement();
            // Each value becomes a separate Header, so multi-valued headers come back with all
            // their values in per-name order.
            values = getHeader( key );
            if ( values != null ) {
                for (int i = 0; i < values.length; i++){
                    expandedHeaders.add( new Header(key, values[i]) );
                }
            }
        }
        int count = expandedHeaders.size();
        oo.writeInt(count);

        for (int i = 0; i < count; i++) {
            Object header = expandedHeaders.elementAt(i);
            // Entries are always Header objects created above, so the flag is always true; it is
            // still written to keep the layout readExternal expects.
            b = (header != null);
            oo.writeBoolean(b);
            if (b) {
                oo.writeObject(header);
            }
        }
    }

    //----------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------
    Object mContent;
    /**
     * Maps a header name to a Vector of String values. MessagePartSerializer reads and replaces
     * this field directly.
     */
    Hashtable headers = new Hashtable();
}
