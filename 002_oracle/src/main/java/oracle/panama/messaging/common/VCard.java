/*
 * Builds vCard properties one field at a time into the Hashtable it extends, keyed by property
 * name, where each stored value is already a complete property line such as TITLE: plus the
 * trimmed text. Each field setter trims its input and stores nothing when the main value is null
 * or blank, so optional fields can be passed without checks. Multi-part fields such as name and
 * address join their parts with semicolons and then strip only trailing semicolons, so leading
 * empty parts keep their positions. Telephones and addresses accumulate under numbered keys with a
 * running count, while every other setter overwrites its single key.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * Raw Hashtable, so keys and values are typed as Object; everything this class puts is a String,
 * and Hashtable rejects null keys and values with a NullPointerException.
 */
public class VCard extends Hashtable
{
    public static final String MIME = "text/x-vCard";

    public static final String PHONE_MODEL = "phone-model";

    public static final int DEST_PORT = 9204;
    public static final int ORG_PORT = 0;

    public static final String CRLF = "\r\n";

    public static final String BEGINVCARD = "BEGIN:VCARD";
    public static final String ENDVCARD = "END:VCARD";
    public static final String VERSION = "VERSION";
    public static final String FORMATTED_NAME = "FN";
    public static final String NAME = "N";
    public static final String BDAY = "BDAY";
    public static final String DELIVERYADDRESS = "ADR";
    public static final String TELEPHONE = "TEL";
    public static final String EMAIL = "EMAIL";
    public static final String TITLE = "TITLE";
    public static final String ROLE = "ROLE";
    public static final String ORG = "ORG";
    public static final String NOTE = "NOTE";
    public static final String URL = "URL";

    /**
     * Keys holding the current number of TEL and ADR entries as decimal strings, rewritten on each
     * successful add.
     */
    public static final String NOOFTELEPHONES = "NoOfPhoneEntry";
    public static final String NOOFADDRESSES = "NoOfAddressEntry";
    /**
     * Key under which setVCard keeps a caller-supplied vCard text exactly as passed.
     */
    public static final String ENCODED_VCARD = "EncodedVCard";

    // email  type
    public static final String ET_AOL = "AOL";
    public static final String ET_APPLELINK = "AppleLink";
    public static final String ET_ATT = "ATTMail";
    public static final String ET_CIS = "CIS";
    public static final String ET_EWORLD = "eWorld";
    public static final String ET_SMTP = "INTERNET";
    public static final String ET_IBMMAIL = "IBMMail";
    public static final String ET_MCIMAIL = "MCIMail";
    public static final String ET_POWERSHARE = "POWERSHARE";
    public static final String ET_PRODIGY = "PRODIGY";
    public static final String ET_TLX = "TLX";
    public static final String ET_X400 = "X400";

    // private
    private static final String DEL = ";";
    private static final String COLON = ":";

    private static final String WORKADDRESS = "WORK";
    private static final String HOMEADDRESS = "HOME";
    private static final String PARCELADDRESS = "PARCEL";
    private static final String POSTALADDRESS =	"POSTAL";

    private static final String PREFNUM	= "PREF";
    private static final String WORKNUM = "WORK";
    private static final String HOMENUM = "HOME";
    private static final String VOICENUM = "VOICE";
    private static final String FAXNUM = "FAX";
    private static final String MSGNUM = "MSG";
    private static final String CELLNUM = "CELL";
    private static final String PAGERNUM = "PAGER";
    private static final String BBSNUM = "BBS";
    private static final String MODEMNUM = "MODEM";
    private static final String CARPHONENUM = "CAR";
    private static final String ISDNNUM = "ISDN";
    private static final String VIDEOPHONENUM = "VIDEO";

    /**
     * Every new card starts with the version line already stored, so a card on which no setter is
     * called still holds one entry.
     */
    public VCard() {
        String value    =   "VERSION:2.1";
        put( VERSION, value );
    }

    /**
     * Stores the string unchanged without parsing it; it sits beside, and does not replace,
     * entries added by the field setters, and a null argument makes Hashtable throw.
     */
    public void setVCard(String pzVCard) {
        put( ENCODED_VCARD, pzVCard );
    }

