package oracle.wireless.me.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.wsdl.WSDLDocument;
import oracle.wsdl.toolkit.ProxyGenerator;

import sun.tools.javac.Main;

/**
 * The <code>RegistrationManager</code> class allows services to be
 * registered with J2ME Proxy Server. The J2ME Proxy Server home
 * directory must be set before it's instance method is
 * called. Performing this task will setup a class or WSDL Service so
 * that it can be enabled for Third-Party access when a J2ME SDK
 * client calls the J2ME Server. The <code>RegistrationManager</code>
 * takes as input the java .class file or the location of a WSDL
 * specification. From these inputs it configures the J2ME SDK
 * specific repository to support outside access of these services.
 */
public class RegistrationManager {
  private static volatile RegistrationManager instance   = null;
  /**
   * These event names are passed to ModeSupport.notifyProxy.
   */
  static String                      RELOAD_EVENT = "reload";
  static String                      DELETE_EVENT = "delete";
  
  // Suffix of the generated proxy class names
  final static String                SERVICE_SUFFIX = "Proxy";
  /**
   * WSDL and CLASS are recorded as the registered attribute of each entry. The NO_SERVICE prefix
   * marks generated helper classes that are not services themselves.
   */
  final static String                WSDL           = "WSDL";
  final static String                CLASS          = "CLASS";
  final static String                NO_SERVICE     = "ORA_NO_SERVICE";
  private Hashtable                  commonSoapMethods =  null; 
  private Hashtable                  supportTypes      =  null;
  private String                     wsdlDir;
  private String                     classDir;
  private String                     stageDir;
  
