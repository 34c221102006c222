/*
 * Gives a handle on one registered service, identified by namespace and name, and answers
 * questions about its operations, parameter types, implementing class and classpath by looking
 * them up in the Repository singleton on every call. Each lookup first asks the Repository whether
 * the service is still present and throws ServiceManagerException with SERVICE_UNREGISTERED if it
 * is not, so a handle that outlives its registration fails instead of answering. Stub generation
 * hands the namespace and name to a new J2MEClientStubGenerator and skips that presence check.
 */
package oracle.wireless.me.server;

import java.util.Vector;

/**
 * Class representing a service on the J2ME Proxy Server
 */
public class RegisteredService
{
  protected String serviceName = null;
  protected String namespace = null;

  /**
   * A null, empty or blank namespace is stored as "DEFAULT", so a service built with namespace "
   * " is later looked up under "DEFAULT"; the service name is stored exactly as given, even when
   * null.
   */
  RegisteredService(String servName, String namespace)
  {
    if ((namespace == null) || (namespace.trim().length() < 1))
      namespace = "DEFAULT";
    this.serviceName = servName;
    this.namespace = namespace;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public Vector getInputTypes(String operationName)
    throws ServiceManagerException
  {
    // The Repository getters log and return null rather than throwing when a key is missing, so
    // this check is what turns an absent service into an exception for the caller.
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.getInputTypes(namespace, serviceName, operationName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  public String getOutputType(String operationName)
    throws ServiceManagerException
  {
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.getOutputType(namespace, serviceName, operationName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  public String getClassName()
    throws ServiceManagerException
  {
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.getClassName(namespace, serviceName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  public String getClassPath()
    throws ServiceManagerException
  {
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.getClassPath(namespace, serviceName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  /**
   * An unknown operation on a known service gives false; only an unknown service throws.
   */
  public boolean operationValid(String operationName)
    throws ServiceManagerException
  {
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.operationValid(namespace, serviceName, operationName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  /**
   * The Repository leaves out the three bookkeeping keys it stores beside the operations, so only
   * operation names come back.
   */
  public Vector getOperationNames()
    throws ServiceManagerException
  {
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.getOperationNames(namespace, serviceName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  public String getRegisteredWith()
     throws ServiceManagerException
  {
    Repository rep = Repository.getInstance();
    if (rep.serviceValid(namespace, serviceName))
      return rep.getRegisteredWith(namespace, serviceName);
    else
      throw new ServiceManagerException(J2MEUtil.messages.getString("service.no.longer.registered"),
                                        ServiceManagerException.SERVICE_UNREGISTERED);
  }

  /**
   * Writes the stub into the given directory; unlike the lookups above, it does not first ask the
   * Repository whether the service is still registered.
   */
  public void generateStub(String directory)
    throws ServiceManagerException
  {
    J2MEClientStubGenerator stubGenerator = new J2MEClientStubGenerator();
    stubGenerator.generateStubDir(namespace, serviceName, directory);
  }

  /**
   * Same as generateStub(String), but passes stubName on to the generator as the stub's name.
   */
  public void generateNamedStub(String directory, String stubName)
    throws ServiceManagerException
  {
    J2MEClientStubGenerator stubGenerator = new J2MEClientStubGenerator();
    stubGenerator.generateStubDir(namespace, serviceName, directory, stubName);
  }

  /**
   * Returns the String the generator produces for this service instead of writing to a directory.
   */
  public String generateStub()
    throws ServiceManagerException
  {
    J2MEClientStubGenerator stubGenerator = new J2MEClientStubGenerator();
    return stubGenerator.generateStub(namespace, serviceName);
  }

  public String generateNamedStub(String stubName)
    throws ServiceManagerException
  {
    J2MEClientStubGenerator stubGenerator = new J2MEClientStubGenerator();
    return stubGenerator.generateStub(namespace, serviceName, stubName);
  }

  /**
   * Built from the service name alone, with no namespace and ignoring any stubName, e.g. service
   * "Weather" gives "WeatherJ2MEStub"; a null service name gives "nullJ2MEStub".
   */
  public String getGeneratedStubClassName()
  {
    return serviceName+"J2MEStub";
  }
}
