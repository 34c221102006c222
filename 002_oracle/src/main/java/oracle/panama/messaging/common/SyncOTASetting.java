/*
 * Builds data synchronisation settings as Hashtable entries keyed by the bootstrap tag constants,
 * with the code constants listed under each tag name. The constructor seeds Version with 1.0. Most
 * setters overwrite one entry, while setRemoteDB and setAuth append to a Vector kept under their
 * key, so repeated calls add up. The result is plain key/value data, so whatever reads it has to
 * use these same keys.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;
import java.util.Vector;

public class SyncOTASetting extends Hashtable
{

  //adressType
  public static final String ADDRTYPE_IPV4 = "1";

  public static final String ADDRTYPE_IPV6 = "2";

  public static final String ADDRTYPE_E164 = "3";

  public static final String ADDRTYPE_ALPHA = "4";

  public static final String ADDRTYPE_APN = "5";

  //authLevel
  public static final String AUTHLEVEL_SYNCMLSERVER = "1";

  public static final String AUTHLEVEL_HTTPWSP = "2";

  public static final String AUTHLEVEL_OBEX = "3";

  //authScheme
  public static final String AUTHSCHEME_BASIC = "1";

  public static final String AUTHSCHEME_DIGEST = "2";

  //bearer
  public static final String BEARER_OBEX = "1";

  public static final String BEARER_GSM_USSD = "2";

  public static final String BEARER_GSM_SMS = "3";

  public static final String BEARER_ANSI_136GUTS = "4";

  public static final String BEARER_IS95_CDMASMS = "5";

  public static final String BEARER_IS95_CDMACSD = "6";

  public static final String BEARER_IS95_CDMAPACKET = "7";

  public static final String BEARER_ANSI_136CSD = "8";

  public static final String BEARER_ANSI_136PACKET = "9";

  public static final String BEARER_GSM_CSD = "10";

  public static final String BEARER_GSM_GPRS = "11";

  public static final String BEARER_AMPS_CDPD = "12";

  public static final String BEARER_PDC_CSD = "13";

  public static final String BEARER_PDC_PACKET = "14";

  public static final String BEARER_IDEN_SMS = "15";

  public static final String BEARER_IDEN_CSD = "16";

  public static final String BEARER_IDEN_PACKET = "17";

  public static final String BEARER_FLEX = "18";

  public static final String BEARER_PHS_SMS = "19";

  public static final String BEARER_PHS_CSD = "20";

  public static final String BEARER_TETRA_SDS = "21";

  public static final String BEARER_TETRA_PACKET = "22";

  public static final String BEARER_MOBITEX_MPAK = "23";

  public static final String BEARER_ANSI_136GHOST = "24";

  //conType            
  public static final String CONTYPE_WAP1 = "1";

  public static final String CONTYPE_HTTPWAP2 = "2";

  public static final String CONTYPE_LOGICALAP = "3";

  public static final String CONTYPE_PHYSICALAP = "4";

  //Bootstrap tags
  public static final String ADDR = "Addr";

  public static final String ADDRTYPE = "AddrType";

  public static final String AUTH = "Auth";

  public static final String AUTHLEVEL = "AuthLevel";

  public static final String AUTHSCHEME = "AuthScheme";

  public static final String BEARER = "Bearer";

  public static final String CONTENTDESC = "ContentDesc";

  public static final String CONREF = "ConRef";

  public static final String CONTYPE = "ConType";

  public static final String CRED = "Cred";

  public static final String CTTYPE = "CTType";

  public static final String CTVER = "CTVer";

  public static final String HOSTADDR = "HostAddr";

  public static final String NAME = "Name";

  public static final String PORT = "Port";

  public static final String REFID = "RefID";

  public static final String REMOTEDB = "RemoteDB";

  public static final String SYNCSETTINGS = "SyncSettings";

  public static final String URI = "URL";

  public static final String USERNAME = "Username";

  public static final String VERSION = "Version";

  //Additional tags
  public static final String PHONE_MODEL = "phone-model";

  //vObject
  public static final String MIME = "application/x-prov.syncset+wbxml";

  public static final String WBXML_VERSION = "wbxml-version";

  //wbxml version
  public static final String VERSION_10 = "10";

  public static final String VERSION_11 = "11";

  public SyncOTASetting()
  {
    // This default sits under Version, while setVersion writes wbxml-version, so the two keys
    // never overwrite each other.
    put(VERSION, "1.0");
  }

  public void setHostAddr(String addr)
  {
    put(HOSTADDR, addr);
  }

  public void setPort(String port)
  {
    put(PORT, port);
  }

  public void setRemoteDB(Vector contentDesc, String uri, String name,
      String[][] auth)
  {
    // Each call builds one database description. contentDesc and uri must be non-null because
    // Hashtable.put throws NullPointerException on null, while name and auth are stored only when
    // given.
    Hashtable remoteDB = new Hashtable();
    remoteDB.put(CONTENTDESC, contentDesc);
    remoteDB.put(URI, uri);
    if (name != null)
      remoteDB.put(NAME, name);

    if (auth != null)
      remoteDB.put(AUTH, auth);

    // Appends to the list under RemoteDB, so two calls leave a Vector of two tables in call order;
    // the cast fails if something other than a Vector was put under that key directly.
    Vector prevRemoteDB = (Vector) get(REMOTEDB);
    if (prevRemoteDB == null)
    {
      prevRemoteDB = new Vector();
    }
    prevRemoteDB.add(remoteDB);
    put(REMOTEDB, prevRemoteDB);
  }

  public void setName(String name)
  {
    put(NAME, name);
  }

  public void setAuth(String[][] auth)
  {
    // Unlike setRemoteDB, which keeps its auth array inside one database table, this appends each
    // array to a top-level Vector under Auth, so calls accumulate.
    Vector prevAuth = (Vector) get(AUTH);
    if (prevAuth == null)
    {
      prevAuth = new Vector();
    }
    prevAuth.add(auth);
    put(AUTH, prevAuth);
  }

  /**
   * Overwrites any earlier connection reference, so only the last one is kept.
   */
  public void setConRef(String[][] conRef)
  {
    put(CONREF, conRef);
  }

  public void setPhoneModel(String model)
  {
    put(PHONE_MODEL, model);
  }

  public void setVersion(String version)
  {
    // Stores the WBXML version, for example VERSION_10 or VERSION_11, under wbxml-version and
    // leaves the Version entry untouched.
    put(WBXML_VERSION, version);
  }
}
