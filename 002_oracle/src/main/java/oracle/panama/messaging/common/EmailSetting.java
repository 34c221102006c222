/*
 * Builds e-mail account settings as Hashtable entries keyed by short field codes. The account
 * setters trim their input and store it only when it passes their checks. Rejected input is
 * dropped silently, so any earlier value under that key stays in place.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;

public class EmailSetting extends Hashtable
	{
	public static final String MIME       = "text/x-emailsetting";
	public static final String PHONE_MODEL = "phone-model";
	public static final int    DEST_PORT = 5503;
	public static final int    ORG_PORT = 0;

  public static final String MAILIAP       = "Mname"; 
  public static final String MAILUSERID    = "Muid";
  public static final String MAILPASSWORD  = "Mpwd";
  public static final String MAILINGADDRESSING = "Madr";
  public static final String MAILRECIEVINGHOST = "Mrcv"; 
  public static final String MAILSENDINGHOST   = "Msnd"; 
  public static final String MAILPROTOCOL  = "Mpro";
  public static final String IMAP = "IM"; 
  public static final String POP3 = "PO"; 
  public static final String COLON = ":"; 
  public static final String LINEFEED = "\n"; 
  /**
   * These are maximum lengths, counted after trimming, for the IAP name, user name, password and
   * e-mail address; for example, a 51-character user name is not stored.
   */
  private static final int IAPNAMELENGTH = 50;
  private static final int USERNAMELENGTH = 50;
  private static final int PASSWORDLENGTH = 50;
  private static final int EMAILLENGTH = 100;


	public void setPhoneModel(String model)
		{
		put(PHONE_MODEL,model);
		}

  //set the email iap name for this account
  public void setMailIAPName( String iap)
  {
    // Null input is ignored. Otherwise the trimmed name is stored only if it is non-empty,
    // contains no line feed and is at most IAPNAMELENGTH characters long.
    if ( iap != null ) {
        iap = iap.trim();
		    if (!(iap.equals("")) &&
          (iap.indexOf(LINEFEED) == -1) &&
          (iap.length() <= IAPNAMELENGTH))
		        put(MAILIAP, iap);
    }
	}

  //set the username for this account
	public void setUsername(String username)
		{
    // Same checks as setMailIAPName, using the USERNAMELENGTH limit.
    if ( username != null) {
        username = username.trim();
        if ( !(username.equals("")) && 
             (username.indexOf(LINEFEED) == -1) && 
             (username.length() <= USERNAMELENGTH))
  	  	    put(MAILUSERID, username);
    }
  }

  //set the password for this account
	public void setPassword(String password)
	{
    if (password != null) {
        password = password.trim();
        if (!(password.equals("")) && 
            (password.indexOf(LINEFEED) == -1) && 
            (password.length() <= PASSWORDLENGTH))
	   	      put(MAILPASSWORD, password);
    }
  }

  //set the email address for this account
  public void setEmailAdd(String emailAdd)
  {
    if (emailAdd != null) {
        emailAdd = emailAdd.trim();
        if (!(emailAdd.equals("")) && 
            (emailAdd.indexOf(LINEFEED) == -1) && 
            (emailAdd.length() <= EMAILLENGTH))
             put(MAILINGADDRESSING, emailAdd);
    }
  }

  //set the receiving host for this account
  public void setReceivingHost(String recvHost)
  {
    // Host names are only trimmed and tested for emptiness; they get no length or line-feed check.
    if (recvHost != null) {
        recvHost = recvHost.trim();
        if (!(recvHost.equals("")))
            put(MAILRECIEVINGHOST, recvHost);
    }
  }

  //set the sending host for this account
  public void setSendingHost(String sendHost)
  {
    if (sendHost != null) {
        sendHost = sendHost.trim();
        if (!(sendHost.equals("")))
          put(MAILSENDINGHOST, sendHost);
    }
  }

  //set the protocol for this account
  public void setProtocol(String protocol)
	{
    // A null protocol throws NullPointerException here. Matching ignores case but not surrounding
    // spaces: "po" is stored as "PO", while " po" is ignored.
    if (protocol.equalsIgnoreCase(IMAP) || 
        protocol.equalsIgnoreCase(POP3))
		    put(MAILPROTOCOL, protocol.toUpperCase());
  }
 }