    public void setPhoneModel(String vendorCode) {
        put( PHONE_MODEL, vendorCode );
    }

    /**
     * Stores FN: plus the trimmed name; null or blank input leaves any earlier value in place.
     */
    public void setFormatedName(String name) {
        if(name != null)
        {
            name            =   name.trim();
            if(!name.equals(""))
            {
                String value    =   new StringBuffer().append(FORMATTED_NAME).append(COLON).append(name).toString();
                put( FORMATTED_NAME, value );
            }
        }
    }
    /**
     * Sets the name on the vCard Object
     * @param family - the family name
     * @param given - the given name
     * @param named - the middle name
     * @param prefix - the prefix
     * @param suffix - the suffix
     */
    public void setName(String family, String given, String named, String prefix, String suffix) {
        //Define the String that will contain the Name
        String name    =   "";

        //If the family was provided add it to the name
        if(family != null)
        {
            // Each of the five parts adds its text plus a semicolon, or just a semicolon when null
            // or blank, so each part keeps its position.
            family        =   family.trim();
            if(!family.equals("")) {
                    name = new StringBuffer().append(name).append(family).append(DEL).toString();
            } else {
                    name = new StringBuffer().append(name).append(DEL).toString();
            }
        } else {
            name = new StringBuffer().append(name).append(DEL).toString();
        }

        //If the given was provided add it to the name
        if(given != null) {
            given        =   given.trim();
            if(!given.equals("")) {
                    name = new StringBuffer().append(name).append(given).append(DEL).toString();
            } else {
                    name = new StringBuffer().append(name).append(DEL).toString();
            }
        } else {
            name = new StringBuffer().append(name).append(DEL).toString();
        }

        //If the named was provided add it to the name
        if(named != null)
        {
            named        =   named.trim();
            if(!named.equals(""))
            {
                    name = new StringBuffer().append(name).append(named).append(DEL).toString();
            } else {
                    name = new StringBuffer().append(name).append(DEL).toString();
            }
        } else {
            name = new StringBuffer().append(name).append(DEL).toString();
        }

        //If the prefix was provided add it to the name
        if(prefix != null)
        {
            prefix     =   prefix.trim();
            if(!prefix.equals(""))
            {
                    name = new StringBuffer().append(name).append(prefix).append(DEL).toString();
            } else {
                    name = new StringBuffer().append(name).append(DEL).toString();
            }
        } else {
            name = new StringBuffer().append(name).append(DEL).toString();
        }

        //If the suffix was provided add it to the name
        if(suffix != null)
        {
            suffix         =   suffix.trim();
            // A blank suffix adds no semicolon while a null one adds one; as the last part, both
            // cases give the same result after the trailing strip below.
            if(!suffix.equals(""))
            {
                    name =  new StringBuffer().append(name).append(suffix).append(DEL).toString();
            }
        } else {
            name = new StringBuffer().append(name).append(DEL).toString();
        }

        //Scrub the String to remove all of the delimiters at the end of the name
        while (name.endsWith(DEL))
            name = name.substring(0,name.length()-1);

        //If the name is anything but blank add the Name to the vCard Object
        if(!name.equals("")) {
            // Example: family X, given null, middle Y and the rest null build X;;Y;;; and the
            // strip leaves X;;Y, stored as N:X;;Y. With all parts blank only semicolons remain,
            // the strip empties the string and nothing is stored.
            String value    =   new StringBuffer().append(NAME).append(COLON).append(name).toString();
            put( NAME, value );
        }
    }

