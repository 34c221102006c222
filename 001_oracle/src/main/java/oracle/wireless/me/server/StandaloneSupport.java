/*
 * Implements standalone-mode ModeSupport by keeping service registrations as plain files under a
 * repository directory: <service>.xml holds a service's repository content and <service>.ora lists
 * extra class names, one per line, for services registered from WSDL. The "DEFAULT" namespace maps
 * to the repository root, and any other namespace maps to a subdirectory of that name.
 * loadRepository, reloadRepository, writeRepository and removeService build these paths and hand
 * readers or events to ServiceRepository; removeService also calls notifyProxy, which reloads
 * locally and then sends an HTTP request to the configured proxy URL. Logging goes through a
 * Logger class that the constructor finds by reflection; if that lookup fails, loggerInstance
 * stays null and every logging method does nothing.
 */
package oracle.wireless.me.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletContext;

public class StandaloneSupport implements ModeSupport
{
    /**
     * Reflected Logger singleton; null means the logger could not be loaded, and initLogger,
     * logException and logError test it before any invoke.
     */
    Object loggerInstance = null;
    Method loggerInitMethod = null;
    Method loggerInitMethod2 = null;
    Method logErrorStringMethod = null;
    Method logErrorThrowMethod = null;
    Field  severityInfoField = null;

    /**
     * Lazily filled caches of Class objects, shared by all instances and set through classForName
     * the first time the constructor needs them.
     */
    static Class servletContextClass;
    static Class stringClass;
    static Class throwableClass;

