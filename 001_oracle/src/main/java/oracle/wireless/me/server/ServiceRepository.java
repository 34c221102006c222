package oracle.wireless.me.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents internal repository for registered services.
 * Most of its members are package-private and only used by the J2ME runtime.
 */
public class ServiceRepository {

    /**
     * Class loaders are keyed by namespace + "." + classpath, so the same classpath in two
     * namespaces gets two separate loaders.
     */
    private static Hashtable classLoaderHash = new Hashtable();
    /**
     * Maps namespace to a Hashtable of service name to either a parsed Document or, for a deleted
     * service, the delete event String.
     */
    private static Hashtable serviceHash = new Hashtable();
    private String servicesDesc = null;

    private static ServiceRepository    srInstance = null;
    private static volatile boolean     srInitialized = false;
    /**
     * This initializer runs during construction, before loadRepository is called in getInstance.
     */
    private String                      serviceRepositoryLoc =
                                            J2MEUtil.getModeSupportObject().getServiceRepositoryDir();
    static Class serviceRepositoryClass;

    static ServiceRepository getInstance() throws Exception {
        if (!srInitialized) {
            // The repository is loaded inside the lock, so concurrent first callers wait until the
            // load finishes.
            synchronized ((serviceRepositoryClass == null) ? (serviceRepositoryClass = classForName("oracle.wireless.me.server.ServiceRepository")) : serviceRepositoryClass) {
                if (srInstance == null) {
                    srInstance = new ServiceRepository();
                    srInstance.loadRepository();
                    srInitialized = true;
                }
            }
        }
        return srInstance;
    }

    /**
     * The server home is set on every call, but it only affects loading when no instance exists
     * yet.
     */
    static ServiceRepository getInstance(String j2meServerHome)
            throws Exception {
        J2MEUtil.setJ2MEServerHome(j2meServerHome);
        return getInstance();
    }

    private ServiceRepository() throws Exception{

    }

    /**
     * Gets the locaction on disk where services are registered.
     * @return the file location of service repository
     */
    String getRepositoryLocation() {
        return serviceRepositoryLoc;
    }

    /**
     * Gets an XML repository description of all services in the repository.
     * @return an String representing the XML stream of the repository description.
     */
    String getRepositoryDescription(boolean refresh) {

        // The description is cached. If building it fails, the previous cached value, possibly
        // null, is returned unchanged.
        if (refresh || (servicesDesc == null)) {
            //Iterate through the serviceHash
            //For each entry, add it to the document.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            /*
             *<definitions>
             *  <namespace name="foo.example">
             *    <service element ...>
             *  <namespace name="bar.example">
             *    <service element ...>
             *</definitions>
             */
            try {
                XMLDocument xmlRepository = new XMLDocument();
                Element definitionsElem = xmlRepository.createElement("definitions");
                xmlRepository.appendChild(definitionsElem);

                Enumeration nsEnum = serviceHash.keys();
                while (nsEnum.hasMoreElements()) {
                    String namespace = (String)nsEnum.nextElement();
                    Hashtable namespaceHash = (Hashtable)serviceHash.get(namespace);
                    Element namespaceElem = xmlRepository.createElement("namespace");
                    namespaceElem.setAttribute("name", namespace);
                    definitionsElem.appendChild(namespaceElem);

                    Enumeration servEnum = namespaceHash.keys();
                    while (servEnum.hasMoreElements()) {
                        Object serviceObject = namespaceHash.get(servEnum.nextElement());
                        // String entries are deletion markers left by reloadRepository and are
                        // left out of the description.
                        if (!(serviceObject instanceof String)) {
                            Document xmlDoc = (Document)serviceObject;
                            Element xmlElem = xmlDoc.getDocumentElement();
                            namespaceElem.appendChild(xmlRepository.importNode(xmlElem,true));
                        }
                    }
                }

                xmlRepository.print(baos);
                // The printed bytes are decoded as UTF-8 to produce the returned String.
                servicesDesc = baos.toString("UTF-8");

            } catch (Exception e) {
                J2MEProxyServerLog.getInstance().LogException("ServiceRepository", "getRepositoryDescription", e);
                e.printStackTrace(System.err);
            } finally {
              try {
                baos.close();
              } catch (Exception ign) {}
            }
        }
        return servicesDesc;
    }

