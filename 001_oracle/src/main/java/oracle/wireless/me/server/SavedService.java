/*
 * Holds one saved client session: service objects and username/password pairs keyed by namespace
 * and service name, request and response byte pieces grouped under a long id, and the remote host,
 * address and session id used when logging. Pieces are appended in order and can be read from the
 * front with removal or by index without removal. As a Serializable class, everything put into it,
 * service objects included, must itself be serializable for the object to be serialized.
 */
package oracle.wireless.me.server;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Object for use with the saved sessions of the J2ME Proxy Server
 */
  class SavedService implements Serializable
  {
    /**
     * Keys join namespace and service name with a dot, so namespace "a.b" with service "c" and
     * namespace "a" with service "b.c" share the key "a.b.c".
     */
    private Hashtable serviceObjects = new Hashtable();
    private Hashtable userPasswords = new Hashtable();
    private Hashtable requestPieces = new Hashtable();
    private Hashtable responsePieces = new Hashtable();
    private String remoteHost;
    private String remoteAddr;
    private String sessionId;

    void setService(String namespace, String servName, Object servObject)
    {
      serviceObjects.put(namespace + "." + servName, servObject);
    }

    Object getService(String namespace, String servName)
    {
      return serviceObjects.get(namespace + "." + servName);
    }
    
    void setUsernamePassword(String namespace, String servName, String username, String password)
    {
    	// Two-element array: index 0 holds the username, index 1 the password.
    	String[] uPass = new String[2];
    	uPass[0] = username;
    	// Null or blank passwords are stored as "", so getPassword gives "" once a pair was set
    	// and null only when no pair exists for the key.
    	if ((password == null) || (password.trim().length() == 0))
    	{
    		uPass[1] = "";
    	}
    	else
    	{
    		uPass[1] = password;
    	}
    	
    	userPasswords.put(namespace + "." + servName, uPass);
    }
    
    
    String getUsername(String namespace, String servName)
    {
    	String[] uPass = (String[])userPasswords.get(namespace + "." + servName);
    	if ((uPass != null) && (uPass.length > 0))
    		return uPass[0];
    	else
    		return null;
    }

    String getPassword(String namespace, String servName)
    {
    	String[] uPass = (String[])userPasswords.get(namespace + "." + servName);
    	if ((uPass != null) && (uPass.length > 1))
    		return uPass[1];
    	else
    		return null;    	
    }

    /**
     * These values feed only logException; until setHost is called they are null.
     */
    void setHost(String host, String addr, String sessID)
    {
      this.remoteHost = host;
      this.remoteAddr = addr;
      this.sessionId = sessID;
    }

    void addRequestPiece(long id, byte[] requestPiece)
    {
      // Ids are boxed as Long keys, and Hashtable matches Long by value, so equal ids from
      // separate calls reach the same list.
      Long lid = new Long(id);
      Vector vec = (Vector)requestPieces.get(lid);

      if (vec == null)
      {
        vec = new Vector();
        requestPieces.put(lid, vec);
      }

      // Pieces keep insertion order: the first added is index 0 for getRequestPiece and the first
      // one getNextRequestPiece returns.
      vec.add(requestPiece);
    }

    void addResponsePiece(long id, byte[] responsePiece)
    {
      Long lid = new Long(id);
      Vector vec = (Vector)responsePieces.get(lid);

      if (vec == null)
      {
        vec = new Vector();
        responsePieces.put(lid, vec);
      }

      vec.add(responsePiece);
    }

    byte[] getNextRequestPiece(long id)
    {
      Long lid = new Long(id);
      Vector vec = (Vector)requestPieces.get(lid);
      // Removes and returns the oldest piece; a call that finds the list empty or missing deletes
      // the id's entry and returns null, and getRequestNumPieces reports 0 in both states.
      if ((vec != null) && (!vec.isEmpty()))
        return (byte[])vec.remove(0);
      else
      {
        requestPieces.remove(lid);
        return null;
      }
    }

    byte[] getNextResponsePiece(long id)
    {
      Long lid = new Long(id);
      Vector vec = (Vector)responsePieces.get(lid);

      if ((vec != null) && (!vec.isEmpty()))
        return (byte[])vec.remove(0);
      else
      {
        responsePieces.remove(lid);
        return null;
      }
    }

    /**
     * Reads by index without removing; negative or out-of-range indexes give null, e.g. with 3
     * pieces indexes 0 to 2 are valid and 3 gives null.
     */
    byte[] getRequestPiece(long id, int pieceId)
    {
      if (pieceId < 0)
        return null;

      Long lid = new Long(id);
      Vector vec = (Vector)requestPieces.get(lid);
      if ((vec != null) && (!vec.isEmpty()) && (pieceId < vec.size()))
        return (byte[])vec.elementAt(pieceId);
      else
        return null;
    }

    byte[] getResponsePiece(long id, int pieceId)
    {
      if (pieceId < 0)
        return null;

      Long lid = new Long(id);
      Vector vec = (Vector)responsePieces.get(lid);
      if ((vec != null) && (!vec.isEmpty()) && (pieceId < vec.size()))
        return (byte[])vec.elementAt(pieceId);
      else
        return null;
    }

    int getRequestNumPieces(long id)
    {
      Long lid = new Long(id);
      Vector vec = (Vector)requestPieces.get(lid);

      if (vec == null)
        return 0;
      else
        return vec.size();
    }

    int getResponseNumPieces(long id)
    {
      Long lid = new Long(id);
      Vector vec = (Vector)responsePieces.get(lid);

      if (vec == null)
        return 0;
      else
        return vec.size();
    }

    /**
     * Sums the piece lengths, e.g. pieces of 100 and 28 bytes give 128; the int total wraps
     * negative past Integer.MAX_VALUE bytes.
     */
    int getRequestSizeBytes(long id)
    {
      int totSize = 0;
      Long lid = new Long(id);
      Vector vec = (Vector)requestPieces.get(lid);

      if (vec == null)
        return 0;

      Enumeration enumeration = vec.elements();
      while (enumeration.hasMoreElements())
      {
        totSize+=((byte[])enumeration.nextElement()).length;
      }

      return totSize;
    }

    int getResponseSizeBytes(long id)
    {
      int totSize = 0;
      Long lid = new Long(id);
      Vector vec = (Vector)responsePieces.get(lid);

      if (vec == null)
        return 0;

      Enumeration enumeration = vec.elements();
      while (enumeration.hasMoreElements())
      {
        totSize+=((byte[])enumeration.nextElement()).length;
      }

      return totSize;
    }

    /**
     * Drops every piece for the id at once, where getNextRequestPiece drains them one at a time.
     */
    void emptyRequest(long id)
    {
      Long lid = new Long(id);
      requestPieces.remove(lid);
    }

    void emptyResponse(long id)
    {
      Long lid = new Long(id);
      responsePieces.remove(lid);
    }

    /**
     * Logs with the remote details recorded by setHost together with the given namespace and
     * service.
     */
    public void logException(Exception e, String namespace, String servName)
    {
    	J2MEProxyServerLog.getInstance().LogException(remoteHost, remoteAddr, namespace, servName, sessionId, e);
    }
}
