package oracle.wireless.me.server;

import java.io.InputStream;
import java.util.Hashtable;

import org.apache.xmlrpc.XmlRpcServer;

/** <p>The J2MEServiceDispatcher dispatches XML-RPC calls to
      handlers registered under the namespace and service name
      of a service.</p> */

public class J2MEServiceDispatcher {

  /**
   * Per-thread SavedService, which the handler reads during execute. setSavedService must run on
   * the thread that later calls dispatchReq, or the handler sees another request's service or
   * null.
   */
  private static ThreadLocal serviceLocal = new ThreadLocal();

  /**
   * Shared by every dispatcher. Handlers are keyed "namespace.serviceName", so namespace "a" with
   * service "b" gives "a.b".
   */
  private static XmlRpcServer omXmlRpcSvr = new XmlRpcServer();
  private static Hashtable handlerHash = new Hashtable();

  // <p>A String var to keep track of the namespace of the service
  //      this dispatcher was created for.</p>
  private String namespace = null;

  // <p>A String var to keep track of the name of the service
  //      this dispatcher was created for.</p>
  private String serviceName = null;

  // <p>Stores the SavedService for the current thread.</p>
  public static void setSavedService(SavedService savedService) {
    serviceLocal.set(savedService);
  }

  // <p>Returns the SavedService stored for the current thread.</p>
  public static SavedService getSavedService() {
    return (SavedService)serviceLocal.get();
  }


  // Registers a handler for namespace.serviceName; an existing handler is
  // only replaced when updateExisting is true.
  public static void addHandler(String namespace, String serviceName, boolean updateExisting) {
    // An existing registration is kept unless updateExisting is true.
    if (handlerHash.get(namespace + "." + serviceName) != null && updateExisting == false) {
      return;
    }

    J2MEServiceHandler handler = new J2MEServiceHandler(namespace, serviceName);
    // Drops the old handler from both maps before the new one goes in.
    if (handlerHash.get(namespace + "." + serviceName) != null) {
      removeHandler(namespace, serviceName);
    }
    omXmlRpcSvr.addHandler(namespace + "." + serviceName, handler);
    handlerHash.put(namespace + "." + serviceName, handler);
  }


  public static void removeHandler(String namespace, String serviceName) {
    omXmlRpcSvr.removeHandler(namespace + "." + serviceName);
    handlerHash.remove(namespace + "." + serviceName);
  }


  /**
   * Registers only when the name is not yet registered, so later dispatchers for the same service
   * reuse the first handler.
   */
  public J2MEServiceDispatcher(String namespace, String serviceName, SavedService savedService) {
    this.namespace = namespace;
    this.serviceName = serviceName;
    setSavedService(savedService);

    addHandler(namespace, serviceName, false);
  }


  /**
   * Returns the serialized XML-RPC response.
   */
  public byte[] dispatchReq(InputStream is) {
    return omXmlRpcSvr.execute(is);
  }

}