    /**
     * Reload the repository.  Can be used to reload and existing service, or to load a new service definition
     * that was added to the service repository.  A delete event only marks the service as removed.
     * @param event Registration event, such as RegistrationManager.DELETE_EVENT.
     * @param serviceName Name of the service.
     * @param namespace Namespace of the service.
     */
    synchronized void reloadRepository(String event, String serviceName, String namespace) {

        // A delete keeps the service's key but replaces its Document with the event String. If the
        // namespace is unknown, nothing is marked, but the description and Repository are still
        // refreshed.
        if (event != null && event.equals(RegistrationManager.DELETE_EVENT)) {
            Hashtable singleNamespaceHash = (Hashtable)serviceHash.get(namespace);
            if (singleNamespaceHash != null) {
                singleNamespaceHash.put(serviceName, event);
            }
        } else {
            BufferedReader bf = null;
            try {
                // With no repository location nothing is reloaded. The refresh steps below still
                // run.
                if (serviceRepositoryLoc != null) {
                    bf = J2MEUtil.getModeSupportObject().reloadRepository(namespace, serviceName, serviceRepositoryLoc);
                    loadRepository(namespace, serviceName, bf, true);
                }
            } catch (Exception e) {
                J2MEProxyServerLog.getInstance().LogException("ServiceRepository", "reloadRepository", e);
                e.printStackTrace(System.err);
            } finally {
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (Exception ign) {}
                    bf = null;
                }
            }
        } //end single service reload
        // These run after every event so that the cached description and Repository reflect the
        // change.
        getRepositoryDescription(true);
        Repository.getInstance().load(false);
    }

    /**
     * Load a service definition into the service repository.
     * @param namespace Namespace of the service.
     * @param serviceName Name of the service.
     * @param in BufferedReader of the service WSDL file.
     * @param clearClassLoader Whether to drop the cached class loader instead of adding a handler.
     */
    void loadRepository(String namespace, String serviceName, BufferedReader in, boolean clearClassLoader) {
        try {
            if (in != null) {
                // An XML declaration is put in front of the file's contents, and every line read
                // is re-terminated with "\n". If reading fails partway, whatever was read is still
                // parsed.
                StringBuffer repoXml = new StringBuffer("<?xml version=\"1.0\" ?>\n");
                try {
                    String line;
                    while ((line = in.readLine())!= null) {
                        repoXml.append(line);
                        repoXml.append("\n");
                    }
                } catch (IOException ioe) {
                    J2MEProxyServerLog.getInstance().LogException("ServiceRepository", "loadRepository", ioe);
                    ioe.printStackTrace(System.err);
                }

                StringReader reader = new StringReader(repoXml.toString());

                DOMParser ora_parser = new DOMParser();
                ora_parser.setPreserveWhitespace(false);
                ora_parser.parse(reader);
                XMLDocument doc = ora_parser.getDocument();

                //Add the repository to the appropriate namespace structure
                Hashtable singleNamespaceHash = (Hashtable)serviceHash.get(namespace);
                // A new namespace table is put into serviceHash only after its first service is
                // added.
                boolean newNamespaceHash = false;
                if (singleNamespaceHash == null) {
                    singleNamespaceHash = new Hashtable();
                    newNamespaceHash = true;
                }
                singleNamespaceHash.put(serviceName, doc);
                if (newNamespaceHash) {
                    serviceHash.put(namespace, singleNamespaceHash);
                }

                Element serviceDesc = doc.getDocumentElement();
                String classpath = serviceDesc.getAttribute("classpath");
                classpath = J2MEUtil.getModeSupportObject().correctClassPath(classpath, namespace);

                // On reload, the cached loader for this namespace and classpath is dropped so the
                // next loadClass builds a fresh one that sees the new classes. On first load, a
                // dispatcher handler is registered instead.
                if (clearClassLoader) {
                    classLoaderHash.remove(namespace + "." + classpath);
                } else {
                    J2MEServiceDispatcher.addHandler(namespace, serviceName, true);
                }

            }
        } catch (Exception e) {
            J2MEProxyServerLog.getInstance().LogException("ServiceRepository", "loadRepository", e);
            e.printStackTrace(System.err);
        } finally {
            // This method always closes in, so the caller must not reuse the reader afterwards.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ign) {}
            }
        }
    }

    /**
     * Load the service repository from the repository location.
     */
    private void loadRepository() {

        // A null or blank location skips loading, which leaves the repository empty.
        if (serviceRepositoryLoc != null && serviceRepositoryLoc.trim().length() > 0) {
            J2MEUtil.getModeSupportObject().loadRepository(serviceRepositoryLoc);
        }
    }

    // Get the cached class loader for the namespace and classpath, creating it if needed.
    private static synchronized URLClassLoader getClassLoader(String classpath,
                                             String namespace)
        throws Exception
    {
        URLClassLoader ret = null;
        ret = (URLClassLoader)classLoaderHash.get(namespace + "." + classpath);
        if (ret != null) {
            return ret;
        }
        URL[] urls = getClassUrls(classpath);
        // The loader's parent is the context class loader of whichever thread first asks for this
        // key. Later callers reuse that loader.
        ret = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
        classLoaderHash.put(namespace + "." + classpath, ret);
        return ret;
    }

    /**
     * Load a class from a jar or a zip file.
     * @param classpath Optional classpath string used to locate the installed client JAR files.
     * @param className Classname of the object to load
     * @param namespace User-defined string that is used to separate services groups.
     * @throws Exception
     */
    static Class loadClass(String classpath,
                           String className,
                           String namespace)
        throws Exception
    {
        URLClassLoader loader = getClassLoader(classpath, namespace);
        // The class is initialized on load, so its static initializers run on first use.
        return Class.forName(className, true, loader);
    }

    /**
     * Extract classpath elements from a semicolon delimited string.
     * @param classpath Classpath string to parse for URLs
     * @throws ServiceRegistrationException wrapping any exception received
     */
    static URL[] getClassUrls(String classpath) throws ServiceRegistrationException {
        try {
            Vector urls = new Vector();
            // Entries are separated by ";". An empty classpath gives zero URLs, so the loader only
            // delegates to its parent.
            StringTokenizer st = new StringTokenizer(classpath, ";");
            while (st.hasMoreTokens()) {
                String urlStr = st.nextToken();
                String urlStrLC = urlStr.toLowerCase();
                // URLClassLoader treats a URL ending in "/" as a directory and any other URL as a
                // JAR. For example, "file:/opt/svc/classes" becomes "file:/opt/svc/classes/",
                // while "lib.ZIP" is kept as it is.
                if (!(urlStrLC.endsWith(".jar") ||
                        urlStrLC.endsWith(".zip") ||
                        urlStr.endsWith("/"))) {
                    urlStr = urlStr + "/";
                }

                URL url = new URL(urlStr);
                urls.addElement(url);
            }

            URL[] ret = new URL[0];
            ret = (URL[])urls.toArray(ret);
            return ret;
        } catch (Exception e) {
            J2MEProxyServerLog.getInstance().LogException("ServiceRepository", "getClassUrls", e);
            if (e instanceof ServiceRegistrationException) {
                // The stack trace is reset to this point before rethrowing. Any other exception,
                // such as a malformed URL, is wrapped with UNKNOWN_ERROR.
                e.fillInStackTrace();
                throw (ServiceRegistrationException)e;
            } else {
                ServiceRegistrationException sre = new ServiceRegistrationException(e);
                sre.fillInStackTrace();
                throw sre;
            }
        }
    }

   static Class classForName(String className) {
       try {
           return Class.forName(className);
       } catch (ClassNotFoundException ex) {
           throw new NoClassDefFoundError(ex.getMessage());
       }
   }

}
