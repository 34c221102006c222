/*
 * Collects WAP browser provisioning values in a Hashtable under fixed string keys, one setter per
 * key, each storing its argument unchanged with no checks. The constructor presets call speed and
 * bearer, so those two entries exist even when their setters are never called, and later setter
 * calls overwrite them. Passing null to any setter makes Hashtable throw a NullPointerException.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;

public class WapSettings extends Hashtable
{

    public static final String MIME = "application/x-wap-prov.browser-settings";

    public static final String BEARER = "bearer";
    public static final String WAP_GATEWAY_IP = "wap-ip";
    public static final String WAP_GATEWAY_NUMBER = "wap-number";
    public static final String CONNECTION_TYPE= "connection-type";
    public static final String SECURE = "secure";

    public static final String PHONE_MODEL = "phone-model";

    public static final String ACCESS_POINT = "access-point";
    public static final String CALL_TYPE = "call-type";
    public static final String SPEED = "call-speed";
    public static final String AUTHENTICATION_TYPE= "auth-type";
    public static final String SETTING_NAME= "setting-name";
    public static final String ISP_PROVIDER_NAME= "isp-provider";
    public static final String ISP_LOGIN_NAME= "isp-username";
    public static final String ISP_LOGIN_PASSWORD= "isp-password";
    public static final String HOMEPAGE= "homepage";

    public static final String TIMEOUT= "timeout";

    // USSD specific tags
    public static final String SMSC_ADDRESS= "smsc-address";
    public static final String USSD_SERVICE_CODE= "service-code";

    public static final String MMSCURL = "mmscurl";

    public static final String WBXML_VERSION= "wbxml-version";

    /**
     * Values defined for the wbxml-version entry; setVersion stores any string and does not
     * restrict it to these two.
     */
    public static final String VERSION_10= "10";
    public static final String VERSION_11= "11";

    // Definitions of the various bearer options

    public static final String BEARER_CSD= "GSM/CSD";
    public static final String BEARER_SMS= "GSM/SMS";
    public static final String BEARER_USSD= "GSM/USSD";
    public static final String BEARER_GPRS= "GPRS";
    public static final String BEARER_TDMA= "IS-136/CSD";

    /**
     * Values defined for the connection-type entry; setConnectionType likewise stores whatever
     * string it is given.
     */
    public static final String CONNECTION_LESS= "connection-less";
    public static final String CONNECTION_ORIENTED= "connection-oriented";


    /**
     * The bearer default is the same text as BEARER_SMS, and the speed default is stored as the
     * string 10000 rather than a number.
     */
    public  WapSettings()
    {
        put(SPEED, "10000");
        put(BEARER, "GSM/SMS");
    }

    /**
     * Replaces the preset GSM/SMS bearer; any string is accepted, not only the BEARER_ constants.
     */
    public void setBearer(String bearer)
    {
        put(BEARER, bearer);
    }

    public void setWAPGatawayIP(String ip)
    {
        put(WAP_GATEWAY_IP, ip);
    }

    public void setWAPGatawayNumber(String number)
    {
        put(WAP_GATEWAY_NUMBER, number);
    }

    public void setSecure(String secure)
    {
        put(SECURE, secure);
    }

    public void setPhoneModel(String pModel)
    {
        put( PHONE_MODEL, pModel);
    }

    public void setAccessPoint(String ap)
    {
        put(ACCESS_POINT, ap);
    }

    public void setCallType(String callType)
    {
        put(CALL_TYPE, callType);
    }

    /**
     * Overwrites the speed preset by the constructor.
     */
    public void setSpeed(String speed)
    {
        put(SPEED, speed);
    }

    public void setAuthenticationType(String aType)
    {
        put(AUTHENTICATION_TYPE, aType);
    }

    public void setISPProviderName(String pName)
    {
        put(ISP_PROVIDER_NAME, pName);
    }

    public void setISPUserName(String userName)
    {
        put( ISP_LOGIN_NAME, userName);
    }

    public void setName(String n)
    {
        put( SETTING_NAME, n);
    }


    /**
     * The password is kept as plain text in the table, like every other entry.
     */
    public void setISPPassword(String password)
    {
        put( ISP_LOGIN_PASSWORD, password);
    }

    public void setHomepage(String page)
    {
        put(HOMEPAGE, page);
    }

    public void setTimeOut(String to)
    {
        put( TIMEOUT, to );
    }

    public void setSMSCAddress(String sa)
    {
        put( SMSC_ADDRESS, sa );
    }

    public void setUSSDServiceCode(String sc)
    {
        put( USSD_SERVICE_CODE, sc );
    }

    public void setConnectionType(String ct)
    {
        put( CONNECTION_TYPE, ct );
    }

    public void setMMSCURL(String ms)
    {
        put( MMSCURL, ms );
    }
    /**
     * Stored under the wbxml-version key, for which VERSION_10 and VERSION_11 are the defined
     * values.
     */
    public void setVersion(String Version)
    {
        put( WBXML_VERSION, Version );
    }
}