  /**
   * Private constructor.
   * 
   * @throws ServiceRegistrationException
   */
  private RegistrationManager() throws ServiceRegistrationException {
    try {
      // Exactly one separator is added before "webservice". For example, "/opt/j2me" gives
      // "/opt/j2me/webservice/wsdl". The three directory fields never end with a separator.
      String rootDir = J2MEUtil.getJ2MEServerHome();
      if (!rootDir.endsWith("/") && !rootDir.endsWith("\\"))
        rootDir = rootDir.concat(J2MEUtil.FILE_SEPARATOR);

      rootDir = rootDir.concat("webservice").concat(J2MEUtil.FILE_SEPARATOR);
      wsdlDir = rootDir+"wsdl";
      classDir = rootDir+"classes";
      stageDir = rootDir+"stage";  
        
      // Hashtable used to store the SOAP specific methods. These methods are
      // to
      // be excluded from the registered services because
      // they are external to the service being defined.
      commonSoapMethods = new Hashtable();
      // Only the keys matter. Values are empty strings because Hashtable does not accept null
      // values.
      commonSoapMethods.put("_getSoapURL", "");
      commonSoapMethods.put("_setSoapURL", "");
      commonSoapMethods.put("_getServiceID", "");
      commonSoapMethods.put("_setServiceID", "");
      commonSoapMethods.put("_getSOAPMappingRegistry", "");
      commonSoapMethods.put("_setSOAPMappingRegistry", "");
      commonSoapMethods.put("_getMaintainSession", "");
      commonSoapMethods.put("_setMaintainSession", "");
      commonSoapMethods.put("_getTransportProperties", "");
      commonSoapMethods.put("_setTransportProperties", "");
      commonSoapMethods.put("_getVersion", "");
      commonSoapMethods.put("main", "");
      commonSoapMethods.put("getInstance", "");
      commonSoapMethods.put("newInstance", "");
  
  
      // Hashtable used to store the types we support with the webservice. This
      // prevents methods from being registered that use a non-supported type.
      supportTypes = new Hashtable();
      // Keys are Class.getName() forms, so arrays use JVM names. For example, int[] is "[I" and
      // String[] is "[Ljava.lang.String;". Values are the type names written to the repository.
      supportTypes.put("void", "void");
      supportTypes.put("java.lang.Integer", "Integer");
      supportTypes.put("java.lang.Boolean", "Boolean");
      supportTypes.put("java.lang.String", "String");
      supportTypes.put("java.util.Date", "Date");
      supportTypes.put("java.util.Hashtable", "Hashtable");
      supportTypes.put("java.util.Vector", "Vector");
      supportTypes.put("[I", "int[]");
      supportTypes.put("[Z", "boolean[]");
      supportTypes.put("[Ljava.lang.String;", "String[]");
      supportTypes.put("[Ljava.lang.Integer;", "Integer[]");
      supportTypes.put("[Ljava.lang.Boolean;", "Boolean[]");
      supportTypes.put("[Ljava.util.Date;", "Date[]");
      supportTypes.put("int", "int");
      supportTypes.put("boolean", "boolean");
    } catch (Exception e) {  
      // A ServiceRegistrationException is rethrown as is so its code survives. Any other exception
      // is wrapped. fillInStackTrace resets the trace to this point.
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException sre = new ServiceRegistrationException(e);
        sre.fillInStackTrace();
        throw sre;
      }
    }
  }

  /**
   * Accessor for class dir.
   */
  String getClassDir() {
    return classDir;
  }
    
  /**
   * Accessor for stage dir.
   */
  String getStageDir() {
    return stageDir;
  }
  
  /**
   * Accessor for the WSDL text for the specified Registered Service.
   * 
   * @param regService
   *          The Registered Service.
   * @return WSDL specification text for the Registered Service.
   * @throws ServiceRegistrationException
   */
  private String getWSDL(RegisteredService regService)
    throws ServiceRegistrationException {
    
    BufferedReader reader = null;
    String serviceName = regService.getServiceName();
    try {
      String wsdlFile = wsdlDir + J2MEUtil.FILE_SEPARATOR
        + serviceName + ".wsdl";

      // readLine drops line endings, so the returned text has all lines joined with no newline.
      // For example, "<a>" and "<b>" on two lines give "<a><b>".
      reader = new BufferedReader(new FileReader(wsdlFile));
      String s;
      StringBuffer buf = new StringBuffer();
      while ((s = reader.readLine()) != null)
        buf.append(s);

      return buf.toString();
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "getWSDL", e);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException sre = 
          new ServiceRegistrationException(e, -8);
        sre.fillInStackTrace();
        throw sre;
      }
    } finally {
      if (reader != null)
        try { reader.close(); } catch (Exception e) {}
    }
  }

  /**
   * Register a web service from WSDL specification located at the passed in
   * URL.
   * 
   * @param wsdlUrl
   *          URL which points to the WSDL specification.
   * @return Array of Registered Services that have been registered to the Proxy Server.
   * @throws ServiceRegistrationException
   */
  public RegisteredService[] registerWSDL(URL wsdlUrl)
    throws ServiceRegistrationException {
    return registerWSDL(wsdlUrl, null);
  }

  /**
   * Register a web service from WSDL specification located at the passed in
   * URL.
   * 
   * @param wsdlUrl
   *          URL which points to the WSDL specification.
   * @param namespace
   *          namespace under which to register the service.
   * @return Array of Registered Services that have been registered to the Proxy Server.
   * @throws ServiceRegistrationException
   */
  public RegisteredService[] registerWSDL(URL wsdlUrl, String namespace)
    throws ServiceRegistrationException {
    try {
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlUrl);
      return registerWSDL(wsdlDoc, namespace);
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "registerWSDL", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Register a web service from WSDL specification located through a Reader object.
   * 
   * @param wsdlDocReader
   *          Reader object for the WSDL specification.
   * @return Array of Registered Services that have been registered to the Proxy Server.
   * @throws ServiceRegistrationException
   */
  public RegisteredService[] registerWSDL(Reader wsdlDocReader)
    throws ServiceRegistrationException {
    return registerWSDL(wsdlDocReader, null);
  }

  /**
   * Register a web service from WSDL specification located through a Reader object.
   * 
   * @param wsdlDocReader
   *          Reader object for the WSDL specification.
   * @param namespace
   *          namespace under which to register the service.
   * @return Array of Registered Services that have been registered to the Proxy Server.
   * @throws ServiceRegistrationException
   */
  public RegisteredService[] registerWSDL(Reader wsdlDocReader, String namespace)
    throws ServiceRegistrationException {
    try {
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlDocReader);
      return registerWSDL(wsdlDoc, namespace);
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "registerWSDL", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Register a web service from WSDL specification represented by the passed
   * in WSDLDocument.
   * 
   * The WSDL specification will be put through the ProxyGenerator. From here
   * the java classes will be generated and compiled.
   * 
   * @param wsdlDoc
   *          WSDLDocument object that represents the WSDL specification
   * @param namespace
   *          namespace under which to register the service.
   * @return Array of Registered Services that have been registered to the Proxy Server.
   * @throws ServiceRegistrationException
   */
  private RegisteredService[] registerWSDL(WSDLDocument wsdlDoc, String namespace)
    throws ServiceRegistrationException {

    // Objects we may need to cleanup on Exceptions
    File nsStageDirFile = null;
    File nsClassDirFile = null;
    Vector allFiles = new Vector();
    try {
      ProxyGenerator gen = new ProxyGenerator(wsdlDoc);
      // Raw WSDL names are needed here because generateJavaProxy looks services up by their names
      // in the document. They are converted after generation.
      String[] serviceNames = getServiceNames(wsdlDoc, false);
      Vector retVec = new Vector();
      String serviceName = null;
      String javaFile = null;
      ModeSupport ms = J2MEUtil.getModeSupportObject();

      // First get the namespaceDir if needed
      if (namespace == null || namespace.trim().length() < 1)
        namespace = "DEFAULT";
      else if(!checkValidNamespace(namespace))
        throw new ServiceRegistrationException(J2MEUtil.messages.getString("invalid.namespace.characters"), 
                                               -13);
      String nsStageDir;
      String nsClassDir;
      // "DEFAULT", whether defaulted or passed explicitly, uses the root stage and classes
      // directories as configured. Other namespaces use absolute paths of subdirectories named
      // after the namespace.
      if (namespace.equals("DEFAULT")) {
        nsStageDir = stageDir;
        nsClassDir = classDir;  
        nsStageDirFile = createDir(nsStageDir);
        nsClassDirFile = createDir(nsClassDir);

        if (nsStageDirFile == null) {
          throw new ServiceRegistrationException(J2MEUtil.messages.getString("directory.not.found.colon")
                                                 .concat(" ").concat(nsStageDir), 
                                                 -12);
        }

        if (nsClassDirFile == null) {
          throw new ServiceRegistrationException(J2MEUtil.messages.getString("directory.not.found.colon")
                                                 .concat(" ").concat(nsClassDir), 
                                                 -12);
        }
      } else {
        nsStageDirFile = createNamespaceDir(stageDir, namespace);
        if (nsStageDirFile == null) {
          String errorMsg = J2MEUtil.messages.getString("namespace.dir.create.failed.colon").concat(" ").concat(namespace)
            .concat(" ").concat(J2MEUtil.messages.getString("parent.directory.colon")).concat(" ").concat(stageDir);
          throw new ServiceRegistrationException(errorMsg, -12);
        }
        nsStageDir = nsStageDirFile.getAbsolutePath();

        nsClassDirFile = createNamespaceDir(classDir, namespace);
        if (nsClassDirFile == null) {
          String errorMsg = J2MEUtil.messages.getString("namespace.dir.create.failed.colon").concat(" ").concat(namespace)
            .concat(" ").concat(J2MEUtil.messages.getString("parent.directory.colon")).concat(" ").concat(classDir);
          throw new ServiceRegistrationException(errorMsg, -12);
        }
        nsClassDir = nsClassDirFile.getAbsolutePath();
      }

      // The class directory becomes a file URL with forward slashes and a trailing slash, so it is
      // treated as a directory. For example, "C:\j2me\webservice\classes" becomes
      // "file:C:/j2me/webservice/classes/".
      String classDirUrl = nsClassDir.replace('\\', '/');
      String genUrl = "file:" + classDirUrl + "/";
      String pathSeperator = System.getProperty("path.separator");
      String javaClassPath = System.getProperty("java.class.path");

      for (int indx = 0; indx < serviceNames.length; indx++) {
        serviceName = serviceNames[indx]; 

        gen.generateJavaProxy(serviceName, nsStageDir, null, false);
        Vector genClassNames = gen.getGeneratedClassNames();
        // Generated names that are not valid Java identifiers, such as dotted names, are renamed
        // on disk here. The service name is converted only afterwards, so it matches the renamed
        // proxy class. For example, service "my.weather" gives class "MyWeatherProxy" and service
        // name "MyWeather".
        Vector classNames = correctClassNames(genClassNames, nsStageDir);
        serviceName = convertName(serviceName);
        if (classNames == null || classNames.size() == 0)
          throw new ServiceRegistrationException(J2MEUtil.messages.getString("wsdl.no.class.gen"), 
                                                 -3);
        // Names are recorded before compiling, so a failed compile still has its .java and .class
        // files removed in the catch block.
        allFiles.addAll(classNames);
        // The stage directory is appended to the server's own classpath so generated classes that
        // refer to each other compile. For example, "lib/a.jar" becomes "lib/a.jar:<stage>" with
        // ":" as the path separator.
        String classPath = javaClassPath;
        if (classPath == null)
          classPath = new String();

        if (!classPath.endsWith(pathSeperator))
          classPath = classPath.concat(pathSeperator);
        
        classPath = classPath.concat(nsStageDir);
        // The argument array is shared by all files of this service; only slot 5, the source file,
        // changes per compile.
        String args[] = new String[6];
        args[0] = "-nowarn";
        args[1] = "-classpath";
        args[2] = classPath;
        args[3] = "-d";
        args[4] = nsStageDir;

        for (int i = 0; i < classNames.size(); i++) {
          // Compile the generated classes
          javaFile = (String)classNames.elementAt(i);

          //Check one more time that the java name is OK.
          if(!checkValidJavaName(javaFile))
            throw new ServiceRegistrationException(J2MEUtil.messages.getString("invalid.class.name.colon")
                                                   .concat(" ").concat(javaFile), 
                                                   -11);  

          args[5] = nsStageDir+J2MEUtil.FILE_SEPARATOR+javaFile+".java";
          
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          Main compiler = new Main(baos, "javac");
          boolean compOK = compiler.compile(args);
          
          BufferedReader procout = 
            new BufferedReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray())));

          StringBuffer errors = new StringBuffer();
          String s;
          
          // Compiler output is read only on failure. If it is empty, the message names the file
          // that failed instead.
          if (!compOK) {
            System.err.println("[J2MEProxyServer] "
                    + J2MEUtil.messages.getString("error.uc.colon").concat(" ")
                    + J2MEUtil.messages.getString("compilation.failed"));
            
            while ((s = procout.readLine()) != null)
              errors.append(s+"\n");
            
            if(errors.length() > 0)
              throw new ServiceRegistrationException(errors.toString(), 
                                                     -3);
           throw new ServiceRegistrationException(J2MEUtil.messages.getString("compilation.failed.colon")
                                                  .concat(" ").concat(javaFile), 
                                                  -3);
        }
      
          // Each compiled class is copied from the stage directory to the class directory,
          // overwriting a previous copy. Only the file named after javaFile is copied.
          byte[] buf = new byte[1024];
          int read;
          BufferedInputStream in = null;
          BufferedOutputStream out = null;
          try {
            
            // We have successfully compiled all the classes now move the
            // class file
            in = new BufferedInputStream(new FileInputStream(nsStageDir
                    + J2MEUtil.FILE_SEPARATOR + javaFile
                    + ".class"));
            out = new BufferedOutputStream(new FileOutputStream(nsClassDir
                    + J2MEUtil.FILE_SEPARATOR + javaFile
                    + ".class"));
           
            while(in != null && (read = in.read(buf)) != -1)
              out.write(buf, 0, read);
            out.flush();
          } finally {      
            if (in != null)
              try { in.close(); } catch (Exception e) {}

            if (out != null)
              try { out.close(); } catch (Exception e) {}
          }
        }

        // Process the service so it shows up in the API
        for (int i = 0; i < classNames.size(); i++) {
          javaFile = (String)classNames.elementAt(i);
          // The proxy class is the one whose text before the last "Proxy" equals the converted
          // service name. For example, "WeatherProxy" matches service "Weather", and it is
          // registered with reflection of its methods.
          int proxyIndex = javaFile.lastIndexOf(SERVICE_SUFFIX);
          if (proxyIndex != -1) {
            if (serviceName.equals(javaFile.substring(0, proxyIndex)))
              writeRepository(serviceName, genUrl, javaFile, WSDL, namespace);
          }
        }

        // Process the other generated classes for the API
        for (int i = 0; i < classNames.size(); i++) {
          javaFile = (String)classNames.elementAt(i);
          int proxyIndex = javaFile.lastIndexOf(SERVICE_SUFFIX);
          if (proxyIndex == -1
                  || !(serviceName.equals(javaFile.substring(0, proxyIndex))))
            writeRepository(NO_SERVICE+serviceName, genUrl, javaFile, WSDL, namespace);
        }

        // The proxy is told to reload only after all repository entries for the service have been
        // written.
        ms.notifyProxy(RELOAD_EVENT, serviceName, namespace);
        RegisteredService regServ = ms.createRegisteredService(serviceName, namespace);
        retVec.addElement(regServ);
      }

      // Return the Registered services as an array
      RegisteredService[] retArr = new RegisteredService[retVec.size()];
      retVec.copyInto(retArr);

      // On success, clearing the staging area is left to ModeSupport, which receives both
      // directories and every generated name.
      ms.cleanupWSDLRegistration(nsStageDirFile, nsClassDirFile, allFiles);
      return retArr;
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "registerWSDL", e);
      // allFiles spans every service handled so far in this call. A failure on a later service
      // therefore also removes the files generated for services registered earlier in the same
      // call.
      deleteFiles(nsStageDirFile, allFiles, ".java");
      deleteFiles(nsStageDirFile, allFiles, ".class");
      deleteFiles(nsClassDirFile, allFiles, ".class");
      
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
          se.fillInStackTrace();
          throw se;
      }
    }
  }

  /**
   * The method calls method correctClassFile with the names of
   * java files to correct before compile. It returns the names
   * to use, corrected where possible.
   */
  private Vector correctClassNames(Vector genClassNames, String nsStageDir) {

    // Create retVec
    Vector retVec = new Vector();

    for (int i = 0; i < genClassNames.size(); i++) {

      String javaName = (String)genClassNames.elementAt(i);
      if(checkValidJavaName(javaName)){
        retVec.addElement(javaName);
      } else {
        String newJavaName = convertName(javaName);
        if(checkValidJavaName(newJavaName)){
          // If the rename fails, the original name is kept. It fails checkValidJavaName in the
          // compile loop and registration stops there.
          boolean corrected = correctClassFile(javaName, newJavaName, nsStageDir);
          if(corrected)
            retVec.addElement(newJavaName);
          else
            retVec.addElement(javaName);
        } else {
          retVec.addElement(javaName);
        }
      }
    }
    return retVec;
  }

  /**
   * Change the name of the class from javaName to newJavaName. 
   *
   * If the original java file does not exist or cannot be rewritten,
   * the method returns false. Otherwise it returns 
   * true, and the class is renamed.
   */

  private boolean correctClassFile(String javaName, 
                                   String newJavaName, 
                                   String directory) {
    BufferedReader in = null;
    PrintWriter out = null;
    File inFile = null;
    File outFile = null;
    try {
      // Open the file
      inFile = new File(directory+J2MEUtil.FILE_SEPARATOR+javaName+".java");
      if(!inFile.exists())
        return false;
      else {
        outFile = new File(directory+J2MEUtil.FILE_SEPARATOR+newJavaName+".java");
        in = new BufferedReader(new FileReader(inFile));      
        out = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));      
        String inLine = null;
        
        while((inLine = in.readLine()) != null){
          // The old name is replaced on every line, so both the class declaration and references
          // to it take the new name.
          String outLine = replace(inLine, javaName, newJavaName);
          out.println(outLine);
        }
        
        // Close streams
        in.close();
        in = null;
        out.close();
        out = null;

        // Delete the old file
        try {
          // A failed delete is only logged. The method still returns true because the renamed file
          // was written.
          boolean deleted = inFile.delete();
          if(!deleted){
            J2MEProxyServerLog.getInstance().LogError("RegistrationManager", "correctedClassFile", 
                                                      J2MEUtil.messages.getString("file.delete.failed.colon")
                                                      .concat(" ").concat(inFile.getAbsolutePath()));
          }
        } catch (Exception e) {
          J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "correctedClassFile", e);
        }

      }

      return true;

    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "correctedClassFile", e);
      return false;
    } finally {
      if (in != null)
        try { in.close(); } catch (Exception e) {}

      if (out != null)
        try { out.close(); } catch (Exception e) {}
    }
  }


  /**
   * Replace occurrences of pattern in str with replace string.
   */
  private String replace(String str, String pattern, String replace) {

    int s = 0;
    int e = 0;
    StringBuffer result = new StringBuffer();
    
    // Matches are found left to right without overlap, and every occurrence is replaced, including
    // one inside a longer identifier.
    while ((e = str.indexOf(pattern, s)) >= 0) {
      result.append(str.substring(s, e));
      result.append(replace);
      s = e+pattern.length();
    }
    result.append(str.substring(s));
    return result.toString();
  }


  
  /**
   * Change an package/class name to one compliant with Java conventions
   *
   */
  private String convertName(String sourceName){

    // A name without dots is returned unchanged. Otherwise it is split on dots, each trimmed piece
    // gets an upper-case first letter, and the pieces are joined with no separator. Empty pieces
    // are dropped. For example, "my.weather.svc" becomes "MyWeatherSvc" and "a..b" becomes "AB".
    int testIndex = sourceName.indexOf(".");
    if(testIndex == -1)
      return sourceName;

    StringTokenizer strTok = new StringTokenizer(sourceName, ".");
    StringBuffer strBuf = new StringBuffer();
    // Loop over elements
    while(strTok.hasMoreElements()){
      String token = strTok.nextToken().trim();
      if(token.length() > 0){
        String firstLetter = token.substring(0, 1);
        String nextLetters;
        if(token.length() > 1)
          nextLetters = token.substring(1);
        else
          nextLetters = "";
        
        firstLetter = firstLetter.toUpperCase();
        strBuf.append(firstLetter).append(nextLetters);
      }
    }
    return strBuf.toString();
  }
  

  /**
   * Register a class from a classpath. The registered service will
   * be under the default name space
   * 
   * @param classpath
   * @param className
   * @return RegisteredService object for the newly registered class
   * @throws ServiceRegistrationException
   */
  public RegisteredService registerClass(String classpath, String className)
    throws ServiceRegistrationException {
    return registerClass(classpath, className, null);
  }

  /**
   * Register a class from a classpath. The registered service will
   * be under the passed in namespace
   * 
   * @param classpath
   * @param className
   * @param namespace
   * @return RegisteredService object for the newly registered class
   * @throws ServiceRegistrationException
   */
  public RegisteredService registerClass(String classpath, String className,
                                         String namespace)
    throws ServiceRegistrationException {

    PrintWriter writer = null;
    if(namespace == null || namespace.trim().length() <1)
      namespace = "DEFAULT";
    else if(!checkValidNamespace(namespace))
      throw new ServiceRegistrationException(J2MEUtil.messages.getString("invalid.namespace.characters"), 
                                             -13);
    try {
      // The service name is the simple class name. For example, "com.acme.Calc" gives "Calc". A
      // name without a dot is used whole.
      int dotIndex = className.lastIndexOf('.');
      String serviceName;

      if (dotIndex < 0)
        serviceName = className;
      else
        serviceName = className.substring(dotIndex + 1);

      // Write out entry to the repository
      writeRepository(serviceName, classpath, className, CLASS, namespace);
      ModeSupport ms = J2MEUtil.getModeSupportObject();
      ms.notifyProxy(RELOAD_EVENT, serviceName, namespace);
      RegisteredService regServ = ms.createRegisteredService(serviceName, namespace);
      return regServ;           
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "registerClass", e);
        // See if this was a service registration exception that we
        // tunnelled. If so, throw it as is and preserve it's code
        if (e instanceof ServiceRegistrationException) {
            e.fillInStackTrace();
            throw (ServiceRegistrationException)e;
        } else {
            ServiceRegistrationException se = 
                    new ServiceRegistrationException(e);
            se.fillInStackTrace();
            throw se;
        }
    } finally {
      if (writer != null)
        try { writer.close(); } catch (Exception e) {}
    }
  }

  /**
   * Register a class from a Jar InputStream. The registered service will be
   * under the default name space.
   * 
   * @param jarFile
   * @param jarName
   * @param className
   * @return RegisteredService object for the newly registered class
   * @throws ServiceRegistrationException
   */
  public RegisteredService registerClass(InputStream jarFile, String jarName,
                                         String className)
    throws ServiceRegistrationException {
    return registerClass(jarFile, jarName, className, null);
  }

  /**
   * Register a class from a Jar InputStream. The registered service will be
   * under the passed in namespace.
   * 
   * @param jarFile
   * @param jarName
   * @param className
   * @param namespace
   * @return RegisteredService object for the newly registered class
   * @throws ServiceRegistrationException
   */
  public RegisteredService registerClass(InputStream jarFile, String jarName,
                                         String className,
                                         String namespace)
    throws ServiceRegistrationException {

    // Objects we may need to cleanup on Exceptions
    File nsClassDirFile = null;
    BufferedOutputStream bos = null;
    Vector allFiles = new Vector(); 

    // First get the namespaceDir if needed
    if (namespace == null || namespace.trim().length() < 1)
      namespace = "DEFAULT";
    else if(!checkValidNamespace(namespace))
      throw new ServiceRegistrationException(J2MEUtil.messages.getString("invalid.namespace.characters"), 
                                             -13);
    try {
      int dotIndex = className.lastIndexOf('.');
      String serviceName;

      if (dotIndex < 0)
        serviceName = className;
      else
        serviceName = className.substring(dotIndex + 1);

      String nsClassDir;
      if (namespace.equals("DEFAULT")) {
        nsClassDir = classDir;
        nsClassDirFile = createDir(nsClassDir);
        if (nsClassDirFile == null) {
          throw new ServiceRegistrationException(J2MEUtil.messages.getString("directory.not.found.colon")
                                                 .concat(" ").concat(nsClassDir), 
                                                 -12);
        }
      } else {
        nsClassDirFile = createNamespaceDir(classDir, namespace);
        if (nsClassDirFile == null) {
          String errorMsg= J2MEUtil.messages.getString("namespace.dir.create.failed.colon").concat(" ").concat(namespace)
            .concat(" ").concat(J2MEUtil.messages.getString("parent.directory.colon")).concat(" ").concat(classDir);
          throw new ServiceRegistrationException(errorMsg, -12);
        }
        nsClassDir = nsClassDirFile.getAbsolutePath();
      }

      // A name without a .zip or .jar ending gets ".jar", so "calc" becomes "calc.jar". "calc.zip"
      // is kept as is.
      if (!jarName.endsWith(".zip") && !jarName.endsWith(".jar"))
        jarName = jarName.concat(".jar");
      String jarFileName = nsClassDir.concat(J2MEUtil.FILE_SEPARATOR).concat(jarName);
      // Canonical paths resolve ".." and separators inside the jar name, so a name such as
      // "../other.jar" lands outside nsClassDir and is rejected before any file is opened.
      if (!isInsideDir(new File(nsClassDir), new File(jarFileName)))
        throw new ServiceRegistrationException("Invalid jar name: ".concat(jarName), -12);

      // Read in the file and write it out to the RegisteredClasses directory
      int bufSize = 512;
      // The false flag overwrites any jar of the same name. jarFile stays owned by the caller: it
      // is read to the end here but not closed.
      bos = new BufferedOutputStream(new FileOutputStream(jarFileName, false), bufSize);
      byte[] byteBuf = new byte[bufSize];
      int bytesRead = 0;

      while ((bytesRead = jarFile.read(byteBuf)) != -1)
        bos.write(byteBuf, 0, bytesRead);

      // The jar is closed before the repository entry is written, so the class loader in
      // writeRepository sees the complete file. Setting bos to null keeps the finally block from
      // closing it twice.
      bos.flush();
      bos.close();
      bos = null;

      allFiles.add(jarName);

      String jarFileUrl = jarFileName.replace('\\', '/');
      jarFileUrl = "file:" + jarFileUrl;

      // Write out entry to the repository
      writeRepository(serviceName, jarFileUrl, className, CLASS, namespace);
      ModeSupport ms = J2MEUtil.getModeSupportObject();
      ms.notifyProxy(RELOAD_EVENT, serviceName, namespace);
      RegisteredService regServ = ms.createRegisteredService(serviceName, namespace);
    
      ms.cleanupClassRegistration(nsClassDirFile, allFiles);

      return regServ;
     
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "registerClass", e);
      // A null extension deletes the names exactly as recorded; jar names already carry their
      // extension.
      deleteFiles(nsClassDirFile, allFiles, null);
      
      // See if this was a service registration exception that we
      // tunnelled. If so, throw it as is and preserve it's code
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    } finally {
      if (bos != null)
        try { bos.close(); } catch (Exception e) {}
    }
  }

  /*
   * Determine if the file lies within the passed in directory.
   */
  private boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    // The trailing separator stops a sibling with a common prefix from matching. Without it,
    // "/home/webservice/classes2/a.jar" would count as inside "/home/webservice/classes".
    if (!base.endsWith(File.separator))
      base = base.concat(File.separator);
    return file.getCanonicalPath().startsWith(base);
  }

  /*
   * Used internally to create a directory to be used for storing generated files.
   */
  File createNamespaceDir(String dir, String namespace) {
    if (dir == null || namespace == null)
      return null;

    if (!dir.endsWith("/") || !dir.endsWith("\\"))
      dir = dir.concat(J2MEUtil.FILE_SEPARATOR);

    return createDir(dir+namespace);
  }
    
  /*
   * Used internally to create a directory to be used for storing generated files.
   */
  synchronized File createDir(String dir) {

    if (dir == null)
      return null;

    try {
      File dirFile = new File (dir);
      
      // An existing plain file at the path counts as failure, because files cannot be stored under
      // it.
      if (dirFile.exists() && dirFile.isDirectory())
        return dirFile;
      else if(dirFile.exists() && !dirFile.isDirectory())
        return null;
      else {

        // Missing parent directories (such as <home>/webservice) are created too.
        boolean madeDir = dirFile.mkdirs();

        if (madeDir)
            return dirFile; // the dir was created
        else
            return null;
      }
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "createDir", e);
      e.printStackTrace(System.err);
       // We could not create the dir
      return null;
    }
  }
  
  /*
   * Used internally to write an entry into the Service
   * repositories as well as the API repository.
   */
  private void writeRepository(String serviceName, String classpath,
                               String className, String registeredWith, 
                               String namespace)
    throws ServiceRegistrationException {

    StringBuffer repository = new StringBuffer();
    URLClassLoader classloader = null;
    
    try {
      ModeSupport modeSupport = J2MEUtil.getModeSupportObject();
      // Names starting with NO_SERVICE skip loading and reflection. An empty repository buffer is
      // then passed to ModeSupport.
      if(!serviceName.startsWith(NO_SERVICE)){
        URL[] classUrlArr = ServiceRepository.getClassUrls(classpath);
        classloader = new URLClassLoader(classUrlArr);
        Class client = classloader.loadClass(className);
        Method[] publicMethods = client.getMethods();
        Vector methods = new Vector();
        for (int i = 0; i < publicMethods.length; i++) {
            Method method = publicMethods[i];
          // Inherited methods, such as those of Object, and the SOAP plumbing names are left out.
          // Only public methods declared by the class itself are considered.
          if (method.getDeclaringClass() == client
                  && !isSoapMethod(method.getName()))
            methods.add(method);
        }
        
        repository.append("<service ");
        repository.append("name=\"");
        repository.append(serviceName);
        repository.append("\" ");
        repository.append("classpath=\"");
        repository.append(classpath);
        repository.append("\" ");
        repository.append("class=\"");
        repository.append(className);
        repository.append("\" ");
        repository.append("registered=\"");
        repository.append(registeredWith);
        repository.append("\" >\n");
      
        // Methods using unsupported types are skipped. We also keep track of how
        // many methods were registered; if none were, a
        // ServiceRegistrationException is thrown.
        short numMethodsRegistered = 0;
        for ( int i = 0; i < methods.size(); i++ ) {
          boolean methodOK = true;
          StringBuffer methodBuffer = new StringBuffer();
          Method method = (Method)methods.elementAt(i);
          String methodName = method.getName();
          methodBuffer.append(" <operation name=\"");
          methodBuffer.append(methodName);
          methodBuffer.append("\" >\n");
          // The first unsupported parameter type drops the whole method and stops checking its
          // remaining parameters. The warning counts parameters from 1.
          for ( int j = 0; j < method.getParameterTypes().length; j++ ) {
            Class param = method.getParameterTypes()[j];
            String type = param.getName();
            if (isTypeSupported(type) ) {
              type = (String)supportTypes.get(type);
              methodBuffer.append("  <input name=\"param");
              methodBuffer.append(j);
              methodBuffer.append("\" type=\"");
              methodBuffer.append(type);
              methodBuffer.append("\" />\n");
            } else {
              methodOK = false;
              String errorStr = J2MEUtil.messages.getString("warning.uc.colon").concat(" ")
                                                 .concat(J2MEUtil.messages.getString("type.not.supported.colon"))
                                                 .concat(" ").concat(type)
                                                 .concat(" ").concat(J2MEUtil.messages.getString("parameter.num.colon"))
                                                 .concat(" ").concat(Integer.toString(j+1))
                                                 .concat(" ").concat(J2MEUtil.messages.getString("method.not.registered.colon"))
                                                 .concat(" ").concat(method.getName());
              J2MEProxyServerLog.getInstance().LogError("RegistrationManager", "writeRepository", errorStr);
              System.err.println("[J2MEProxyServer] "+errorStr);
              break;
            }
          }
          if( methodOK == true ) {
            Class result = method.getReturnType();
            String type = result.getName();
            // double and float results, primitive or boxed, are described as String. Parameters of
            // these types are never accepted, because they are not in supportTypes.
            if (type.equals("double") || type.equals("float") ||
                type.equals("java.lang.Double") || type.equals("java.lang.Float") ) {
                type = "String";
            } else if( !isTypeSupported(type) ) {
              String errorStr = J2MEUtil.messages.getString("warning.uc.colon").concat(" ")
                                                 .concat(J2MEUtil.messages.getString("type.return.not.supported.colon"))
                                                 .concat(" ").concat(type)
                                                 .concat(" ").concat(J2MEUtil.messages.getString("method.not.registered.colon"))
                                                 .concat(" ").concat(method.getName());
              J2MEProxyServerLog.getInstance().LogError("RegistrationManager", "writeRepository", errorStr);
              System.err.println("[J2MEProxyServer] "+errorStr);
              // continue skips appending methodBuffer, so the partly built operation is discarded.
              continue;
            } else {
              type = (String)supportTypes.get(type);
            }
            methodBuffer.append("  <output name=\"result\" type=\"");
            methodBuffer.append(type);
            methodBuffer.append("\" />\n");
            methodBuffer.append("</operation>\n");
            repository.append(methodBuffer.toString());
            numMethodsRegistered += 1;
          }
        }
      
        repository.append("</service>\n");
      
        // The check runs after the closing tag is appended, but the exception is thrown before
        // ModeSupport writes anything. A class with no usable method leaves no entry.
        if( numMethodsRegistered == 0 ) {
          StringBuffer errorMsg = new StringBuffer();
          errorMsg.append(J2MEUtil.messages.getString("method.none.registered")); 
          errorMsg.append(" ");
          errorMsg.append(J2MEUtil.messages.getString("service.colon")); 
          errorMsg.append(" ");
          errorMsg.append(serviceName);
          errorMsg.append(" ");
          errorMsg.append(J2MEUtil.messages.getString("namespace.colon")); 
          errorMsg.append(" ");
          errorMsg.append(namespace);
          throw new ServiceRegistrationException(errorMsg.toString());
      }
      }
     
      // Write out the repository information
      modeSupport.writeRepository(repository, serviceName, classpath, 
                                  className, registeredWith, namespace);
    } catch (ServiceRegistrationException ex) {
        J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "writeRepository", ex);
        ex.printStackTrace(System.err);
        ex.fillInStackTrace();
        throw ex;
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "writeRepository", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    } finally {
      if (classloader != null)
        try { classloader.close(); } catch (Exception e) {}
    }
  }

  /*
   * Determine if the passed in type is supported for registration.
   */
  private boolean isTypeSupported(String type) {
    if ( supportTypes.get(type) == null )
      return false;
    else
      return true;
  }

  /*
   * Determine if the passed in method name is a soap specific method.
   */
  private boolean isSoapMethod(String methodName) {
    if ( commonSoapMethods.get(methodName) == null )
      return false;
    else
      return true;
  }

  /**
   * Accessor method for retrieving the RegistrationManager instance.
   * 
   * @return The RegistrationManager
   * @throws ServiceRegistrationException
   */
  public static RegistrationManager getInstance()
    throws ServiceRegistrationException {
    
    if (instance == null) {
      // The lock is the Class object of this class, looked up by name, so every caller
      // synchronizes on one shared monitor. The outer null check skips locking once the instance
      // exists. The inner check makes sure two threads that both saw null construct only one
      // instance.
      synchronized (registrationManagerClass == null ? (registrationManagerClass = classForName("oracle.wireless.me.server.RegistrationManager")) : registrationManagerClass) {
        if (instance == null) {
          instance = new RegistrationManager();
        }
      }
    }
    
    return instance;
  }

  /**
   * Accessor method for retrieving the RegistrationManager instance. You must
   * supply the home directory for the J2ME Proxy Server.
   * 
   * @return The RegistrationManager
   * @throws ServiceRegistrationException
   */
  public static RegistrationManager getInstance(String j2meServerHome)
    throws ServiceRegistrationException {
        // The home directory is only read when the instance is first built. Once the instance
        // exists, a later call with another home changes J2MEUtil's setting but not this
        // instance's wsdl, classes and stage directories.
        J2MEUtil.setJ2MEServerHome(j2meServerHome);
        return getInstance();
  }

  /**
   * Determine if any of the passed in services from the URL to the WSDL
   * specification file have already been registered.
   * 
   * @param wsdlUrl
   *          URL to the WSDL specification.
   * @return true if a service defined in the WSDL is already registered.
   * @throws ServiceRegistrationException
   */
  public boolean hasRegisteredServices(URL wsdlUrl)
    throws ServiceRegistrationException {
    return hasRegisteredServices(wsdlUrl, null);
  }

  /**
   * Determine if any of the passed in services from the URL to the WSDL
   * specification file have already been registered.
   * 
   * @param wsdlUrl
   *          URL to the WSDL specification.
   * @param namespace
   *          namespace under which to register the service.
   * @return true if a service defined in the WSDL is already registered.
   * @throws ServiceRegistrationException
   */
  public boolean hasRegisteredServices(URL wsdlUrl, String namespace)
    throws ServiceRegistrationException {
    try {
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlUrl);
      return hasRegisteredServices(wsdlDoc, namespace);
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "hasRegisteredServices", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    } 
  }

  /**
   * Determine if any of the passed in services from the Reader to the WSDL
   * specification file have already been registered.
   * 
   * @param wsdlDocReader
   *          Reader object for the WSDL specification.
   * @return true if a service defined in the WSDL is already registered.
   * @throws ServiceRegistrationException
   */
  public boolean hasRegisteredServices(Reader wsdlDocReader)
    throws ServiceRegistrationException {
    return hasRegisteredServices(wsdlDocReader, null);
  }

  /**
   * Determine if any of the passed in services from the Reader to the WSDL
   * specification file have already been registered.
   * 
   * @param wsdlDocReader
   *          Reader object for the WSDL specification.
   * @param namespace
   *          namespace under which to register the service.
   * @return true if a service defined in the WSDL is already registered.
   * @throws ServiceRegistrationException
   */
  public boolean hasRegisteredServices(Reader wsdlDocReader, String namespace)
    throws ServiceRegistrationException {
    try {
        
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlDocReader);
      return hasRegisteredServices(wsdlDoc, namespace);
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "hasRegisteredServices", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    } 
  }

  private boolean hasRegisteredServices(WSDLDocument wsdlDoc, String namespace)
    throws ServiceRegistrationException {
    try {
      // Names are converted here so they compare equal to service names stored at registration,
      // which were converted too.
      String[] serviceNames = getServiceNames(wsdlDoc, true);

      // With no services in the document, the registry is not consulted.
      if (serviceNames.length == 0)
        return false;

      if (namespace == null || namespace.trim().length() < 1)
        namespace = "DEFAULT";

      String serviceName = null;
      RegisteredService[] regServs = 
        ServiceManagerStandalone.getStandaloneInstance()
          .getRegisteredServices(namespace);

      // binarySearch needs a sorted array, so the names are sorted in place first.
      Arrays.sort(serviceNames);

      int foundIndex = -1;
      boolean found = false;
      // The first registered service found in the document ends the search.
      for (int i = 0; i < regServs.length; i++) {
        serviceName = regServs[i].getServiceName();
        foundIndex = Arrays.binarySearch(serviceNames, serviceName);
        if (foundIndex >= 0) {
          found = true;
          break;
        }
      }
      return found;
    } catch (ServiceRegistrationException ex) {
        J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "hasRegisteredServices", ex);
        ex.printStackTrace(System.err);
        ex.fillInStackTrace();
        throw ex;
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "hasRegisteredServices", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }


  /*
   * Make sure the file will generate a proper Java class.
   */
  private boolean checkValidJavaName(String nameToCheck){

    char[] fileChars = nameToCheck.toCharArray();
    boolean validName = true;

    // The first character must be able to start an identifier and the rest must be identifier
    // parts. Dots fail, so "foo.Bar" is invalid. The name must not be empty: the first character
    // is read without a length check.
    if(Character.isJavaIdentifierStart(fileChars[0])){
      for(int charIndx = 1; charIndx < fileChars.length; charIndx++){
        if(!Character.isJavaIdentifierPart(fileChars[charIndx])){
          validName = false;
          break;
        } 
      }
    } else {
      validName = false;
    }
    return validName;
  }

  /*
   * Make sure the namespace contains only letters, digits and underscores.
   */
  private boolean checkValidNamespace(String nameToCheck){

    char[] fileChars = nameToCheck.toCharArray();
    boolean validName = true;

    for(int charIndx = 0; charIndx < fileChars.length; charIndx++){
      // Letters and digits include non-ASCII ones, as Character.isLetterOrDigit accepts them.
      // Underscore is the only other character allowed. Blank namespaces are replaced with
      // "DEFAULT" before this check.
      if(!Character.isLetterOrDigit(fileChars[charIndx]) && fileChars[charIndx] != '_'){
        validName = false;
        break;
      } 
    }

    return validName;
  }

  /**
   * Used to get a list of the service names from a WSDL spec. You call this
   * method before actually registering a WSDL spec.
   * 
   * @param wsdlUrl
   *          URL for the incoming WSDL spec.
   * @return Array of Strings which contain the service names.
   * @throws ServiceRegistrationException
   */
  public String[] getServiceNames(URL wsdlUrl)
    throws ServiceRegistrationException {
    try {
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlUrl);
      return getServiceNames(wsdlDoc, true);
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "getServiceNames", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    } 
  }

  /**
   * Used to get a list of the service names from a WSDL spec Reader. You call
   * this method before actually registering a WSDL spec.
   * 
   * @param wsdlDocReader
   *          Reader for the incoming WSDL spec.
   * @return Array of Strings which contain the service names.
   * @throws ServiceRegistrationException
   */
  public String[] getServiceNames(Reader wsdlDocReader)
    throws ServiceRegistrationException {
    try {
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlDocReader);
      return getServiceNames(wsdlDoc, true);
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "getServiceNames", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    } 
  }

  /**
   * Used to get a list of the service names from a WSDLDocument. You call this
   * method before actually registering a WSDL spec.
   * 
   * @param wsdlDoc
   *          WSDLDocument for the incoming WSDL spec.
   * @return Array of Strings which contain the service names.
   * @throws ServiceRegistrationException
   */
  private synchronized String[] getServiceNames(WSDLDocument wsdlDoc,
                                                boolean convert)
    throws ServiceRegistrationException {

    try {
      Vector serviceNames = new Vector();
      String serviceName;
      Iterator keysIter;
      Map servicesMap = wsdlDoc.getDefinitions().getServices();
      keysIter = servicesMap.keySet().iterator();
      while (keysIter.hasNext()) {
        serviceName = (String)keysIter.next();
        if (convert)
          serviceNames.addElement(convertName(serviceName));
        else
          serviceNames.addElement(serviceName);
      }

      // The vector is never null. A document without services yields an empty array.
      if (serviceNames == null || serviceNames.size() == 0)
        return new String[] {};

      String[] retArr = new String[serviceNames.size()];
      serviceNames.copyInto(retArr);

      return retArr;
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "getServiceNames", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException) {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      } else {
        ServiceRegistrationException se = 
          new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    } 
  }

  /**
   * Used to delete a list of files from a directory. 
   */
  synchronized void deleteFiles(File directory, Vector fileNames, String extension){

    // A null directory means the failure came before the directory existed, so there is nothing to
    // delete.
    if(directory == null || fileNames == null)
      return;

    for(int i = 0; i < fileNames.size(); i++){
      try {
        String fileName = directory.getAbsolutePath().concat(J2MEUtil.FILE_SEPARATOR).
                                      concat((String)fileNames.elementAt(i)).
                                      concat(extension != null ? extension : "");
        File file = new File(fileName);
        if(file.exists()){
          boolean deleted = file.delete();
          if(!deleted){
            J2MEProxyServerLog.getInstance().LogError("RegistrationManager", "deleteFiles", 
                                                      J2MEUtil.messages.getString("file.delete.failed.colon")
                                                      .concat(" ").concat(fileName));
          }
        }
      } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException("RegistrationManager", "deleteFiles", e);
      }
    }
  }

  /**
   * Main method for handling tests of the RegistrationManager.
   */
  public static void main(String argv[]){

    // Usage coding and output
    StringBuffer usage = new StringBuffer(J2MEUtil.messages.getString("j2me.registration.manager")).append(" \n");    
    usage.append(J2MEUtil.messages.getString("usage.colon"))
      .append(" java oracle.wireless.me.server.RegistrationManager ");
    usage.append("-mode [class|wsdl] ");
    usage.append(" [-libUrl <").append(J2MEUtil.messages.getString("library.url"))
      .append(">] ");
    usage.append(" [-namespace <").append(J2MEUtil.messages.getString("namespace.lc"))
      .append(">] ");
    usage.append(" <").append(J2MEUtil.messages.getString("class.name"))
      .append(">|<").append(J2MEUtil.messages.getString("url.to.wsdl")).append("> \n");
    usage.append("   <").append(J2MEUtil.messages.getString("class.name")).append("> ")
         .append(J2MEUtil.messages.getString("name.service.class.lc")).append(" \n");
    usage.append("   <").append(J2MEUtil.messages.getString("url.to.wsdl")).append("> ")
         .append(J2MEUtil.messages.getString("url.to.register.lc")).append(" \n");
    usage.append("   -mode ")
         .append(J2MEUtil.messages.getString("registration.mode.options.lc.colon"))
         .append(" class | wsdl \n");
    usage.append("   ")
         .append(J2MEUtil.messages.getString("options.colon")).append(" \n");
    usage.append("     -libUrl ")
      .append(J2MEUtil.messages.getString("url.to.class"))
      .append(" ")
      .append(J2MEUtil.messages.getString("class.registration.required"))
      .append("\n");
    usage.append("     -namespace ")
      .append(J2MEUtil.messages.getString("namespace.option.lc"))
      .append("\n");

    // Options come in name/value pairs and the object name is always the last argument. The loop
    // stops before the last two entries, so the final argument is never read as an option. Every
    // option, including testreader and testinputstream, consumes a value, for example "-testreader
    // x".
    if(argv.length < 3){
      System.out.println(usage.toString()); 
      System.exit(-1); 
    }

    String objectName = null;
    String mode       = null;
    String libUrl     = null;
    String namespace  = null;
    boolean testReader = false;
    boolean testInputStream = false; 
    
    for(int ii = 0; ii < argv.length-2; ii+=2){

      String cmd = argv[ii];
      String arg = argv[ii+1];
      // The leading dash is optional.
      if (cmd.charAt(0) == '-') {
        cmd = cmd.substring(1, cmd.length());
      }

      if (cmd.equals("mode")) { 
        mode = arg;
      } else if(cmd.equals("libUrl")){
        libUrl = arg;
      } else if(cmd.equals("namespace")) {
        namespace = arg;
      } else if(cmd.equals("testreader")) {
        testReader = true;
      } else if(cmd.equals("testinputstream")) {
        testInputStream = true;
      } else {
        System.out.println(usage.toString()); 
        System.exit(-1);
      } 
    }

    objectName = argv[argv.length-1];

    if (mode == null) {
      System.out.println(usage.toString()); 
      System.exit(-1);
    } else if (mode.equals("class")) {
      if(libUrl == null) {
          System.out.println(usage.toString()); 
          System.exit(-1);
      }
    } else if (!(mode.equals("class") || mode.equals("wsdl"))){
      System.out.println(usage.toString()); 
      System.exit(-1);
    }
    
    try {
      RegisteredService[] regServices = new RegisteredService[0];
      System.out.print(J2MEUtil.messages.getString("registering.obj.type.colon").concat(" ").concat(mode)
                       .concat(" "));
      System.out.println(J2MEUtil.messages.getString("object.name.colon").concat(" ").concat(objectName));
      if (mode.equals("class")) {
        regServices = new RegisteredService[1];       
        if(testInputStream) {

          URL jarURL = new URL(libUrl);
          InputStream is = null;
          try {
            is = jarURL.openStream();
            // The jar name is the last path segment of the URL. For example,
            // "file:/tmp/lib/calc.jar" gives "calc.jar".
            String goodLibUrl = libUrl.replace('\\', '/');
            int lastSlashIdx = goodLibUrl.lastIndexOf("/");
            String jarName = goodLibUrl.substring(lastSlashIdx+1);
            regServices[0] = RegistrationManager.getInstance()
              .registerClass(is, jarName, objectName, namespace);   
          } finally {
            if (is != null)
              try { is.close(); } catch (Exception e) {}
          }
        } else
          regServices[0] = RegistrationManager.getInstance()
            .registerClass(libUrl, objectName, namespace);
      } else if (mode.equals("wsdl")) {
        
        if(testReader) {
          
          URL wsdlURL = new URL(objectName);
          InputStreamReader isr = null;
          try {
            isr = new InputStreamReader(wsdlURL.openStream());
            regServices = RegistrationManager.getInstance()
              .registerWSDL(isr, namespace);
          } finally {
            if (isr != null)
              try { isr.close(); } catch (Exception e) {}
          }
        } else {     
          regServices = RegistrationManager.getInstance()
            .registerWSDL(new URL(objectName), namespace);
        }
      }

      // Print out service names for convenience
      System.out.println(J2MEUtil.messages.getString("registering.finished.colon"));
      for ( int i = 0; i < regServices.length; i++ ) {
        System.out.println(regServices[i].getServiceName());
        System.out.println(J2MEUtil.messages.getString("gen.stub.instruct.colon"));
        // For services outside "DEFAULT", the stub command takes "namespace.service".
        if (regServices[i].getNamespace().equals("DEFAULT")) {
          System.out.println(J2MEUtil.messages.getString("for.unix.colon")+"  j2mesdkmgr.sh -generatestub "+regServices[i].getServiceName());
          System.out.println(J2MEUtil.messages.getString("for.windows.colon")+"  j2mesdkmgr.bat -generatestub "+regServices[i].getServiceName());
        } else {
          System.out.println(J2MEUtil.messages.getString("for.unix.colon")+"  j2mesdkmgr.sh -generatestub "+regServices[i].getNamespace()+"."+regServices[i].getServiceName());
          System.out.println(J2MEUtil.messages.getString("for.windows.colon")+"  j2mesdkmgr.bat -generatestub "+regServices[i].getNamespace()+"."+regServices[i].getServiceName());
        }
      } 

      System.exit(0);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }
  }

   /** 
    *  Lock object for the lazy creation of the instance; the class is looked up by name.
    */

   static Class registrationManagerClass;
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can sit
     * inside the synchronized expression in getInstance without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
}
