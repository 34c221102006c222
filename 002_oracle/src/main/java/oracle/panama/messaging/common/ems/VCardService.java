/*
 * Builds an EMS vCard element: setCard flattens a key-value card into CRLF-separated text between
 * BEGIN:VCARD and END:VCARD lines and stores its bytes, and getBytes produces the 9-byte header
 * that describes them. The length written into the header comes from mLength, which setCard sets
 * to the byte count and setLength can replace afterwards. size() and getData read mData itself, so
 * setCard or deserialization must fill it before they are called.
 */
package oracle.panama.messaging.common.ems;

import java.util.Hashtable;

import oracle.panama.messaging.common.VCard;

/**
 *  This class represents an EMS vCard.
 *
 */

public class VCardService extends EMSService
{
	/**
	 * Payload bytes, encoded with the platform default charset by setCard; null until setCard runs
	 * or the serializer fills it.
	 */
	byte[] mData;

    /**
     * Bytes in the header returned by getBytes, added to the payload length in size().
     */
    private static final int HEADER_LENGTH = 9;

    /**
     * Length written into header bytes 3 and 4; kept apart from mData so setLength can override it
     * without touching the payload.
     */
    int mLength;

    /**
     * VCard is passed where a Hashtable is expected, so its entries are read as attribute keys and
     * values.
     */
    public void setCard(VCard card)
    {
        String contents = getVCardContent(card);
        mData = contents.getBytes();
        mLength = mData.length;
    }

    public int size()
    {
		// Counts the real payload bytes, not mLength, so the two can differ after setLength.
		return mData.length + HEADER_LENGTH;
    }

    public byte[] getData()
    {
		return mData;
    }

    public void setLength(int len)
    {
        mLength = len;
    }

    public byte[] getBytes()
    {
		byte[] bt = new byte[HEADER_LENGTH];
		
		bt[0] = 0x14;
		bt[1] = 0x07;
		bt[2] = 0x00;
		// The length goes into two bytes, high byte first.
		bt[3] = (byte)(mLength >> 8);
		// Only the low 16 bits of mLength survive: a length of 300 gives 0x01 in byte 3 and 0x2C
		// in byte 4.
		bt[4] = (byte)mLength;
		bt[5] = 0x00;
		bt[6] = 0x09;
		bt[7] = 0x00;
        // Position comes from EMSService and keeps only its low 8 bits.
        bt[8] = (byte)mPosition;

		return bt;
    }

    /**
     * Known keys are emitted in a fixed order; each value is trimmed and appended verbatim as one
     * CRLF-terminated line, with no property name added here. Absent keys are skipped, so an empty
     * table yields only the BEGIN and END lines. A value that is not a String throws
     * ClassCastException.
     */
    private String getVCardContent(Hashtable attributes)
    {
        StringBuffer buff = new StringBuffer();

        buff.append("BEGIN:VCARD");
        buff.append("\r\n");

        String value = (String)(attributes.get("VERSION"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("FN"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("N"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("BDAY"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        // The address count is read as decimal text; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException, and zero or a negative count emits nothing.
        String noOfAdd = (String)(attributes.get("NoOfAddressEntry"));
        if (noOfAdd != null)
        {
            int noOfAddEntry = Integer.valueOf(noOfAdd);

            // Keys are numbered from 1, so a count of 2 reads ADR1 and ADR2; a missing numbered
            // key is skipped without ending the loop.
            for (int i = 1; i <= noOfAddEntry; i++)
            {
                String key = "ADR" + i;
                value = (String)(attributes.get(key));
                if (value != null)
                {
                    value = value.trim();
                    value = value+"\r\n";
                    buff.append(value);
                }
            }
        }

        String tmp = (String)(attributes.get("NoOfPhoneEntry"));
        if (tmp != null)
        {
            int noOfPhoneEntry = Integer.valueOf(tmp);

            // Same scheme as addresses: a NoOfPhoneEntry of 3 reads TEL1, TEL2 and TEL3.
            for (int i = 1; i <= noOfPhoneEntry; i++)
            {
                String key = "TEL" + i;
                value = (String)(attributes.get(key));
                if (value != null)
                {
                    value = value.trim();
                    value = value+"\r\n";
                    buff.append(value);
                }
            }
        }

        value = (String)(attributes.get("EMAIL"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("TITLE"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("ROLE"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("ORG"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("NOTE"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        value = (String)(attributes.get("URL"));
        if (value != null)
        {
            value = value.trim();
            value = value+"\r\n";
            buff.append(value);
        }

        buff.append("END:VCARD");
        buff.append("\r\n");

        return buff.toString();
    }
}