    public StandaloneSupport()
    {
        try
        {
            // First, get a Class object for Logger.
            Class loggerClass = Class.forName("oracle.wireless.sdk.util.Logger");

            // Logger.getInstance() - no arguments.
            Method getInstanceMethod = loggerClass.getMethod("getInstance", null);

            // Now call Logger.getInstance() to retrieve the Logger.
            loggerInstance = getInstanceMethod.invoke(null, null);

            // Now get the init(ServletContext) method and keep it so
            // that we can invoke it later.
            Class servContextParam[] = new Class[1];
            // Uses the cached Class if one is present, otherwise loads it and stores it in the
            // static field within the same expression.
            servContextParam[0] = servletContextClass != null ? servletContextClass :
                  (servletContextClass = StandaloneSupport.classForName("javax.servlet.ServletContext"));
            loggerInitMethod = loggerClass.getMethod("init", servContextParam);

            // We will also need init(String, String) i.e. to set
            // the severity as INFO and a path to log-dir/wdk.log
            Class stringParams[] = new Class[2];
            stringParams[0] = stringClass != null ? stringClass :
                                         (stringClass = StandaloneSupport.classForName("java.lang.String"));
            // By this point stringClass was set on the previous statement, so both parameters of
            // init(String, String) reuse the same cached Class.
            stringParams[1] = stringClass != null ? stringClass :
                                         (stringClass = StandaloneSupport.classForName("java.lang.String"));
            loggerInitMethod2 = loggerClass.getMethod("init", stringParams);
           

            // We'll also need to keep handles to the instance's logError methods.
            Class stringParam[] = new Class[1];
            stringParam[0] = stringClass != null ? stringClass :
                                         (stringClass = StandaloneSupport.classForName("java.lang.String"));
            logErrorStringMethod = loggerClass.getMethod("logError", stringParam);
            Class throwableParam[] = new Class[1];
            throwableParam[0] = throwableClass != null ? throwableClass :
                                     (throwableClass = StandaloneSupport.classForName("java.lang.Throwable"));
            logErrorThrowMethod = loggerClass.getMethod("logError", throwableParam);

            // And lastly, we need to get the value of the SEVERITY_INFO static
            // field - so keep a handle to it.
            severityInfoField = loggerClass.getField("SEVERITY_INFO");

        }
        catch (Exception e)
        {
            // Clears the instance so that later logging calls see null and skip, even when some
            // method handles were already found before the failure.
            loggerInstance = null;
            System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("wdk.no.logger.colon") +
                                                            " " + e.getLocalizedMessage());
        }
    }


    /**
     * Always returns null, so callers get no user identity in this mode whatever credentials they
     * pass.
     */
    public String authorizeUser(String repoName, String serviceName,
                                       String userName, String password, String client)
    {
        // Standalone mode does not support user authorization.
        // So just return null here.
        return null;
    }

    /**
     * Deletes the service's .xml file, tells the proxies, and for WSDL registrations also deletes
     * the generated proxy and support files. registeredWith must be non-null, because it is
     * compared outside any try block. Returns false only when the .xml file exists but cannot be
     * deleted.
     */
    public boolean removeService(String repoName, String serviceName, String registeredWith)
             throws ServiceManagerException
    {
         // 1. delete service .xml from the repository
         String fileStr;
         try
         {
              // A name that is not a single path component is rejected; the
              // IllegalArgumentException is turned into a ServiceManagerException by the catch
              // below.
              if (!isRepositoryEntry(repoName, serviceName))
                throw new IllegalArgumentException("Invalid service location: " + repoName + "/" + serviceName);
              // For example, with service "Foo", "DEFAULT" gives <repo>/Foo.xml and namespace "ns"
              // gives <repo>/ns/Foo.xml.
              if (repoName.equals("DEFAULT"))
                fileStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation())).
                                                                                                                         append(J2MEUtil.FILE_SEPARATOR).append(serviceName).
                                                                                                                         append(".xml").toString();
              else
                fileStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation())).
                                                                                        append(J2MEUtil.FILE_SEPARATOR).append(repoName).append(J2MEUtil.FILE_SEPARATOR).
                                                                                        append(serviceName).append(".xml").toString();
         }
         catch (Exception e)
         {
            // A ServiceManagerException is rethrown unchanged apart from a stack trace reset to
            // this point; any other failure is wrapped so callers see only the declared type.
            if (e instanceof ServiceManagerException)
            {
               e.fillInStackTrace();
               throw (ServiceManagerException)e;
            }
            else
            {
              ServiceManagerException sme = new ServiceManagerException(e);
              sme.fillInStackTrace();
              throw sme;
            }
         }
         File _RepositoryXmlFile = new File(fileStr);
         // A missing file, or a path that is not a regular file, counts as already removed: the
         // method returns true without notifying proxies or cleaning up WSDL files.
         if (!(_RepositoryXmlFile.exists() && _RepositoryXmlFile.isFile()))
         {
             return true;
         }
         // When the delete fails, the error is logged and printed and the method returns false
         // before the proxy notification, so proxies keep their view of the service.
         if (!_RepositoryXmlFile.delete())
         {
             String errorStr = J2MEUtil.messages.getString("file.delete.failed.colon").concat(" ").concat(fileStr);
             J2MEProxyServerLog.getInstance().LogError("StandaloneSupport", "removeService",errorStr);
             System.err.println(new StringBuffer().append("[J2MEProxyServer] ").append(J2MEUtil.messages.getString("error.uc.colon")).append(" removeService: ").append(errorStr).toString());
             return false;
         }

         // 2. Notify Proxy to refresh
         notifyProxy(RegistrationManager.DELETE_EVENT, serviceName, repoName);

         // 3. If service was registered as a WSDL, remove Proxy .class, .java and Proxy-related .class files and support file-list
         if (registeredWith.equals("WSDL"))
         {
            // Failures during cleanup are only logged; the .xml file is already gone and the
            // method still returns true.
            try
            {
               RegistrationManager rm = RegistrationManager.getInstance();
               String stageDir;
               String classDir;
               if (repoName.equals("DEFAULT"))
               {
                  stageDir = rm.getStageDir();
                  classDir = rm.getClassDir();
               }
               else
               {
                  // Namespaced services keep generated files in a subdirectory named after the
                  // namespace, in both the stage and class directories.
                  stageDir = rm.getStageDir().concat(J2MEUtil.FILE_SEPARATOR).concat(repoName);
                  classDir = rm.getClassDir().concat(J2MEUtil.FILE_SEPARATOR).concat(repoName);
               }
               File stageDirFile = new File(stageDir);
               File classDirFile = new File(classDir);

               Vector fileNames = new Vector();
               // Base names to delete are "<service>Proxy" plus every class name recorded in the
               // .ora list, for example "FooProxy" and "FooHelper" for service "Foo".
               fileNames.addElement(serviceName + "Proxy");
               // This read must happen before deleteSupportFileList below, because it takes the
               // names from the very file that call removes.
               fileNames.addAll(getSupportFiles(repoName, serviceName));

               // Both .java sources and .class files are removed from the stage directory, and
               // only .class files from the class directory.
               rm.deleteFiles(stageDirFile, fileNames, ".java");
               rm.deleteFiles(stageDirFile, fileNames, ".class");
               rm.deleteFiles(classDirFile, fileNames, ".class");

               // Finally, remove support file-list
               deleteSupportFileList(repoName, serviceName);
            }
            catch (Exception e)
            {
               J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "removeService",e);
            }
         }
         return true;
    }


    /**
     * Reads the service's .ora file line by line into a Vector of class names. An invalid name, a
     * missing file or an error gives an empty Vector, or the lines read before the error; the
     * method never throws.
     */
    Vector getSupportFiles(String repoName, String serviceName)
    {
       BufferedReader bf = null;
       Vector files = new Vector();

       try
       {
           String fileStr;

           if (!isRepositoryEntry(repoName, serviceName))
              return files;

           // The path matches the .xml layout with an .ora suffix: <repo>/Foo.ora for "DEFAULT",
           // or <repo>/ns/Foo.ora for namespace "ns".
           if (repoName.equals("DEFAULT"))
              fileStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation())).
                                                                                                    append(J2MEUtil.FILE_SEPARATOR).append(serviceName).
                                                                                                    append(".ora").toString();
           else
              fileStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation())).
                                                                                               append(J2MEUtil.FILE_SEPARATOR).append(repoName).append(J2MEUtil.FILE_SEPARATOR).
                                                                                               append(serviceName).append(".ora").toString();
           File supportFile = new File(fileStr);
           if (!(supportFile.exists() && supportFile.isFile()))
                return files;

           bf = new BufferedReader(new FileReader(supportFile));
           String fileName = bf.readLine();
           // Each line becomes one entry, blank lines included; the loop ends when readLine
           // returns null at end of file.
           while (fileName != null)
           {
              files.addElement(fileName);
              fileName = bf.readLine();
           }
       }
       catch(Exception e)
       {
           J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "getSupportFiles",e);
           System.err.println(new StringBuffer().append("[J2MEProxyServer] ").append(J2MEUtil.messages.getString("error.support.files.colon")).append(" ").append(e.getLocalizedMessage()).toString());
       }
       finally
       {
           // The reader is closed on every path once it has been opened; a failure while closing
           // is ignored because the result is already complete.
           if (bf != null)
           {
              try
              {
                 bf.close();
              }
              catch (Exception e){ }  // ignore since we are done anyway...
           }
       }
       return files;
    }

    /**
     * Removes the service's .ora list after its files have been deleted. An invalid name or a
     * missing file does nothing, and failures are logged and printed rather than thrown.
     */
    private void deleteSupportFileList(String repoName, String serviceName)
    {
        try
        {
             String fileStr;

             if (!isRepositoryEntry(repoName, serviceName))
                return;

             if (repoName.equals("DEFAULT"))
                fileStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation())).
                                                                                                     append(J2MEUtil.FILE_SEPARATOR).append(serviceName).append(".ora").toString();
             else
                fileStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation())).
                                                                                                append(J2MEUtil.FILE_SEPARATOR).append(repoName).append(J2MEUtil.FILE_SEPARATOR).
                                                                                                append(serviceName).append(".ora").toString();

             File supportFile = new File(fileStr);
             if (!(supportFile.exists() && supportFile.isFile()))
                return;

             // A failed delete leaves the list in place, so a later getSupportFiles for the same
             // service still returns the old names.
             boolean deleted = supportFile.delete();
             if (!deleted)
             {
                 String errorStr = J2MEUtil.messages.getString("failed.delete.support.colon").concat(" ").concat(fileStr);
                 J2MEProxyServerLog.getInstance().LogError("StandaloneSupport", "deleteSupportFileList",errorStr);
                 System.err.println(new StringBuffer().append("[J2MEProxyServer] ").append(errorStr).toString());
             }
        }
        catch(Exception e)
        {
            J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "deleteSupportFileList",e);
            System.err.println(new StringBuffer().append("[J2MEProxyServer] ").append(J2MEUtil.messages.getString("error.delete.support.colon")).append(" ").append(e.getLocalizedMessage()).toString());
        }
    }


      /**
       * Reloads the local ServiceRepository first, then notifies the other proxy servers with a
       * request such as <proxyUrl>?refreshEvent=E&serviceName=Foo&namespace=ns. Any failure,
       * including a missing proxy URL, is logged and printed, and the caller is not told; the
       * local reload has already taken place by then.
       */
      public void notifyProxy(String event, String serviceName, String repoName)
      {
           try
           {
               // Refresh Proxy Server's own repository
               ServiceRepository.getInstance().reloadRepository(event, serviceName, repoName);

               // Notify Other Proxy Server(s) to refresh
               String proxyUrl = getProxyURL();
               // Error code -10 goes with this message; the exception is caught below along with
               // every other failure.
               if (proxyUrl == null)
                   throw new ServiceRegistrationException(J2MEUtil.messages.getString("proxy.url.undefined"), -10);
               // Parameter values are appended exactly as given, in the order event, service name,
               // namespace.
               StringBuffer notifyUrl = new StringBuffer(proxyUrl);
               notifyUrl.append("?refreshEvent=");
               notifyUrl.append(event);
               notifyUrl.append("&");
               notifyUrl.append("serviceName=");
               notifyUrl.append(serviceName);
               notifyUrl.append("&");
               notifyUrl.append("namespace=");
               notifyUrl.append(repoName);

               URL refresh = new URL(notifyUrl.toString());
               URLConnection conn = refresh.openConnection();
               // Asking for the content length makes the connection send the request. The body is
               // only opened and closed when a positive length is reported; its content is never
               // read. Otherwise an HTTP connection is disconnected.
               int length = conn.getContentLength();
               if (length > 0)
               {
                   InputStream input = conn.getInputStream();
                   input.close();
               }
               else if (conn instanceof HttpURLConnection)
               {
                   ((HttpURLConnection) conn).disconnect();
               }
           }
           catch (Exception e)
           {
               J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "notifyProxy",e);
               e.printStackTrace(System.err);
           }
      }


        /**
         * Builds <home>/webservice/repository; a separator is added only when the home does not
         * already end in "/" or "\", so "/srv/j2me" and "/srv/j2me/" both give
         * "/srv/j2me/webservice/repository".
         */
        public String getServiceRepositoryDir() throws Exception
        {
            String rootDir = J2MEUtil.getJ2MEServerHome();
            if (!rootDir.endsWith("/") && !rootDir.endsWith("\\"))
              rootDir = rootDir.concat(J2MEUtil.FILE_SEPARATOR);
            return rootDir.concat("webservice").concat(J2MEUtil.FILE_SEPARATOR).concat("repository");
        }


        /**
         * Returns an open reader on the service's .xml file under repoDir, which the caller must
         * close, or null when the name is invalid, the file is missing or opening fails. Unlike
         * removeService, the base directory is passed in rather than asked of ServiceRepository.
         */
        public BufferedReader reloadRepository(String namespace, String serviceName, String repoDir)
        {
           try
           {
               // Open the service's repository file, if present
               String fileLocation;

               if (!isRepositoryEntry(namespace, serviceName))
                  return null;

               if (namespace.equals("DEFAULT"))
                  fileLocation = new StringBuffer().append(repoDir).append(J2MEUtil.FILE_SEPARATOR).append(serviceName).
                                                                  append(".xml").toString();
               else
                  fileLocation = new StringBuffer().append(repoDir).append(J2MEUtil.FILE_SEPARATOR).append(namespace).
                                                                  append(J2MEUtil.FILE_SEPARATOR).append(serviceName).
                                                                  append(".xml").toString();
               File _RepositoryXmlFile = new File(fileLocation);
               if (_RepositoryXmlFile.exists() && _RepositoryXmlFile.isFile())
                   return new BufferedReader(new FileReader(_RepositoryXmlFile));
           }
           catch (Exception e)
           {
               J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "reloadRepository",e);
               e.printStackTrace(System.err);
           }
           return null;
        }


        /**
         * Scans repoDir one level deep. Top-level .xml files load into the "DEFAULT" namespace,
         * .xml files in each subdirectory load into a namespace named after that subdirectory, and
         * anything deeper is ignored. Each reader is passed on to ServiceRepository and is not
         * closed here. The first exception stops the rest of the scan and is logged and printed.
         */
        public void loadRepository(String repoDir)
        {
            try
            {
               // Look up registered services from repository
               File repositoryDir = new File(repoDir);
               if (repositoryDir.exists() && repositoryDir.isDirectory())
               {
                   File[] files = repositoryDir.listFiles();

                   ServiceRepository sr = ServiceRepository.getInstance();

                   for (int i = 0; i < files.length; i++)
                   {
                      String serviceName;
                      int index;
                      BufferedReader br;

                      // repository files
                      if (files[i].isFile() && files[i].getName().endsWith(".xml"))
                      {
                              serviceName = files[i].getName();
                              // lastIndexOf strips only the final ".xml", so "Foo.xml" gives "Foo"
                              // and "a.xml.xml" gives "a.xml".
                              index = serviceName.lastIndexOf(".xml");
                              serviceName = serviceName.substring(0, index);
                              br = new BufferedReader(new FileReader(files[i]));
                              sr.loadRepository("DEFAULT", serviceName, br, false);
                      }
                      else if ((files[i]).isDirectory())
                      {
                          // files under namespace directory
                          File[] subFiles = files[i].listFiles();

                          for (int j = 0; j < subFiles.length; j++)
                          {
                             if (subFiles[j].isFile() && subFiles[j].getName().endsWith(".xml"))
                             {
                                 serviceName = subFiles[j].getName();
                                 index = serviceName.lastIndexOf(".xml");
                                 serviceName = serviceName.substring(0, index);
                                 br = new BufferedReader(new FileReader(subFiles[j]));
                                 // The subdirectory name is used as the namespace exactly as found
                                 // on disk.
                                 sr.loadRepository(files[i].getName(), serviceName, br, false);
                             }
                          }
                      }
                   }
               }
            }
            catch (Exception ioe)
            {
               J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "loadRepository",ioe);
               System.err.println(new StringBuffer().append("[J2MEProxyServer] ").append(J2MEUtil.messages.getString("error.uc.colon")).append(" loadRepository: ").append(ioe.getLocalizedMessage()).toString());
               ioe.printStackTrace(System.err);
            }
        }


       /**
        * Works in two modes chosen by the "ORA_NO_SERVICE" prefix. An ordinary name overwrites
        * <repo>/[ns/]<name>.xml with the buffer's content. A prefixed name registered with "WSDL"
        * appends className as one line to <name>.ora, where the name is taken without the prefix;
        * other registeredWith values write nothing. Every failure surfaces as a
        * ServiceRegistrationException.
        */
       public void writeRepository(StringBuffer repository, String serviceName,
                                                               String classpath, String className, String registeredWith,
                                                               String namespace)
                                                       throws ServiceRegistrationException
       {
           PrintWriter writer = null;
           try
           {
               String repositoryLoc = ServiceRepository.getInstance().getRepositoryLocation();

               // Any name that does not carry the prefix is treated as a real service whose
               // repository file is written.
               if (!serviceName.startsWith("ORA_NO_SERVICE"))
               {
                   // working with service repository i.e. .xml file
                  if (!isRepositoryEntry(namespace, serviceName))
                     throw new IllegalArgumentException("Invalid service location: " + namespace + "/" + serviceName);
                  // The repository directory (and <home>/webservice) may not exist yet.
                  RegistrationManager.getInstance().createDir(repositoryLoc);
                  // The target file name is checked by isRepositoryEntry first, then built in the
                  // same layout as removeService and reloadRepository.
                  String repoFileStr;
                  if (namespace.equals("DEFAULT"))
                     repoFileStr = new StringBuffer().append(repositoryLoc).append(J2MEUtil.FILE_SEPARATOR).append(
                                                                          serviceName).append(".xml").toString();
                  else
                  {
                     repoFileStr = new StringBuffer().append(repositoryLoc).append(J2MEUtil.FILE_SEPARATOR)
                                             .append(namespace).append(J2MEUtil.FILE_SEPARATOR).append(
                                               serviceName)
                                             .append(".xml").toString();
                     // The namespace subdirectory is created on demand; a null result means it
                     // could not be created, which gives error code -12.
                     File repoFileDir =
                         RegistrationManager.getInstance().createNamespaceDir(repositoryLoc,
                                                                              namespace);
                     if (repoFileDir == null)
                        throw new ServiceRegistrationException(J2MEUtil.messages.getString("namespace.dir.create.failed"), -12);
                  }
                  // Opening with append false replaces any earlier registration of the same
                  // service.
                  writer = new PrintWriter(new BufferedWriter(new FileWriter(repoFileStr,false)));
                  writer.write(repository.toString());
                  writer.flush();
                  // PrintWriter does not throw on write failures, so checkError is the only way a
                  // failed write turns into an exception here.
                  if (writer.checkError())
                     throw new IOException("Error writing repository file " + repoFileStr);
               }
               else
               {
                   // Write the name of the stub class to the
                   // registration file.
                   if (registeredWith.equals("WSDL"))
                   {
                       // we are working with a WSDL proxy. So append
                       // the className to the ServiceName.ora file.
                       String realServiceName = serviceName.substring(
                                                           "ORA_NO_SERVICE".length());
                       if (!isRepositoryEntry(namespace, realServiceName))
                          throw new IllegalArgumentException("Invalid service location: " + namespace + "/" + realServiceName);
                       String trackingFileStr;
                       if (namespace.equals("DEFAULT"))
                          trackingFileStr = new StringBuffer().append(repositoryLoc).append(J2MEUtil.FILE_SEPARATOR).append(
                                                                realServiceName).append(".ora").toString();
                       else
                       {
                          trackingFileStr = new StringBuffer().append(repositoryLoc).append(J2MEUtil.FILE_SEPARATOR)
                                             .append(namespace).append(J2MEUtil.FILE_SEPARATOR).append(
                                                                realServiceName)
                                             .append(".ora").toString();
                          File trackingFileDir =
                              RegistrationManager.getInstance().createNamespaceDir(repositoryLoc,
                                                                                   namespace);
                          if (trackingFileDir == null)
                             throw new ServiceRegistrationException(J2MEUtil.messages.getString("namespace.dir.create.failed"), -12);
                       }
                       // Opening in append mode builds the list up one class per call, in the
                       // one-name-per-line form that getSupportFiles reads back.
                       writer = new PrintWriter(new BufferedWriter(new FileWriter(trackingFileStr,true)));
                       writer.println(className);
                       writer.flush();
                       if (writer.checkError())
                          throw new IOException("Error writing repository file " + trackingFileStr);
                   }
               }
           }
           catch (ServiceRegistrationException sre)
           {
               // Registration errors raised above, such as a failed namespace directory, are
               // logged and rethrown with a stack trace reset to this point.
               J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "writeRepository",sre);
               sre.fillInStackTrace();
               throw sre;
           }
           catch (Exception e)
           {
               J2MEProxyServerLog.getInstance().LogException("StandaloneSupport", "writeRepository",e);
               if (e instanceof ServiceRegistrationException)
               {
                   e.fillInStackTrace();
                   throw (ServiceRegistrationException) e;
               }
               else
               {
                   // Any other failure, for example the IllegalArgumentException for an invalid
                   // name or an IOException, is wrapped in a ServiceRegistrationException.
                   ServiceRegistrationException sre = new ServiceRegistrationException(e);
                   sre.fillInStackTrace();
                   throw sre;
               }
           }
           finally
           {
               // The writer is closed whether or not the write succeeded; at most one of the two
               // writers is ever opened in a call.
               if (writer != null)
               {
                 try
                 {
                   writer.close();
                 }
                 catch (Exception e) { }
               }
           }
       }


       /**
        * Always returns 0 and never uses the connection; standalone mode keeps no service IDs.
        */
       public long getServiceID(Connection con,String namespace,String serviceName)
             throws ServiceManagerException, SQLException
       {
          return 0;
       }

       public RegisteredService createRegisteredService(String serviceName,
                                                                                                  String namespace)
       {
         // Creates a registered service from just its name and namespace, with no lookup of stored
         // data.
         return new RegisteredService(serviceName, namespace);
       }


        /**
         * Returns the log directory stored in J2MEUtil when there is one. Otherwise it uses the
         * PROXY_LOG_DIR system property when that is not blank, storing it in J2MEUtil first, and
         * returns null when neither is set. The stored value is checked only for null, while the
         * property must also be non-blank.
         */
        public String getLogDir()
        {
            String logDir = J2MEUtil.getLogDirectoryInternal();
            if (logDir != null)
               return logDir;

            logDir = System.getProperty("PROXY_LOG_DIR");
            if ((logDir != null) && (logDir.trim().length() > 0))
                J2MEUtil.setLogDirectory(logDir, false);
            else
                logDir = null;

            return logDir;
        }


          /**
           * Looks in the same order as getLogDir: a non-blank stored URL, then a non-blank
           * PROXY_URL system property, which is stored for later calls. When neither is set it
           * throws instead of returning null.
           */
          public String getProxyURL() throws Exception
          {
              String proxyURL = J2MEUtil.getProxyURLInternal();
              if ((proxyURL != null) && (proxyURL.trim().length() > 0))
                  return proxyURL;

              proxyURL = System.getProperty("PROXY_URL");
              if ((proxyURL != null) && (proxyURL.trim().length() > 0))
              {
                   J2MEUtil.setProxyURL(proxyURL);
                   return proxyURL;
              }

              throw new Exception(J2MEUtil.messages.getString("proxy.url.undefined"));

          }


       /**
        * There is nothing to set up without a managed server, so it always reports success.
        */
       public boolean initManagedServer(ServletContext servletContext)
       {
          return true;
       }


       public void servletDestroy()
       {
       }

       /**
        * Returns the classpath unchanged for any repository.
        */
       public String correctClassPath(String classpath, String repo) throws Exception
       {
           return classpath;
       }

       /**
        * Does nothing in this mode; removeService does its own file cleanup with
        * RegistrationManager.deleteFiles.
        */
       public void cleanupWSDLRegistration(File stageDirFile, File classDirFile, Vector fileNames)
       {
       }


       public void cleanupClassRegistration(File classDirFile, Vector fileNames)
       {
       }

       /**
        * Passes the servlet context to Logger.init(ServletContext) through reflection. Does
        * nothing when the logger was not found, and reports a failure on standard error without
        * throwing it.
        */
       public void initLogger(ServletContext servletContext)
       {
           try
           {
               if ((loggerInstance != null) && (loggerInitMethod != null))  // if null, logger jar not avail
               {
                   // Now prepare an array of arguments to pass along
                   // to init().
                   Object params[] = new Object[1];
                   params[0] = servletContext;
                   // Make the call.
                   loggerInitMethod.invoke(loggerInstance, params);
               }
           }
           catch (Exception e)
           {
               System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.uc.colon") + " initLogger(ServletContext): " + e.getLocalizedMessage());
           }
       }

      // A version of init for use when there is no J2EE ServletContext - this uses
      // the J2ME server home to locate the WDK log directory and Logger.SEVERITY_INFO
      // for the Level.
      public void initLogger()
      {
          try
          {
              if ((loggerInstance != null) && (loggerInitMethod2 != null))  // if null, logger jar not avail
              {
                  // Prepare to call Logger.init(String logLevel, String logFile)
                  // First, get the current value of Logger.SEVERITY_INFO.
                  String  logLevelStr =
                       (String)severityInfoField.get(null); // it's static so first arg can be null

                  // Now prepare the log file: j2me_server_root/logs plus the file name
                  String logDirStr = J2MEUtil.getJ2MEServerHome().concat(J2MEUtil.FILE_SEPARATOR).concat("logs");
                  File logDir = new File(logDirStr);
                  // The result of mkdirs is ignored; if the directory cannot be made, the failure
                  // shows up inside Logger.init, if at all.
                  if (!logDir.exists())
                      logDir.mkdirs();      // if fails, non-fatal
                  File logFile = new File(logDir, "wdk.log");
                  String logFileStr = logFile.getAbsolutePath();

                  // Now prepare an array of arguments to pass along
                  // to init().
                  Object params[] = new Object[2];
                  params[0] = logLevelStr;
                  params[1] = logFileStr;

                  //Make the call.
                  loggerInitMethod2.invoke(loggerInstance, params);
             }
          }
          catch (Exception e)
          {
              System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.uc.colon") + " initLogger(): " + e.getLocalizedMessage());
          }
      }

       /**
        * Sends the exception to Logger.logError(Throwable). Does nothing when no logger is loaded,
        * and any failure of the reflective call is dropped so that logging never throws to the
        * caller.
        */
       public void logException(Exception e)
       {
           try
           {
               if ((loggerInstance != null) && (logErrorThrowMethod != null))
               {
                   // Logger.logError() expects its argument to be
                   // a java.lang.Throwable. Put the exception in an
                   // argument array and call invoke() on
                   // logErrorThrowMethod.
                   Object params[] = new Object[1];
                   params[0] = e;
                   logErrorThrowMethod.invoke(loggerInstance, params);
               }
           }
           catch (Exception ee)
           {
               // Swallow any exceptions here.
           }
       }

       /**
        * Sends the message to Logger.logError(String), under the same null guard and with failures
        * dropped as in logException.
        */
       public void logError(String e)
       {
           try
           {
               if ((loggerInstance != null) && (logErrorStringMethod != null))
               {
                   // Here first argument is java.lang.String, object is string itself.
                   Object params[] = new Object[1];
                   params[0] = e;
                   logErrorStringMethod.invoke(loggerInstance, params);
               }
           }
           catch (Exception ee)
           {
               // Swallow it.
           }
       }
       
       /**
        * True only for a non-empty name other than "." or ".." that holds neither "/" nor "\";
        * "Foo" passes, while "", "..", "a/b" and "a\b" fail. Such a name joined to a directory
        * points at an entry directly inside that directory.
        */
       private static boolean isPathComponent(String name)
       {
           return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
                  && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
       }

       /**
        * The service name must always be a single path component; the namespace may also be the
        * literal "DEFAULT", which maps to the repository root and is never used as a directory
        * name.
        */
       private static boolean isRepositoryEntry(String namespace, String name)
       {
           return isPathComponent(name) && ("DEFAULT".equals(namespace) || isPathComponent(namespace));
       }

       /**
        * Turns the checked ClassNotFoundException into NoClassDefFoundError. That is an Error and
        * not an Exception, so the constructor's catch (Exception) does not catch it and it
        * propagates out of the constructor.
        */
       static Class classForName(String className)
       {
	   try
	   {
	       return Class.forName(className);
	   }
	   catch (ClassNotFoundException e)
	   {
	       throw new NoClassDefFoundError(e.getMessage());
	   }
       }
}
