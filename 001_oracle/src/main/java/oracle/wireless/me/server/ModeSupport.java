package oracle.wireless.me.server;

import java.io.BufferedReader;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * A ModeSupport instance will be created by the J2MEProxyServer to provide
 * mode specific functionality.  Two types of support are provided:
 * standalone and integrated.
 * <p>
 * The standalone version is a proxy-only instantiation of the MDS.
 * All mode specific services are replaced with local replacements
 * that use backing store in the space of the proxy server.
 * <p>
 * The integrated version is the embedded proxy version of the server.
 * All mode specific services are delegated to the LBS or MDS domain
 * server as needed and the information is maintained at that level
 * rather than duplicated at the proxy server level.
 */
public interface ModeSupport
{
  //
  //  Security methods
  //

  /**
   * Checks to see if a user is authorized to perform a particular action
   * with a particular service
   *
   * @param username a string containing the username attempting to login
   * @param password a string containing the password of the user attempting
   *    to login
   * @param namespace the namespace of the service
   * @param servname the service name
   * @param usage a constant specifying the action being performed
   *
   * @return null for success, error message for failure
   */
  public String authorizeUser(String username, String password, 
			      String namespace, 
			      String servname, String usage);


  //
  //  Manage methods
  //

  /**
   * This method is passed down to the service registry to remove a user
   * specified service from the current network.
   * @param namespace the namespace of the service to be removed
   * @param servname the service name to be removed
   * @param lbs the String representing the lbs name to be 
   * used (can be null if not applicable to current mode)
   */
  public boolean removeService(String namespace, String servname, String lbs)
    throws ServiceManagerException;


  //
  // Notify Methods
  //

  /**
   * Send a notification request to the J2ME Proxy Server
   *
   * @param namespace the namespace of the service
   * @param servName the name of the service
   * @param savedSession the session identifier of the saved session
   *    to be notified
   */
  public void notifyProxy(String namespace, String servName, 
			  String savedSession);


  //
  // Service Registration Methods
  //

  /**
   * Retrieves the repository directory for uploading purposes
   *
   * @return a String containing the directory
   */
  public String getServiceRepositoryDir() throws Exception;

  /**
   * Returns the repository description for one requester, identified by host, user name and
   * session, as a reader rather than as a single string.
   */
  public java.io.BufferedReader reloadRepository(String host, String userName,
						 String sessionID);

  /**
   * Takes a repository description as text. Repository.load itself reads its description from
   * ServiceRepository, not through this method.
   */
  public void loadRepository(String desc);

  /**
   * The classname, classpath and registered arguments share their names with the class, classpath
   * and registered attributes that Repository.load reads from each service element.
   */
  public void writeRepository(StringBuffer servRepBuf, String namespace,
			      String servname, String classname, 
			      String classpath, 
			      String registered) 
    throws ServiceRegistrationException;

  /**
   * Works on a connection supplied by the caller. Both ServiceManagerException and SQLException
   * are declared, so a database failure can reach the caller unwrapped.
   */
  public long getServiceID(java.sql.Connection con, String namespace, 
			   String servname) 
    throws ServiceManagerException, java.sql.SQLException;

  /**
   * Argument order is servname then namespace, which is the order of the RegisteredService
   * constructor and the reverse of the other methods here.
   */
  public RegisteredService createRegisteredService(String servname, 
						   String namespace);


  //
  //  Service Development Methods
  //

  /**
   * Returns the directory for log files to be placed
   */
  public String getLogDir();


  //
  // Server Setup Methods
  //

  /**
   * Returns the proxy url replacement for stub generation
   *
   * @return proxy url string
   */
  public String getProxyURL()
    throws Exception;

  /**
   * Does any initialization setup for the J2MEServerSetup
   *
   * @param context context of the server setup servlet
   * @return boolean indicating success
   */
  public boolean initManagedServer(javax.servlet.ServletContext context);

  /**
   * Does any cleanup required when the J2MEServerSetup's destroy method
   * is called
   */
  public void servletDestroy();


  //
  // J2MEProxyServer Helper Methods
  //

  /**
   * After the changes made to the classpath by J2MEServiceRegistration
   * either the mode supports cleans up the changes needed to handle
   * the mode differences or it returns it unchanged.
   * @param classPath the new classpath that J2MEServiceRegistration
   *        has copied the necessary service files into.
   * @param namespace namespace of the service being reloaded
   * @return either a corrected classPath or the unmodified original
   *         classPath
   * @exception Exception if there is any exception when verifying
   */
  public String correctClassPath(String classPath, String namespace)
    throws Exception;


  //
  // OracleManage Helper Methods
  //

  /**
   * In standalone mode we need to clean up extracted WSDL files that were
   * added to the repository.  In integrated mode this cleanup is done
   * by LBSManage.
   */
  public void cleanupWSDLRegistration(java.io.File servicePath, 
				      java.io.File wsdlWebDir, 
				      java.util.Vector oldWSDLFiles);

  /**
   * In standalone mode we need to clean up extracted class files that
   * were added to the repository.  In integrated mode this cleanup
   * is done by LBSManage.
   */
  public void cleanupClassRegistration(java.io.File servicePath, 
				       java.util.Vector oldClassFiles);


  //
  // J2MEUtil Helper Methods
  //

  /**
   * Initializes the J2MEProxyServerLog with a ServletContext if needed
   */
  public void initLogger(javax.servlet.ServletContext context);

  /**
   * Initializes the J2MEProxyServerLog without a ServletContext if needed
   */
  public void initLogger();

  /**
   * Logs an exception
   */
  public void logException(Exception e);

  /**
   * Logs an error description
   */
  public void logError(String errorDesc);
} // ModeSupport
