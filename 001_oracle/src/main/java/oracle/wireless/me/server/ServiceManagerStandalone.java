package oracle.wireless.me.server;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceManagerStandalone {

    private static ServiceManagerStandalone instance = null;
    static Class serviceManagerStandaloneClass;

    protected ServiceManagerStandalone() {
    }

    public static ServiceManagerStandalone getStandaloneInstance() {
        if (instance == null) {
            // The lock is this class's Class object, resolved once and cached in
            // serviceManagerStandaloneClass. The second null check inside the lock keeps two
            // racing first callers from each creating an instance.
            synchronized ((serviceManagerStandaloneClass == null) ? (serviceManagerStandaloneClass = classForName("oracle.wireless.me.server.ServiceManagerStandalone")) : serviceManagerStandaloneClass) {
                if (instance == null) {
                    instance = new ServiceManagerStandalone();
                }
            }
        }
        return instance;
    }

    /**
     * Gets an array of <code>RegisteredService</code>s registered only with default namespace.
     * @return An array of <code>RegisteredService</code>s registered with default namespace
     */
    public RegisteredService[] getRegisteredServices() {
        return getRegisteredServices("DEFAULT");
    }

    /**
     * Gets an array of <code>RegisteredService</code> instances of
     * services  for the specified namespace.
     * @param namespace Namespace against which to retrieve RegisteredService list.
     * @return An array of <code>RegisteredService</code> instances for the namespace
     */
    public RegisteredService[] getRegisteredServices(String namespace) {
        //get a list of RegisteredService instances for a service
        Vector serviceNames = Repository.getInstance().getServiceNames(namespace);
        Vector regServices = new Vector();
        RegisteredService[] regServArr = new RegisteredService[0];

        // A null name list from the repository gives an empty array, never null, so callers can
        // index and loop without a null check.
        if (serviceNames != null) {
            Enumeration servNames = serviceNames.elements();
            while (servNames.hasMoreElements()) {
                String servName = (String)servNames.nextElement();
                // A new RegisteredService is built for every name on every call, so two calls
                // never share wrapper objects.
                RegisteredService regServ = J2MEUtil.getModeSupportObject().createRegisteredService(servName, namespace);
                regServices.addElement(regServ);
            }
            regServArr = new RegisteredService[regServices.size()];
            regServices.copyInto(regServArr);
            return regServArr;
        } else {
            return regServArr;
        }
    }

    /**
     * Gets an array of <code>RegisteredService</code> instances of all registered services
     * regardless of the namespace.
     * @return an array of RegisteredService objects
     */
    public RegisteredService[] getAllRegisteredServices() {
        //iterate through all namespaces
        Vector regServicesVec = new Vector();

        String[] namespaces = getNamespaces();

        // Namespaces are visited in the order getNamespaces returns them, and each namespace's
        // services stay together in the result.
        for (int i=0; i < namespaces.length; i++) {
            RegisteredService[] regServicesArr = getRegisteredServices(namespaces[i]);
            regServicesVec.addAll(Arrays.asList(regServicesArr));
            //copy array into vector
        }

        RegisteredService[] allRegServArr = new RegisteredService[regServicesVec.size()];
        // When no namespace has services, copyInto is skipped and a zero-length array is returned.
        if (allRegServArr.length > 0) {
            regServicesVec.copyInto(allRegServArr);
        }
        return allRegServArr;
    }

    /**
     * Gets an array of available service names registered with the default namespace.
     * @return Array of available service names
     */
    public String[] getServiceNames() {
        return getServiceNames("DEFAULT");
    }

    /**
     * Gets an array of available service names registered with the given namespace.
     * @param namespace Namespace against which to retrieve services
     * @return Array of available service names
     */
    public String[] getServiceNames(String namespace) {
        Vector      names = Repository.getInstance().getServiceNames(namespace);
        String[]    ret = new String[0];

        if (names != null) {
            ret = new String[names.size()];
            names.copyInto(ret);
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * Gets an array of available namespaces in which  services are registered.
     * @return Array of available namespaces
     */
    public String[] getNamespaces() {
        Vector  names = Repository.getInstance().getNamespaces();
        String[] ret = new String[0];

        if (names != null) {
            ret = new String[names.size()];
            names.copyInto(ret);
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * Finds the registered service in the default namespace for the specified service.
     * @param serviceName Name of Service to lookup
     * @return <code>RegisteredService</code> object if found; otherwise, null.
     */
    public RegisteredService lookupRegisteredService(String serviceName) {
        return lookupRegisteredService("DEFAULT", serviceName);
    }

    /**
     * Finds the registered service for the specified namespace and service.
     * @param namespace Namespace of the Service to lookup
     * @param serviceName Name of Service to lookup
     * @return <code>RegisteredService</code> object if found; otherwise, null.
     */
    public RegisteredService lookupRegisteredService(String namespace, String serviceName) {
        // Only a name the repository reports as valid gets a RegisteredService, so a non-null
        // result always means the service was valid at lookup time.
        if (Repository.getInstance().serviceValid(namespace, serviceName)) {
            RegisteredService regServ = J2MEUtil.getModeSupportObject().createRegisteredService(serviceName, namespace);
            return regServ;
        } else {
            return null;
        }
    }

    /**
     * Verifies if a service exists in the default namespace.
     * @param serviceName Service name to verify
     * @return true if verification is successful or false is unsuccessful.
     */
    public boolean serviceValid(String serviceName) {
        return serviceValid("DEFAULT", serviceName);
    }

    /**
     * Verifies if a service exists the specified namespace.
     * @param namespace Namespace of Service
     * @param serviceName Service name to verify
     * @return true if verification is successful or false is unsuccessful.
     */
    public boolean serviceValid(String namespace, String serviceName) {
        return Repository.getInstance().serviceValid(namespace, serviceName);
    }

    /**
     * Removes a RegisteredService from the service manager.
     * @param regService regServ represents the RegisteredService to be removed
     * @throws ServiceManagerException if the specfied RegisteredService does not exist
     * or if it fails to delete the service from the repository
     */
   public boolean removeService(RegisteredService regService) throws ServiceManagerException {
       // The namespace, service name and registered-with value are all read from regService, so it
       // must not be null. The boolean comes straight from the mode support object.
       return J2MEUtil.getModeSupportObject().removeService(regService.getNamespace(),
               regService.getServiceName(),
               regService.getRegisteredWith());
   }

   public static void main(String[] argv) {

      ServiceManagerStandalone sm = ServiceManagerStandalone.getStandaloneInstance();
      String action;

      // With no arguments the default action is listservices.
      if (argv.length < 1) {
          action = "listservices";
          System.out.println(J2MEUtil.messages.getString("received.no.arg.using.colon") + " " + action);
      } else {
          action = argv[0];
          System.out.println(J2MEUtil.messages.getString("received.arg.colon") + " " + action);
      }

      try {
          // removeservice and testregservice are matched ignoring case. listservices and
          // generatestub must be given in lower case.
          if (action.equalsIgnoreCase("removeservice")) {
              String usage = J2MEUtil.messages.getString("usage.colon") +
                     " ServiceManager removeservice [<" + J2MEUtil.messages.getString("namespace.lc") +
                     ">.]<" + J2MEUtil.messages.getString("service.name.lc") + ">";

              if (argv.length < 2) {
                  System.out.println(usage);
              } else {
                  String serviceName = argv[1];
                  String namespace = null;

                  // The argument is split at its first dot only. For example, "ns.a.b" gives
                  // namespace "ns" and service "a.b", and "Svc" gives no namespace.
                  int dotIndex = serviceName.indexOf(".");
                  if (dotIndex != -1) {
                      namespace = serviceName.substring(0, dotIndex);
                      serviceName = serviceName.substring(dotIndex+1);
                  }

                  // A missing or blank namespace falls back to DEFAULT, so ".Svc" and "Svc" both
                  // name Svc in DEFAULT.
                  if (namespace == null || (namespace.trim().length() < 1)) {
                      namespace = "DEFAULT";
                  }

                  System.out.println(J2MEUtil.messages.getString("removing.service") + " " + J2MEUtil.messages.getString("service.colon") + " " + serviceName
                       + " " + J2MEUtil.messages.getString("namespace.colon") + " " + namespace);
                  // The service is looked up before removal so that an unknown name prints a
                  // not-found message instead of reaching removeService.
                  RegisteredService regService = sm.lookupRegisteredService(namespace, serviceName);
                  if (regService != null) {
                      boolean removed = sm.removeService(regService);
                      if (removed) {
                          System.out.println(J2MEUtil.messages.getString("service.removed.colon") + " " + serviceName);
                      } else {
                          System.out.println(J2MEUtil.messages.getString("service.remove.failed.colon") + " " + serviceName);
                      }
                  } else {
                      System.out.println(J2MEUtil.messages.getString("service.not.found") + " " +  J2MEUtil.messages.getString("service.colon") +
                                         " " + serviceName + J2MEUtil.messages.getString("namespace.colon") + " " + namespace);
                  }
              }
          } else if (action.equals("listservices")) {
              String usage = J2MEUtil.messages.getString("usage.colon") +
                     " ServiceManager listservices";

              // Errors while listing are reported here, so the outer handler never sees them for
              // this action.
              try {
                  System.out.println(J2MEUtil.messages.getString("registered.services.are.colon"));
                  String[] namespaces = sm.getNamespaces();
                  for (int h=0; h < namespaces.length; h++) {
                      System.out.println("NAMESPACE: " + namespaces[h]);
                      String[] services = sm.getServiceNames(namespaces[h]);
                      for (int i=0; i<services.length; i++) {
                          System.out.println("  " + services[i]);
                      }
                  }
              } catch (Exception e) {
                  System.out.println(J2MEUtil.messages.getString("service.list.failed.colon") + " " + e.getLocalizedMessage());
              }

          } else if (action.equals("generatestub")) {

              String usage = J2MEUtil.messages.getString("usage.colon") +
                     " ServiceManager generatestub [<" + J2MEUtil.messages.getString("namespace.lc") +
                     ">.]<" + J2MEUtil.messages.getString("service.name.lc") + "> [<" + J2MEUtil.messages.getString("directory.lc") +
                     "> [<" + J2MEUtil.messages.getString("stub.name.lc") + ">]]";

              if (argv.length < 2) {
                  System.out.println(usage);
              } else {
                  try {
                      String serviceName = argv[1];
                      String outputDir = null;
                      String namespace = null;
                      String stubName = null;
                      // The third and fourth arguments are optional and positional. A stub name
                      // can only be given together with a directory.
                      if (argv.length > 2) {
                          outputDir = argv[2];
                      }
                      if (argv.length > 3) {
                          stubName = argv[3];
                      }

                      int dotIndex = serviceName.indexOf(".");
                      if (dotIndex != -1) {
                          namespace = serviceName.substring(0, dotIndex);
                          serviceName = serviceName.substring(dotIndex+1);
                      }

                      if (namespace == null || (namespace.trim().length() < 1)) {
                          namespace = "DEFAULT";
                      }

                      // A blank output directory falls back to the user.dir system property. If
                      // that is also unset or blank, the current directory "." is used.
                      if (outputDir == null || (outputDir.trim().length() == 0)) {
                          outputDir = System.getProperty("user.dir");
                      }
                      if (outputDir == null || (outputDir.trim().length() == 0)) {
                          outputDir = ".";
                      }
                      System.out.println(J2MEUtil.messages.getString("generating.stub.dir.colon") + " "
                                         + outputDir + " " + J2MEUtil.messages.getString("service.colon") + " " + serviceName
                                         + " " + J2MEUtil.messages.getString("namespace.colon") + " " + namespace + " ");

                      RegisteredService regService = sm.lookupRegisteredService(namespace, serviceName);
                      if (regService != null) {
                          // Without an explicit stub name, the service's own generated stub class
                          // name is used, and ".java" is appended only in the message printed
                          // below.
                          if (stubName == null || (stubName.trim().length() == 0)) {
                              stubName = regService.getGeneratedStubClassName();
                          }

                          regService.generateNamedStub(outputDir, stubName);
                          System.out.println(J2MEUtil.messages.getString("generated.stub.dir.colon") + " " + outputDir +
                                  " " + J2MEUtil.messages.getString("stub.name.colon") + " " + stubName + ".java");
                      } else {
                          System.out.println(J2MEUtil.messages.getString("service.not.found.colon") + " " + serviceName);
                      }
                  } catch (Exception e) {
                      System.out.println(J2MEUtil.messages.getString("generation.failed.colon") + " " + e.getLocalizedMessage());
                  }
              }
          } else if (action.equalsIgnoreCase("testregservice")) {

             String serviceName = "TestWebService";
             System.out.println("Testing RegisteredService with: " + serviceName);
             // This action always looks for TestWebService in DEFAULT and takes no further
             // arguments.
             RegisteredService regService = sm.lookupRegisteredService("DEFAULT", serviceName);
             if (regService != null) {
                 // getOperationNames and getInputTypes are enumerated without null checks. A null
                 // result is caught by the outer handler.
                 Vector opers = regService.getOperationNames();
                 Enumeration opersEnum = opers.elements();
                 while (opersEnum.hasMoreElements()) {
                     String operation = (String)opersEnum.nextElement();
                     System.out.println("Operation is: " + operation);
                     Vector inputTypes = regService.getInputTypes(operation);
                     String outputType = regService.getOutputType(operation);
                     Enumeration inTypes = inputTypes.elements();
                     while (inTypes.hasMoreElements()) {
                        System.out.println("  Input type is: " + (String)inTypes.nextElement());
                     }
                     System.out.println("  Output type is: " + outputType);
                 }
                 System.out.println("Class is: " + regService.getClassName());
                 System.out.println("Classpath is: " + regService.getClassPath());
                 System.out.println("Registered with is: " + regService.getRegisteredWith());
             } else {
                System.out.println("Registered service: " + serviceName + " not found in default namespace.");
             }

          } else {
              System.out.println(J2MEUtil.messages.getString("unrecognized.action.colon") + " " + action);
          }

      } catch (Exception e) {
          System.out.println(J2MEUtil.messages.getString("caught.exception.colon") + " " + e.getClass().getName() + " - " + e.getLocalizedMessage());
      } //end general catch
      // The process always exits with status 0, even when an action failed or an exception was
      // caught, so callers cannot tell success from failure by exit code.
      System.exit(0);
   } // main

   /**
    * The class-loading check is turned into an unchecked error so it can be used inside the
    * synchronized expression in getStandaloneInstance.
    */
   static Class classForName(String className) {
       try {
           return Class.forName(className);
       } catch (ClassNotFoundException ex) {
           throw new NoClassDefFoundError(ex.getMessage());
       }
   }

}
