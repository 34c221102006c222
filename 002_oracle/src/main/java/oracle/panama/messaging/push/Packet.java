/*
 * Carries one outgoing message with its info, senders, reply-to addresses, recipients and
 * free-form string metadata. Senders and reply-to addresses are each split into one optional
 * UserAddressData plus a map from transport name to device address. The AddressData setters route
 * by runtime type and primary transport, and the enumeration getters return the user first, then
 * the devices. Recipients live in two independent stores: a per-transport map of vectors with a
 * parallel map of failover lists, and a flat vector that the other methods never consult.
 */
package oracle.panama.messaging.push;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;

public class Packet implements Cloneable, Serializable {
  public Hashtable from = new Hashtable();
  public UserAddressData fromUser;
  public UserAddressData replyToUser;
  public Hashtable replyTo = new Hashtable();
  
  public Message message;
  public MessageInfo msgInfo;
  
  public Hashtable failover = new Hashtable();
  public Hashtable recipients = new Hashtable();
  public Vector vAddress = new Vector();

  public Hashtable metaInfo = new Hashtable();

  /**
   * This is a shallow copy: the clone shares every map, vector, message and address object with
   * this packet.
   */
  public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
    return super.clone();
  }

  public void setFrom(String transport, DeviceAddressData sender) { from.put(transport, sender); }
  /**
   * Returns a shallow copy of the map, so adding or removing entries on it does not change the
   * packet, although the address objects are shared.
   */
  public Hashtable getFromAddresses() { return (Hashtable)from.clone(); }
  public Hashtable getReplyToAddresses() { return (Hashtable)replyTo.clone(); }
  public DeviceAddressData getFrom(String transport) { return (DeviceAddressData)from.get(transport); }
  
  /**
   * A user address replaces fromUser. A device address is keyed by its primary transport and
   * replaces any earlier sender for that transport; it is dropped when that transport is null or
   * empty. Other types are ignored.
   */
  public void setFrom(AddressData sender) {
    if (sender instanceof UserAddressData) {
      this.fromUser = (UserAddressData)sender;
    } else if (sender instanceof DeviceAddressData) {
      String transport = sender.getPrimaryTransportType();
      if (transport != null && transport.length() > 0) {
        setFrom(transport, (DeviceAddressData)sender);
      }
    }
  }
  
  public UserAddressData getFromUser() {
    return fromUser;
  }
  
  public UserAddressData getReplyToUser() {
      return this.replyToUser;
  }
  
  /**
   * Returns null when no sender of either kind is set. Device addresses come in Hashtable order,
   * which need not match the order they were added.
   */
  public Enumeration getFrom() { 
	Vector val;
	if ((from.size() == 0) && (fromUser == null))
		return null;
	if (fromUser == null) /* return device address list only */
		return from.elements();
	
	 /*
	  * user address first, followed by the device addresses
	  */
    val = new Vector();	
    val.add(fromUser);	
    
    if (from.size() > 0) {
		Enumeration e;
	    e = from.elements();
	    
	    while(e.hasMoreElements())
	    	val.add(e.nextElement());
    }
	  
    return val.elements();
  }
  
  public void setReplyTo(String transport, DeviceAddressData replyToAddress) {
    replyTo.put(transport, replyToAddress);
  }
  public DeviceAddressData getReplyTo(String transport) {
    return (DeviceAddressData)replyTo.get(transport);
  }

  public void setReplyTo(AddressData replyToAddress) {
    if (replyToAddress instanceof UserAddressData) {
      this.replyToUser = (UserAddressData)replyToAddress;
    } else if (replyToAddress instanceof DeviceAddressData) {
      String transport = replyToAddress.getPrimaryTransportType();
      if (transport != null && transport.length() > 0) {
        setReplyTo(transport, (DeviceAddressData)replyToAddress);
      }
    }
  }
  public Enumeration getReplyTo() { 
	Vector val;  
	
	if ((replyTo.size() == 0) && (replyToUser == null))
		return null;
	if (this.replyToUser == null)
		return replyTo.elements();

	val = new Vector();	
    val.add(this.replyToUser);	
    
    if (replyTo.size() > 0) {
		Enumeration e;
	    e = replyTo.elements();
	    
	    while(e.hasMoreElements())
	    	val.add(e.nextElement());
    }
	  
  	return val.elements();    
  }
  
  public void setMessage(Message msg) { message = msg; }
  public Message getMessage() { return message; }
  public void setMessageInfo(MessageInfo msgI) { msgInfo = msgI; }
  public MessageInfo getMessageInfo() { return msgInfo; }
  
  public void removeRecipients(String transportType) { recipients.remove(transportType); }
  /**
   * Removes the first equal entry from that transport's vector, and returns false when the
   * transport has no recipients.
   */
  public boolean removeRecipient(String transportType, DeviceAddressData recipient) {
    if (transportType == null || recipient == null) return false;
    Vector v = (Vector)recipients.get(transportType);
    if (v == null || v.size() == 0) return false;
    return v.remove(recipient);
  }
  public void addRecipient(String transportType, DeviceAddressData recipient) {
    if (transportType == null || recipient == null) return;
    
    DeviceAddressData [] recipients = new DeviceAddressData [1];
    recipients[0] = recipient;
    addRecipients(transportType, recipients);
  }
  /**
   * Each recipient is changed in place: its primary transport is overwritten and its failover list
   * cleared. The same object added under two transports therefore reports only the last one. The
   * vector is created on first use, and duplicates are kept.
   */
  public void addRecipients(String transportType, DeviceAddressData [] recipients) {
    if (transportType == null || recipients == null) return;
    if (recipients.length == 0) return;
    
    Vector v = (Vector)this.recipients.get(transportType);
    if (v == null) v = new Vector();
    for (int i = 0; i < recipients.length; ++i) {
      recipients[i].setPrimaryTransportType(transportType);
      // drop per-recipient failover transports; failovers are kept via setFailover()
      recipients[i].setFailoverTransportTypes(null);
      v.addElement(recipients[i]);
    }
    this.recipients.put(transportType, v);
  }
  public Vector getRecipients(String transportType) {
    Vector v = (Vector)recipients.get(transportType);
    if (v == null) return null;
    return v;
  }
  /**
   * Concatenates the per-transport vectors into a new vector in Hashtable order; vAddress entries
   * are not included.
   */
  public Vector getAllRecipients() {
    Vector all = new Vector();

    Enumeration e =  recipients.elements();
    while (e.hasMoreElements()) {
      Vector v = (Vector)e.nextElement();
      if (v != null) {
        for (int i = 0; i < v.size(); ++i)
          all.addElement(v.elementAt(i));
      }
    }
    return all;
  }
  /**
   * Stored apart from the recipients, so removeRecipients leaves it in place; Hashtable rejects a
   * null key or array.
   */
  public void setFailover(String transportType, String [] failovers) { failover.put(transportType, failovers); }
  public String[] getFailover(String transportType) { return (String [])failover.get(transportType); }

  public Enumeration getTransports() { return recipients.keys(); }
  
  /**
   * Returns true for any non-null argument, whether or not it was in the list.
   */
  public boolean removeRecipient(AddressData recipient)
  {
	  if (recipient == null)
		  return false;
	  
	  vAddress.removeElement(recipient);
	  return true;
  }
  
  public void addRecipient(AddressData recipient) {
    if (recipient == null) return;
    
    vAddress.addElement(recipient);
  }
  
  public void addRecipients(AddressData[] recipients) {
    if (recipients == null) return;
   
    for (int i = 0; i < recipients.length; ++i) 
      vAddress.addElement(recipients[i]);
  }
  
  public Vector getRecipients() { return vAddress; }

  /**
   * Null names or values are ignored rather than passed to the Hashtable, which rejects nulls.
   */
  public void setMetaInfo(String name, String value) {
    if (name == null || value == null) return;
    metaInfo.put(name, value);
  }
  public String getMetaInfo(String name) {
    if (name == null) return null;
    return (String)metaInfo.get(name);
  }
  public void removeMetaInfo(String name) {
    if (name == null) return;
    metaInfo.remove(name);
  }
  public Enumeration getMetaInfoNames() { return metaInfo.keys(); }
}