    public void setBirthDate(int month, int date, int year) {
        System.out.println("Here");
        // Rejects a day outside 1 to 31, a month outside 1 to 12 and any year not written with
        // exactly four digits, that is outside 1000 to 9999, returning without storing anything.
        if( (date <= 0) || (date > 31) || (month <= 0) || (month > 12) || (year <= 0) || (String.valueOf(year).length() != 4) )
            return;

        String tmp  =   "";
        tmp         =   new StringBuffer().append(tmp).append(year).toString();
        // month/10 is 0 exactly for months 1 to 9, which get a leading zero: month 3 gives 03,
        // month 11 stays 11; the day below is padded the same way.
        if(month/10 == 0)
            tmp     =   new StringBuffer().append(tmp).append("0").append(month).toString();
        else
            tmp     =   new StringBuffer().append(tmp).append(month).toString();

        if(date/10 == 0)
            tmp     =   new StringBuffer().append(tmp).append("0").append(date).toString();
        else
            tmp     =   new StringBuffer().append(tmp).append(date).toString();

        // The result is year, month and day with no separators, eight digits in all, stored as
        // BDAY: plus that string.
        String value    =   new StringBuffer().append(BDAY).append(COLON).append(tmp).toString();
        put( BDAY, value );
    }

    /**
     * Builds the seven address parts in the order pobox, ext, street, city, state, zip, country,
     * then a type list, and stores the result under a new numbered key. Only the postal, parcel,
     * home and work flags affect the output.
     */
    public void setDelieveryAddress(String pobox, String ext, String street, String city, String state, String zip, String country, boolean isDomestic, boolean isInternational, boolean isPostal, boolean isParcel, boolean isHome, boolean isWork) {
        String delieveryType    =   "";
        String delieveryAdd     =   "";

        // As in setName, a null or blank part still adds a semicolon so later parts keep their
        // positions.
        if(pobox != null)
        {
            pobox            =   pobox.trim();
            if(!pobox.equals(""))
            {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(pobox).append(DEL).toString();
            } else {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        if(ext != null)
        {
            ext            =   ext.trim();
            if(!ext.equals(""))
            {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(ext).append(DEL).toString();
            } else {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        if(street != null)
        {
            street            =   street.trim();
            if(!street.equals(""))
            {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(street).append(DEL).toString();
            } else {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        if(city != null)
        {
            city            =   city.trim();
            if(!city.equals(""))
            {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(city).append(DEL).toString();
            } else {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        if(state != null)
        {
            state            =   state.trim();
            if(!state.equals(""))
            {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(state).append(DEL).toString();
            } else {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        if(zip != null)
        {
            zip            =   zip.trim();
            if(!zip.equals(""))
            {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(zip).append(DEL).toString();
            } else {
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        if(country != null)
        {
            country            =   country.trim();
            if(!country.equals(""))
            {
                    // A blank country adds nothing while a null one adds a semicolon; both give
                    // the same result after the trailing strip.
                    delieveryAdd = new StringBuffer().append(delieveryAdd).append(country).append(DEL).toString();
            }
        } else {
            delieveryAdd = new StringBuffer().append(delieveryAdd).append(DEL).toString();
        }

        // Only trailing semicolons are removed; leading empty parts stay, so an address with only
        // street and city keeps two leading semicolons.
        while(delieveryAdd.endsWith(DEL))
            delieveryAdd = delieveryAdd.substring(0,delieveryAdd.length()-1);

        // With every part blank nothing is stored and the counter does not advance, even when type
        // flags are set.
        if(!delieveryAdd.equals(""))
        {
            if(isPostal == true)
                    delieveryType = new StringBuffer().append(delieveryType).append(POSTALADDRESS).append(DEL).toString();

            if(isParcel == true)
                    delieveryType = new StringBuffer().append(delieveryType).append(PARCELADDRESS).append(DEL).toString();

            if(isHome == true)
                    delieveryType = new StringBuffer().append(delieveryType).append(HOMEADDRESS).append(DEL).toString();

            if(isWork == true)
                    delieveryType = new StringBuffer().append(delieveryType).append(WORKADDRESS).append(DEL).toString();

            while(delieveryType.endsWith(DEL))
                    delieveryType = delieveryType.substring(0,delieveryType.length()-1);

            String add =    "";
            if(!delieveryType.equals(""))
            {
                    add = new StringBuffer().append(delieveryType).append(COLON).append(delieveryAdd).toString();
            } else {
                    add = delieveryAdd;
            }
            // mAddNo starts at 0, so the first stored address gets key ADR1 and the count entry
            // reads 1.
            mAddNo++;

            String key  =   new StringBuffer().append(DELIVERYADDRESS).append(mAddNo).toString();
            // Example: street S, city C and isWork give ;;S;C with type WORK, stored under ADR1 as
            // ADR;WORK:;;S;C; with no type flags the value would be ADR:;;S;C.
            String value    =   new StringBuffer().append(DELIVERYADDRESS).append(delieveryType.equals("") ? COLON : DEL).append(add).toString();
            put( key, value );
            put( NOOFADDRESSES, String.valueOf(mAddNo) );
        }
    }

    /**
     * Appends a numbered TEL entry; a null or blank number returns with nothing stored and the
     * counter unchanged.
     */
    public void setTelephoneNumber(String num, boolean isPref, boolean isWork, boolean isHome, boolean isVoice, boolean isFax, boolean isMsg, boolean isCell, boolean isPager, boolean isBBS, boolean isModem, boolean isCar, boolean isISDN, boolean isVideo ) {
        String teleType    =   "";

        if(num == null)
            return;

        num            			=   num.trim();
        if(!num.equals(""))
        {
            // Types follow the parameter order. With no flags set the value is just "TEL:" plus
            // the number.
            if(isPref == true)
                    teleType = new StringBuffer().append(teleType).append(PREFNUM).append(DEL).toString();

            if(isWork == true)
                    teleType = new StringBuffer().append(teleType).append(WORKNUM).append(DEL).toString();

            if(isHome == true)
                    teleType = new StringBuffer().append(teleType).append(HOMENUM).append(DEL).toString();

            if(isVoice == true)
                    teleType = new StringBuffer().append(teleType).append(VOICENUM).append(DEL).toString();

            if(isFax == true)
                    teleType = new StringBuffer().append(teleType).append(FAXNUM).append(DEL).toString();

            if(isMsg == true)
                    teleType = new StringBuffer().append(teleType).append(MSGNUM).append(DEL).toString();

            if(isCell == true)
                    teleType = new StringBuffer().append(teleType).append(CELLNUM).append(DEL).toString();

            if(isPager == true)
                    teleType = new StringBuffer().append(teleType).append(PAGERNUM).append(DEL).toString();

            if(isBBS == true)
                    teleType = new StringBuffer().append(teleType).append(BBSNUM).append(DEL).toString();

            if(isModem == true)
                    teleType = new StringBuffer().append(teleType).append(MODEMNUM).append(DEL).toString();

            if(isCar == true)
                    teleType = new StringBuffer().append(teleType).append(CARPHONENUM).append(DEL).toString();

            if(isISDN == true)
                    teleType = new StringBuffer().append(teleType).append(ISDNNUM).append(DEL).toString();

            if(isVideo == true)
                    teleType = new StringBuffer().append(teleType).append(VIDEOPHONENUM).append(DEL).toString();

            // Removes the semicolon left after the last appended type.
            while(teleType.endsWith(DEL))
                teleType = teleType.substring(0,teleType.length()-1);

            String telephoneNo=	"";
            if(!teleType.equals(""))
            {
                telephoneNo = new StringBuffer().append(teleType).append(COLON).append(num).toString();
            } else {
                telephoneNo = num;
            }

            // The counter is incremented before the key is built, so keys run from TEL1 up to the
            // value stored under NOOFTELEPHONES.
            mTeleNo++;
            String key  =   new StringBuffer().append(TELEPHONE).append(mTeleNo).toString();
            // Example: number 555 with isVoice and isCell gives types VOICE;CELL and is stored as
            // TEL;VOICE;CELL:555; the semicolon after TEL opens the type list and the colon
            // separates it from the number.
            String value    =   new StringBuffer().append(TELEPHONE).append(teleType.equals("") ? COLON : DEL).append(telephoneNo).toString();
            put( key, value );
            put( NOOFTELEPHONES, String.valueOf(mTeleNo) );
        }
    }

    /**
     * Stores a single EMAIL entry; a later call replaces the earlier one instead of adding a
     * second.
     */
    public void setEmailAddress(String emailAddress, String type) {
        if(emailAddress == null)
        	return;
            
    	emailAddress = emailAddress.trim();
    	if(emailAddress.equals(""))
        	return;
            
        // A null or blank type falls back to INTERNET.
        if(type == null)
            type = ET_SMTP;
        else
        {
            type = type.trim();
            if(!type.equals(""))
            {
                boolean isTypeEx = false;
                // Matching ignores case and then takes the constant's own spelling, so eworld is
                // stored as eWorld; a type matching none of the twelve names returns without
                // storing anything.
                for(int i=0;i<EMAIL_TYPES.length;i++) {
                    if(type.equalsIgnoreCase(EMAIL_TYPES[i])) {
                        type = EMAIL_TYPES[i];
                        isTypeEx= true;
                        break;
                    }
                }
                if(!isTypeEx)
                    return;
            } else
                type= ET_SMTP;
        }

        String emailAdd = new StringBuffer().append(type).append(COLON).append(emailAddress).toString();
        // Gives EMAIL;INTERNET: plus the trimmed address for the default type.
        String value    =   new StringBuffer().append(EMAIL).append(DEL).append(emailAdd).toString();
        put( EMAIL, value );
    }

    /**
     * Same trim-and-skip rule as the other single-value setters: null or blank input leaves any
     * earlier TITLE untouched.
     */
    public void setTitle(String title)
    {
        if(title == null)
            return;

        title = title.trim();

        if(title.equals(""))
            return;
        String value    =   new StringBuffer().append(TITLE).append(COLON).append(title).toString();
        put( TITLE, value );
    }

    /**
     * The category is stored under the ROLE property; there is no separate category key.
     */
    public void setBusinessCategory(String category)
    {
        if(category == null)
            return;

        category=	category.trim();
        if(category.equals(""))
            return;

        String value    =   new StringBuffer().append(ROLE).append(COLON).append(category).toString();
        put( ROLE, value );
    }

    /**
     * A null or blank unit is dropped, while a null or blank name stores nothing even when a unit
     * is given; name N with unit U gives ORG:N;U.
     */
    public void setOrganization(String name, String unit)
    {
        if(name == null)
            return;

        name            =   name.trim();
        if(name.equals(""))
            return;

        String organization = name;

        if(unit != null)
        {
            unit =	unit.trim();
            if(!unit.equals(""))
            {
                organization = new StringBuffer().append(organization).append(DEL).append(unit).toString();
            }
        }

        String value    =   new StringBuffer().append(ORG).append(COLON).append(organization).toString();
        put( ORG, value );
    }

    public void setNote(String noteMessage)
    {
        if(noteMessage == null)
            return;

        noteMessage =	noteMessage.trim();
        if(noteMessage.equals(""))
            return;

        String value    =   new StringBuffer().append(NOTE).append(COLON).append(noteMessage).toString();
        put( NOTE, value );
    }

    /**
     * The text is only trimmed and is not checked as a URL before being stored.
     */
    public void setURL(String url)
    {
        if(url == null)
            return;

        url = url.trim();

        if(url.equals(""))
            return;

        String value    =   new StringBuffer().append(URL).append(COLON).append(url).toString();
        put( URL, value );
    }	

    /**
     * Email types accepted by setEmailAddress, searched in this order; as a static field it is
     * initialised when the class loads, before any instance method can read it.
     */
    private static final String[] EMAIL_TYPES = {
        ET_AOL,
        ET_APPLELINK,
        ET_ATT,
        ET_CIS,
        ET_EWORLD,
        ET_SMTP,
        ET_IBMMAIL,
        ET_MCIMAIL,
        ET_POWERSHARE,
        ET_PRODIGY,
        ET_TLX,
        ET_X400
    };

    /**
     * Per-instance counters for the numbered TEL and ADR keys; they start at 0, only grow, and are
     * not lowered if entries are removed from the table.
     */
    private int mTeleNo;
    private int mAddNo;

}
