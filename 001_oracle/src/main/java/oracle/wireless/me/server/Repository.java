/*
 * Parses the service repository description as XML into nested Hashtables and answers lookups by
 * namespace, service and operation from them. The constructor runs a refreshing load; each getter
 * loads again without refresh only while the table is still null, which holds when every earlier
 * load failed. load builds a complete new table and assigns it at the end, so readers see the old
 * table or the new one but never a partial one, and a failed load leaves the previous table in
 * place. Getters catch every exception, log it and return null or false, so a missing namespace,
 * service or operation looks to callers like an absent value.
 */
package oracle.wireless.me.server;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Singleton access point to the J2ME Server ServiceRepository.
 * Since the ServiceRepository will not always be loaded, it
 * is necessary to explicitly execute a load of the repository.
 *
 * Usage:
 * <pre>
 *   Repository r = Repository.getInstance();
 *   String className = r.getClassName(namespace, servName);
 * </pre>
 */
public class Repository
{
  /**
   * Maps namespace to a table keyed by service name. Each service table maps an operation name to
   * a table holding "input" (a Vector of type strings) and "output" (a type string). It also holds
   * the keys serviceName+".class", ".classpath" and ".registered". The map is null until a load
   * completes.
   */
  private volatile Hashtable repository = null;
  /**
   * Volatile so the double-checked creation in getInstance hands other threads a fully built
   * object.
   */
  private static volatile Repository instance = null;

  private Repository()
  {
    // The first load passes refresh=true to ServiceRepository; the lazy retries in the getters
    // pass false.
    load(true);
  }

/**
  * Used to retrieve a singleton version of the Repository object
  *
  * @return the singleton Repository object
  */
  static Repository getInstance()
  {
    // The unlocked test skips the lock once the instance exists, and the second test inside the
    // lock stops two threads that both saw null from each building one. Since load catches its own
    // exceptions, construction here does not fail, though the table inside may still be null.
    if (instance == null) {
        synchronized(Repository.class) {
            if (instance == null)
                instance = new Repository();
        }
    }
    return instance;
  }

  /**
   * Load the service repository from wherever it is stored
   */
  synchronized void load(boolean refresh)
  {
    try
    {
      StringBuffer servRepBuf = new StringBuffer(
                   ServiceRepository.getInstance().getRepositoryDescription(refresh));
      // The description is parsed with this XML declaration put in front of it.
      servRepBuf.insert(0, "<?xml version=\"1.0\" ?>\n");

      StringReader is = new StringReader(servRepBuf.toString());

      DOMParser xmlparser = new DOMParser();
      xmlparser.setPreserveWhitespace(false);
      xmlparser.parse(is);

      XMLDocument doc = xmlparser.getDocument();
      Element docElement = doc.getDocumentElement();

      // getElementsByTagName searches all descendants, not only direct children, and the service,
      // operation, input and output searches below do the same.
      NodeList namespaceNodes = docElement.getElementsByTagName("namespace");
      Hashtable newRepository = new Hashtable();

      // Fetched once per load; it rewrites each service's classpath below according to the mode in
      // use.
      ModeSupport modeSupport = J2MEUtil.getModeSupportObject();

      for (int h = 0; h < namespaceNodes.getLength(); h++)
      {
        Element namespaceElement = (Element)namespaceNodes.item(h);
        String namespace = namespaceElement.getAttribute("name");

        NodeList serviceNodes =
               namespaceElement.getElementsByTagName("service");

        Hashtable serviceHash = new Hashtable();

        for (int i = 0; i < serviceNodes.getLength(); i++)
        {
          Element servElement = (Element)serviceNodes.item(i);
          String serviceName = servElement.getAttribute("name");

          NodeList operationNodes =
                 servElement.getElementsByTagName("operation");

          Hashtable operHash = new Hashtable();

          for (int j = 0; j < operationNodes.getLength(); j++)
          {
            Element operationElement = (Element)operationNodes.item(j);
            NodeList inputNodes =
                   operationElement.getElementsByTagName("input");
            NodeList outputNodes =
                   operationElement.getElementsByTagName("output");
            Vector inputTypes = new Vector();

            for (int k = 0; k < inputNodes.getLength(); k++)
            {
              Element inputElement = (Element)inputNodes.item(k);
              inputTypes.addElement(inputElement.getAttribute("type"));
            }

            // Only the first output element is read; an operation with no output element gives
            // null here, the getAttribute call throws, and the whole load is abandoned with the
            // previous table kept.
            Element outputElement = (Element)outputNodes.item(0);
            String outputType = outputElement.getAttribute("type");

            Hashtable inoutHash = new Hashtable();
            inoutHash.put("input", inputTypes);
            inoutHash.put("output", outputType);

            String operationName = operationElement.getAttribute("name");
            // Hashtable.put replaces, so a repeated operation name keeps only the last one read,
            // and repeated service or namespace names behave the same at their levels.
            operHash.put(operationName, inoutHash);
          }
          // Class, classpath and registered values share the operation table under keys prefixed
          // with the service name, e.g. service "Stock" stores "Stock.class", "Stock.classpath"
          // and "Stock.registered"; getOperationNames filters these out.
          operHash.put(serviceName+".class",
                       servElement.getAttribute("class"));

          String classpath = servElement.getAttribute("classpath");
          // Any exception from correctClassPath ends the load in the catch below and leaves the
          // old table untouched.
          classpath = modeSupport.correctClassPath(classpath, namespace);
          operHash.put(serviceName+".classpath", classpath);
          operHash.put(serviceName+".registered",
                       servElement.getAttribute("registered"));
          serviceHash.put(serviceName, operHash);
        }

        newRepository.put(namespace, serviceHash);
      }
      // One assignment of the volatile field publishes the finished table to all readers at once.
      repository = newRepository;
    } catch (Exception e) {
		// Failures are logged and printed, not rethrown, so callers can only tell a load failed by
		// the table staying null or unchanged.
		J2MEProxyServerLog.getInstance().LogException("Repository", "load", e);
      e.printStackTrace(System.err);
    }
  }

