/*
 * Holds the parts of a WAP push in a Hashtable under fixed keys for message text, link and phone
 * model, each setter storing its argument unchanged; a null argument makes Hashtable throw.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;

public class WapPush extends Hashtable
{
    public static final String MIME = "application/wap_push";
    public static final String PUSH_TEXT = "text";
    public static final String PUSH_URL = "url";

    public static final String PHONE_MODEL = "phone-model";

    public void setText(String message) 
    {
        put( WapPush.PUSH_TEXT, message );
    }

    public void setUrl(String link) 
    {
        put( WapPush.PUSH_URL, link );
    }

    public void setPhoneModel(String vendorCode) {
        put( PHONE_MODEL, vendorCode );
    }
}
