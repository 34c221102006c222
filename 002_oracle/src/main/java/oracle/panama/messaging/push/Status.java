/*
 * Holds one message status report as plain mutable fields with getters and setters: a numeric type
 * code, free-text content, a timestamp, the message ID, the address and transport it applies to,
 * and an optional linked Status for the failover route. The type codes put every failure and
 * unknown code below zero, the intermediate notification at zero, and the successes and user reply
 * above zero. toString renders the report as a comma-separated line.
 */
package oracle.panama.messaging.push;

/**
* The <code>Status</code> class represents a messages status.
*/
public class Status
{
    public static final int UNKNOWN_STATUS_TYPE          = -5;
    public static final int UNKNOWN_FAILURE              = -4;

    public static final int READ_ACKNOWLEDGEMENT_FAILURE = -3;
    public static final int DELIVERY_TO_DEVICE_FAILURE   = -2;
    public static final int DELIVERY_TO_SERVER_FAILURE   = -1;

    public static final int INTERMEDIATE_NOTIFICATION    =  0;

    public static final int DELIVERY_TO_SERVER_SUCCESS   =  1;
    public static final int DELIVERY_TO_DEVICE_SUCCESS   =  2;
    public static final int READ_ACKNOWLEDGEMENT_SUCCESS =  3;

    public static final int USER_REPLY_ACKNOWLEDGEMENT   =  4;

    public String mContent;
    public int mType;
    public long timestamp;
    public String messageID;
    public AddressData address;
    public String transport;

    /**
     * No constructor sets this, so it stays null until setFailoverStatus is called.
     */
    public Status failoverStatus;

    public String getContent()
    {
       return mContent;
    }

    public int getType()
    {
       return mType;
    }

    public void setContent(String content)
    {
        mContent = content;
    }

    public void setType(int type)
    {
        mType = type;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public void setMessageID(String id)
    {
        messageID = id;
    }

    public void setAddress(AddressData addr)
    {
        address = addr;
    }

    public AddressData getAddress()
    {
        return address;
    }

    public void setTransport(String trans)
    {
        transport = trans;
    }

    public String getTransport()
    {
        return transport;
    }
    
    public String toString()
    {
        // Return Status in printable format.
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(mType));
        sb.append(" ,");
        sb.append(mContent);
        // Transport is appended only when non-null, and the address only when transport is present
        // too: type 2, content "ok", transport "SMS" and no address give "2 ,ok ,SMS", and a null
        // content prints as "null".
        if (transport != null)
        {
            sb.append(" ,");
            sb.append(transport);
            if (address != null)
            {
                sb.append(" ,");
                sb.append(address.getAddress());
            }
        }
        return sb.toString();
    }

   public Status getFailoverStatus()
   {
       return failoverStatus;
   }

   public void setFailoverStatus(Status fStatus)
   {
       failoverStatus = fStatus;
   }
}
