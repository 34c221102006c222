/*
 * Builds Java source text for a client stub class from a service's repository metadata. The
 * constructor reads the proxy URL and repository once. generateStub then asks the repository for
 * the service's operations and their input and output types, and appends to one StringBuffer in a
 * fixed order: imports, class header with fields, constructor, one method per operation, and the
 * closing brace. generateStubDir writes that text to a .java file named after the class. Every
 * failure reaches callers as a ServiceManagerException.
 */
package oracle.wireless.me.server;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class J2MEClientStubGenerator
{
  private String          _proxyUrl = null;
  private Repository      repository = null;
  /**
   * Maps int, boolean and their array forms to wrapper type names, because generated parameters
   * and return values use object types and the return-statement choice in addOperation matches on
   * those wrapper names.
   */
  private Hashtable       primitiveMap = null;

  public static final String  STUB_SUFFIX = "J2MEStub";

  /**
   * Fails when no proxy URL is configured, and wraps any other exception so callers only ever see
   * ServiceManagerException.
   */
  J2MEClientStubGenerator() throws ServiceManagerException
  {
    try 
    {    		
      // Read once per instance and written as a literal into every stub this generator produces.
      _proxyUrl = J2MEUtil.getModeSupportObject().getProxyURL();
      if (_proxyUrl == null)
        throw new ServiceManagerException(J2MEUtil.messages.getString("proxy.url.undefined"));
            
      repository = Repository.getInstance();
      primitiveMap = new Hashtable();
      primitiveMap.put("int", "Integer");
      primitiveMap.put("int[]", "Integer[]");
      primitiveMap.put("boolean", "Boolean");
      primitiveMap.put("boolean[]", "Boolean[]");
    } 
    catch (Exception e) 
    {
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
  }
  
  String generateStub(String namespace, String serviceName) throws ServiceManagerException
  {
    return generateStub(namespace, serviceName, null);
  }

  /**
   * The class-name lookup only checks that the service exists; null aborts with code -3. A null or
   * blank stubName such as "  " falls back to serviceName plus STUB_SUFFIX, so "Weather" becomes
   * "WeatherJ2MEStub".
   */
  String generateStub(String namespace, String serviceName, String stubName)
     throws ServiceManagerException
  {
    String verify = repository.getClassName(namespace, serviceName);
    if(verify == null)
    {
      String error1 = J2MEUtil.messages.getString("error.colon");
      String error2 = J2MEUtil.messages.getString("service.not.found");
      String error3 = J2MEUtil.messages.getString("service.colon");
      String error4 = J2MEUtil.messages.getString("namespace.colon");
      String errorMsg = error1.concat( " ").concat(error2).concat( " ").concat(error3).concat( " ").concat(serviceName).concat( " ").concat(error4).concat( " ").concat(namespace);
      throw new ServiceManagerException(errorMsg, -3);                
    }

   String className;
   if(stubName != null && stubName.trim().length() != 0)
      className = stubName;
    else
      className = (new StringBuffer()).append(serviceName).append(STUB_SUFFIX).toString();

    StringBuffer stub = new StringBuffer();

    addImportList(stub);

    addClassDef(stub, serviceName, className);

    addConstructor(stub, namespace, serviceName, className);

    // Operations are emitted in the order the repository returns them. If any operation has an
    // unsupported return type, addOperation throws and no source is returned at all.
    Vector operations = repository.getOperationNames(namespace, serviceName);  

    for (int i=0; i<operations.size(); i++)
    {
      addOperation(stub, namespace, serviceName, (String)operations.elementAt(i));
    }

    addCommonMethods(stub);

    // Closes the class body opened in addClassDef; every method must be appended before this.
    stub.append("} \n");

    return stub.toString();
  }

  void generateStubDir(String namespace, String serviceName,
                             String outputDir)
        throws ServiceManagerException
  {
    generateStubDir(namespace, serviceName, outputDir, null);
  }

  /**
   * Resolves the class name here as well, because the file name must match the public class name
   * inside the generated source. The resolved name is passed on so both agree.
   */
  void generateStubDir(String namespace, String serviceName,
                             String outputDir, String stubName)
        throws ServiceManagerException
  {
    try
    {
      String className;
      if(stubName != null && stubName.trim().length() != 0)
        className = stubName;
      else
        className = (new StringBuffer()).append(serviceName).append(STUB_SUFFIX).toString();
      String stub  = generateStub(namespace, serviceName, className);

      PrintWriter writer = null;
      try
      {
        String repoFile = (new StringBuffer()).append(outputDir).append(J2MEUtil.FILE_SEPARATOR).append(className).append(".java").toString(); 
        // Append is false, so an existing stub file of the same name is overwritten.
        writer = new PrintWriter(new BufferedWriter(new FileWriter(repoFile, false)));
        writer.write(stub);
        writer.flush();
        // PrintWriter does not throw on write failures, so checkError is the only signal; it is
        // turned into an IOException and then wrapped by the outer catch.
        if (writer.checkError())
          throw new IOException("Error writing stub file " + repoFile);
      } 
      finally
      {
        if (writer != null)
        {
          // Errors on close are ignored so they cannot replace an exception already in flight.
          try{writer.close();} catch (Exception e) {} 
        }
      }
    } 
    catch (Exception e)
    {
      // Logs every failure, including ServiceManagerExceptions from generateStub, before
      // rethrowing.
      J2MEProxyServerLog.getInstance().LogException("J2MEClientStubGenerator","generateStubDir",e);
      if (e instanceof ServiceManagerException)
      {
        e.fillInStackTrace();
        throw (ServiceManagerException)e;
      } 
      else 
      {
        ServiceManagerException se =  new ServiceManagerException(e);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  private void addImportList(StringBuffer stub)
  {
    stub.append("import java.util.*;\n");
    stub.append("import oracle.wireless.me.core.*;\n \n");
  }

  private void addClassDef(StringBuffer stub, String serviceName, String className)
  {
    stub.append("public class "); stub.append(className); stub.append(" \n");
    stub.append("{ \n");
    // The generated class holds the proxy URL inside quotes, with sessions enabled, a request size
    // of 512 and empty credentials as field defaults.
    stub.append("  private String _proxyUrl= \""); stub.append(_proxyUrl); stub.append("\" ; \n");
    stub.append("  private boolean enableSession = true; \n");
    stub.append("  private Integer maxRequestSize = new Integer(512); \n");
    stub.append("  private String userName = \"\"; \n");
    stub.append("  private String passWord = \"\"; \n");
    stub.append("  private Service service; \n \n");
  }

  private void addConstructor(StringBuffer stub, String namespace, String serviceName, String className)
  {
       stub.append("  public "); stub.append(className); stub.append("() \n");
       stub.append("  { \n");
       stub.append("    ServiceFactory serviceFactory = ServiceFactory.getInstance(); \n");
       stub.append("    service = serviceFactory.createService(_proxyUrl,\"");   
       stub.append(namespace); stub.append("\", \"");
       stub.append(serviceName); stub.append("\" ); \n");
       // In the generated class, field initialisers run before this constructor body, so these
       // defaults become the service properties.
       stub.append("    service.setProperty(Service.SESSION_MAINTAIN,new Boolean(enableSession));\n");
       stub.append("    service.setProperty(Service.MAX_REQUEST_SIZE,maxRequestSize);\n");
       stub.append("    service.setProperty(Service.USERNAME, userName);\n");
       stub.append("    service.setProperty(Service.PASSWORD, passWord);\n");
       stub.append("  } \n \n");
  }

  private void addCommonMethods(StringBuffer stub)
  {
  }

  /**
   * Emits one public method per operation, with timetokeep and refresh first and then p0..pn typed
   * through getType. For example, inputs int,int with output int give "public Integer add(int
   * timetokeep, boolean refresh ,Integer p0,Integer p1)". The arguments go into a Vector in that
   * order, and a nonzero return code becomes a ServiceException.
   */
  private void addOperation(StringBuffer stub, String namespace, String serviceName, String operation)
         throws ServiceManagerException
  {
    stub.append("  public ");
 
    String ret = getType(repository.getOutputType(namespace, serviceName,  operation));
    stub.append(ret);
    stub.append(" ");
    stub.append(operation);

    stub.append("(int timetokeep, boolean refresh ");
    Vector inputs  = repository.getInputTypes(namespace, serviceName, operation);
    for (int i=0; i<inputs.size(); i++)
    {
      String in = getType((String)inputs.elementAt(i));
      stub.append(",");
      stub.append(in); stub.append(" p"); stub.append(i);
    }
    stub.append(") throws ServiceException \n");
 
    stub.append("  { \n");

    stub.append("      Call call = service.createCall(\"");
    stub.append(operation); 
    stub.append("\",timetokeep);\n");
    stub.append("      Vector params = new Vector();\n");
    for (int i=0; i<inputs.size(); i++)
    {
      stub.append("      params.addElement(p");
      stub.append(i); stub.append(" );\n");
    }
    stub.append("      Response response = call.invoke(params, refresh);\n");
    stub.append("      if (response.getReturnCode() != 0) {\n");
    stub.append("        throw new ServiceException(response.getErrorMsg() + \n");
    stub.append("             \"  Remote error code: \" + response.getReturnCode(), \n");
    stub.append("             ServiceException.REMOTE_ERROR );\n");
    stub.append("      }\n" );

    // The return statement is chosen by exact match on the mapped return type. Any other type,
    // such as long, which primitiveMap does not map, throws after the method header has already
    // been appended, and this ends generation.
    if (ret.equals("String"))
    stub.append("      return response.getString();\n");
    else if (ret.equals("String[]"))
    stub.append("      return response.getStringArray();\n");
    else if (ret.equals("Integer"))
    stub.append("      return response.getInteger();\n");
    else if (ret.equals("Integer[]"))
    stub.append("      return response.getIntegerArray();\n");
    else if (ret.equals("Date"))
    stub.append("      return response.getDate();\n");
    else if (ret.equals("Date[]"))
    stub.append("      return response.getDateArray();\n");
    else if (ret.equals("Boolean"))
    stub.append("      return response.getBooleanObj();\n");
    else if (ret.equals("Boolean[]"))
    stub.append("      return response.getBooleanObjArray();\n");
    else if (ret.equals("Hashtable"))
    stub.append("      return response.getHashtable();\n");
    else if (ret.equals("Vector"))
    stub.append("      return response.getVector();\n");
    else if (ret.equals("void"))
    stub.append("      return ;\n");
    else 
    {
      throw new ServiceManagerException(J2MEUtil.messages.getString("stub.type.no.colon").concat( " ").concat(ret));
    }
    stub.append("  }\n \n");
  }

  /**
   * Returns the wrapper name for a mapped primitive and returns any other type name unchanged.
   */
  private String getType(String type)
  {
    String ret = (String)primitiveMap.get(type);
    if (ret == null)  return type;
    else return ret;
  }
}