  public Vector getInputTypes(String namespace, String serviceName,
                              String operationName)
  {
    // If this retry also fails, repository stays null and the lookup below throws
    // NullPointerException, which the catch turns into a null return.
    if (repository == null) load(false);
    try
    {
      // Walks namespace, then service, then operation, then the "input" entry; a missing key at
      // any level returns null and the next get on it throws NullPointerException, caught below.
      Vector ret =
             (Vector)((Hashtable)((Hashtable)((Hashtable)repository.get(
             namespace)).get(serviceName)).get(operationName)).get("input");
      return ret;
    }
    catch (Exception e)
    { 
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getInputTypes", e);
      return null;
    }
  }

  public String getOutputType(String namespace, String serviceName, 
			      String operationName)
  {
    if (repository == null) load(false);
    try
    {
      String ret = (String)((Hashtable)((Hashtable)((Hashtable)repository.get(
                  namespace)).get(serviceName)).get(operationName)).get("output");
      return ret;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getOutputType", e);
    	return null;
    }
  }

  public String getClassName(String namespace, String serviceName)
  {
    if (repository == null) load(false);
    try
    {
      // Reads the serviceName+".class" entry from the service's table, so it works for a service
      // with no operations.
      String ret = (String)((Hashtable)((Hashtable)repository.get(
                     namespace)).get(serviceName)).get(serviceName+".class");
      return ret;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getClassName", e);
      return null;
    }
  }

  public String getClassPath(String namespace, String serviceName)
  {
    if (repository == null) load(false);
    try
    {
      String ret = (String)((Hashtable)((Hashtable)repository.get(
                    namespace)).get(serviceName)).get(serviceName+".classpath");
      return ret;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getClassPath", e);
      return null;
    }
  }

  public String getRegisteredWith(String namespace, String serviceName)
  {
    if (repository == null) load(false);
    try
    {
      String ret = (String)((Hashtable)((Hashtable)repository.get(
                   namespace)).get(serviceName)).get(serviceName+".registered");
      return ret;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getRegisteredWith", e);
      return null;
    }
  }

  /**
   * An unknown namespace makes get return null and containsKey throw, so the answer is false only
   * after an exception has been logged.
   */
  public boolean serviceValid(String namespace, String serviceName)
  {
    if (repository == null) load(false);
    try
    {
      return ((Hashtable)repository.get(namespace)).containsKey(serviceName);
    }
    catch (Exception e)
    {  
    	J2MEProxyServerLog.getInstance().LogException("Repository", "serviceValid", e);
    	return false;
    }
  }

  public boolean operationValid(String namespace, String serviceName,
				String operationName)
  {
    if (repository == null) load(false);
    try
    {
      return ((Hashtable)((Hashtable)repository.get(namespace)).get(
                                          serviceName)).containsKey(operationName);
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "operationValid", e);
      return false;
    }
  }

  /**
   * Names come out in Hashtable enumeration order, not the order of the description.
   */
  public Vector getServiceNames(String namespace)
  {
    if (repository == null) load(false);
    try
    {
      Vector ret = new Vector();
      Enumeration keys = ((Hashtable)repository.get(namespace)).keys();
      while (keys.hasMoreElements())
      {
        ret.addElement(keys.nextElement());
      }
      return ret;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getServiceNames", e);
      return null;
    }
  }


  public Vector getNamespaces()
  {
    if (repository == null) load(false);
    try
    {
      Vector ret = new Vector();
      Enumeration keys = repository.keys();
      while (keys.hasMoreElements())
        ret.addElement(keys.nextElement());

      return ret;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getNamespaces", e);
      return null;
    }
  }


  /**
   * A known namespace with an unknown service gives an empty Vector, while an unknown namespace
   * gives null through the catch.
   */
  public Vector getOperationNames(String namespace, String serviceName)
  {
    if (repository == null) load(false);
    try
    {
      Vector retVec = new Vector();
      Hashtable opers =
        (Hashtable)((Hashtable)repository.get(namespace)).get(serviceName);
      if (opers != null)
      {
        String special1 = serviceName + ".class";
        String special2 = serviceName + ".classpath";
        String special3 = serviceName + ".registered";

        Enumeration operEnum = opers.keys();
        while (operEnum.hasMoreElements())
        {
          String key = (String)operEnum.nextElement();

          // Only the three keys built in load are excluded; every other key in the service table
          // is reported as an operation.
          if (!key.equals(special1) && !key.equals(special2) &&
              !key.equals(special3))
          {
            retVec.addElement(key);
          }
        }

        return retVec;
      }
      else
        return retVec;
    }
    catch (Exception e)
    {
    	J2MEProxyServerLog.getInstance().LogException("Repository", "getOperationNames", e);
      return null;
    }
  }
}
