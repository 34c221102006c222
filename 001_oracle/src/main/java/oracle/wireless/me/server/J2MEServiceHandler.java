/*
 * Answers XML-RPC calls for one namespace and service pair: it checks the Repository, gets an
 * implementation object, converts the XML-RPC arguments, calls the requested public method by
 * reflection and converts the result into forms XML-RPC can carry. The object is reused from the
 * SavedService held in J2MEServiceDispatcher's thread-local, so that must be set on the calling
 * thread before execute runs. If none is held, one is made through an optional static getInstance
 * or the no-arg constructor, and after a successful call it is stored back. Repository lookup
 * failures and J2MEServiceException are returned as a Hashtable with errorCode and errorString
 * entries. Other failures are logged and rethrown. setSOAPUnamePword runs before each call to push
 * stored credentials into the object.
 */
package oracle.wireless.me.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcHandler;

/**
 *
 * <p>The J2MEServiceHandler is an XML-RPC Handler registered for a
 * specific J2ME Service to be proxied.</p>
 *
 * It looks the service up in the Repository and invokes the requested
 * operation on the service implementation.
 *
 */

public class J2MEServiceHandler implements XmlRpcHandler {

  /**
   * Together with serviceName, this is the key for every Repository and SavedService lookup made
   * by this handler.
   */
  private String namespace;
  private String serviceName;
  /**
   * Names of optional methods on the service class; credentials are injected only when the class
   * has both of them.
   */
  private static String SET_PROPS_METHOD = "_setTransportProperties";
  private static String GET_PROPS_METHOD = "_getTransportProperties";
  public J2MEServiceHandler(String namespace, String serviceName) {
    this.namespace = namespace;
    this.serviceName = serviceName;
  }

  /**
   * <p>Executes a service call triggered by an XML-RPC. Repository lookup
   * failures are returned as a Hashtable holding an error code and an
   * error string.</p>
   */


  public Object execute(String method, Vector params) throws Exception {

    // Comes from the thread-local set by J2MEServiceDispatcher, so it belongs to the thread
    // running this call.
    SavedService savedService = J2MEServiceDispatcher.getSavedService();

    Repository repository = Repository.getInstance();

    // Checks run in order: the service is registered, its class name and class path are non-blank,
    // and the operation is registered. Each failure returns its own code (7, 6, 5).
    if (repository.serviceValid(namespace, serviceName)) {
      String className = repository.getClassName(namespace, serviceName);
      String classPath = repository.getClassPath(namespace, serviceName);

      // A value that is empty or only whitespace counts as missing and leads to the
      // CLASS_NOT_IN_REPOSITORY reply.
      if (className != null && className.trim().length() > 0
          && classPath != null && classPath.trim().length() > 0) {

        try {

          Class serviceClass = null;
          Object serviceInstance = null;
          Method serviceMethod = null;

          // This only checks the Repository's list of operations; whether the class really has the
          // method is checked separately after the getMethods scan.
          boolean methodValid = repository.operationValid(namespace, serviceName, method);
          if (methodValid) {

            // An instance stored by an earlier successful call is reused, so its state carries
            // over between calls.
            serviceInstance = savedService.getService(namespace, serviceName);

            if (serviceInstance == null) {

              serviceClass = ServiceRepository.loadClass(classPath, className, namespace);

              Method getInstanceMethod = null;

              try {
                // Null parameter types ask for a public no-arg getInstance; when there is none the
                // exception is swallowed and the constructor is used instead.
                getInstanceMethod = serviceClass.getMethod("getInstance", null);
              } catch (Exception ignore) {
                // do nothing because the static getInstance() method is optional.
              }

              if (getInstanceMethod != null) {
                try {
                  // A null target works only if getInstance is static. A failure is logged and,
                  // like a null result, leads to the constructor fallback below.
                  serviceInstance = getInstanceMethod.invoke(null, null);
                } catch (Exception e) {
                  savedService.logException(e, namespace, serviceName);
                  serviceInstance = null;
                }
              }

              if (getInstanceMethod == null || serviceInstance == null) {
                // Needs an accessible no-arg constructor; any exception it throws reaches the
                // catch blocks below.
                serviceInstance = serviceClass.newInstance();
              }

            } else {
              serviceClass = serviceInstance.getClass();
            }

            Method setPropsMethod = null;
            Method getPropsMethod = null;

            // getMethods lists public methods, including inherited ones. If the name is
            // overloaded, whichever match comes last in the array is used.
            Method[] methods = serviceClass.getMethods();

            for (int i = 0; i < methods.length; i++) {
              if (methods[i].getName().equals(method)) {
                serviceMethod = methods[i];
              } else if (methods[i].getName().equals(SET_PROPS_METHOD)) {
                setPropsMethod = methods[i];
              } else if (methods[i].getName().equals(GET_PROPS_METHOD)) {
                getPropsMethod = methods[i];
              }
            }


            if (serviceMethod != null) {
              // Runs before every call, so credentials changed in SavedService are used on the
              // next request.
              setSOAPUnamePword(serviceInstance, setPropsMethod, getPropsMethod, savedService);

              // Sized from the received arguments, not from the method's parameters; a count or
              // type mismatch makes invoke throw IllegalArgumentException, which the generic catch
              // rethrows.
              Object[] methodParams = new Object[params.size()];

              // Declared input types are read by position, in parallel with params, and are used
              // only when an argument is a Vector.
              Vector inputParamTypes = repository.getInputTypes(namespace, serviceName, method);

              for (int i = 0; i < params.size(); i++) {
                Object param = params.elementAt(i);

                // The string "__null__" is the marker for a null argument, because plain XML-RPC
                // has no null value.
                if (param instanceof String && ((String)param).equals("__null__")) {
                    methodParams[i] = null;
                } else if (param instanceof Vector) {
                  // Vectors become typed arrays by declared type; for example, declared "int[]"
                  // with Vector [3, 4] becomes int[]{3, 4}. For any other declared type the Vector
                  // is passed on unchanged.
                  String paramType = (String)inputParamTypes.elementAt(i);
                // Convert the Vector into the type of array that the service implementation expects
                if (paramType.equals("String[]")) {
                  // copyInto throws ArrayStoreException if an element does not fit the array type;
                  // the generic catch rethrows it.
                  String[] stringObjArr = new String[((Vector)param).size()];
                  ((Vector)param).copyInto(stringObjArr);
                  methodParams[i] = stringObjArr;
                } else if (paramType.equals("Integer[]")) {
                  Integer[] integerObjArr = new Integer[((Vector)param).size()];
                  ((Vector)param).copyInto(integerObjArr);
                  methodParams[i] = integerObjArr;
                } else if (paramType.equals("Boolean[]")) {
                  Boolean[] booleanObjArr = new Boolean[((Vector)param).size()];
                  ((Vector)param).copyInto(booleanObjArr);
                  methodParams[i] = booleanObjArr;
                } else if (paramType.equals("Date[]")) {
                  Date[] dateObjArr = new Date[((Vector)param).size()];
                  ((Vector)param).copyInto(dateObjArr);
                  methodParams[i] = dateObjArr;
                } else if (paramType.equals("int[]")) {
                  int[] intArr = new int[((Vector)param).size()];
                  for (int j = 0; j < intArr.length; j++) {
                    // Each element must be an Integer, otherwise ClassCastException; the same
                    // holds for Boolean in the boolean[] loop.
                    intArr[j] = ((Integer)((Vector)param).elementAt(j)).intValue();
                  }
                  methodParams[i] = intArr;
                } else if (paramType.equals("boolean[]")) {
                  boolean[] booleanArr = new boolean[((Vector)param).size()];
                  for (int j = 0; j < booleanArr.length; j++) {
                    booleanArr[j] = ((Boolean)((Vector)param).elementAt(j)).booleanValue();
                  }
                  methodParams[i] = booleanArr;
                } else {
                  methodParams[i] = param;
                }
                } else {
                  methodParams[i] = param;
                }
              }

              // This branch only logs the message built from localized parts; it does not return,
              // and the invoke below still runs.
              if (serviceInstance == null) {
                String error1 = J2MEUtil.messages.getString("error.service.handler.colon");
                String error2 = J2MEUtil.messages.getString("service.instance.null");
                String error3 = J2MEUtil.messages.getString("service.colon");
                String error4 = J2MEUtil.messages.getString("namespace.colon");
                String errorMsg = error1.concat(" ").concat(error2).concat(" ").concat(error3).concat(" ").concat(serviceName).concat(" ").concat(error4).concat(" ").concat(namespace);
                J2MEProxyServerLog.getInstance().LogError("J2MEServiceHandler", "execute", errorMsg);
                System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.colon").concat(" ").concat(errorMsg));
              }

              // An exception thrown inside the service method arrives wrapped in
              // InvocationTargetException and is handled by the first catch.
              Object result = serviceMethod.invoke(serviceInstance, methodParams);

              // The return type is tested before null because invoke returns null for a void
              // method; testing null first would send "__null__" where "__void__" is meant.
              if (serviceMethod.getReturnType().getName().equals("void")) {
                result = new String("__void__");
              } else if (result == null) {
                result = new String("__null__");
              } else if (serviceMethod.getReturnType().getName().equals("java.lang.Double")) {
                result = ((Double)result).toString();
              } else if (serviceMethod.getReturnType().getName().equals("java.lang.Float")) {
                result = ((Float)result).toString();
              } else if (serviceMethod.getReturnType().getName().startsWith("[")) {
                String firstTwo = serviceMethod.getReturnType().getName().substring(0, 2);
                if (firstTwo.equals("[L")) {
                  int arrLen = ((Object[])result).length;
                  Vector vec = new Vector(arrLen);
                  for (int i = 0; i < arrLen; i++) {
                    vec.addElement(((Object[])result)[i]);
                  }
                  result = vec;
                } else if (firstTwo.equals("[I")) {
                  int arrLen = ((int[])result).length;
                  Vector vec = new Vector(arrLen);
                  for (int i = 0; i < arrLen; i++) {
                    vec.addElement(new Integer(((int[])result)[i]));
                  }
                  result = vec;
                } else if (firstTwo.equals("[Z")) {
                  int arrLen = ((boolean[])result).length;
                  Vector vec = new Vector(arrLen);
                  for (int i = 0; i < arrLen; i++) {
                    vec.addElement(new Boolean(((boolean[])result)[i]));
                  }
                  result = vec;
                }
              }

              // The instance is saved only on this success path; the error replies below leave
              // SavedService unchanged.
              savedService.setService(namespace, serviceName, serviceInstance);
              return result;

            } else {
              // The Repository lists the operation, but the loaded class has no public method of
              // that name: METHOD_NOT_IN_CLASS.
              Hashtable errorMsg = new Hashtable();
              String errorStr = J2MEUtil.messages.getString("method.not.in.class.colon").concat(" ").concat(method);
              J2MEProxyServerLog.getInstance().LogError("J2MEServiceHandler", "execute", errorStr);
              System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.uc.colon").concat(" ").concat(errorStr));
              errorMsg.put("oracle.wireless.me.errorCode", new Integer(J2MEUtil.METHOD_NOT_IN_CLASS));
              errorMsg.put("oracle.wireless.me.errorString", errorStr);
              return errorMsg;
            }

          } else {
            // The operation is not listed for this service in the Repository:
            // METHOD_NOT_IN_REPOSITORY.
            Hashtable errorMsg = new Hashtable();
            String errorStr = J2MEUtil.messages.getString("method.not.in.repository.colon").concat(" ").concat(method);
            J2MEProxyServerLog.getInstance().LogError("J2MEServiceHandler", "execute", errorStr);
            System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.uc.colon").concat(" ").concat(errorStr));
            errorMsg.put("oracle.wireless.me.errorCode", new Integer(J2MEUtil.METHOD_NOT_IN_REPOSITORY));
            errorMsg.put("oracle.wireless.me.errorString", errorStr);
            return errorMsg;
          }

        } catch (InvocationTargetException ite) { // reflection exception
          // A J2MEServiceException thrown by the service is turned into an error Hashtable
          // carrying its own code (-1 if none was given). Any other target exception is printed
          // and rethrown, still wrapped.
          savedService.logException(ite, namespace, serviceName);

          Throwable originalException = ite.getTargetException();
          if (originalException instanceof J2MEServiceException) {
            // Serialize the specific error code in a J2MEServiceException
            J2MEServiceException je = (J2MEServiceException)originalException;
            Hashtable errorMsg = new Hashtable();
            errorMsg.put("oracle.wireless.me.errorCode", new Integer(je.getErrorCode()));
            errorMsg.put("oracle.wireless.me.errorString", je.getLocalizedMessage());
            return errorMsg;
          } else {
            System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("invocation.error.servicehandler.colon").concat(ite.getLocalizedMessage()));
            System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("original.exception.colon").concat(" ").concat(originalException.getClass().getName()) + J2MEUtil.messages.getString("message.colon").concat(" ") + originalException.getLocalizedMessage());
            // fillInStackTrace replaces the recorded trace with the current stack before the
            // rethrow.
            ite.fillInStackTrace();
            throw ite;
          }

        } catch (Exception e ) {
          // Covers failures outside the service method itself, such as loading, instantiating,
          // access or argument conversion. A J2MEServiceException gets the same Hashtable reply;
          // anything else is rethrown.
          savedService.logException(e, namespace, serviceName);
          if (e instanceof J2MEServiceException) {
            // Serialize the specific error code in a J2MEServiceException
            J2MEServiceException je = (J2MEServiceException)e;
            Hashtable errorMsg = new Hashtable();
            errorMsg.put("oracle.wireless.me.errorCode", new Integer(je.getErrorCode()));
            errorMsg.put("oracle.wireless.me.errorString", je.getLocalizedMessage());
            return errorMsg;
          } else {
            System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("service.handler.exception.colon").concat(" ") + e.getClass().getName() + J2MEUtil.messages.getString("message.colon").concat(" ") + e.getLocalizedMessage());
            e.fillInStackTrace();
            throw e;
          }

        } catch (Throwable t) {
          // execute declares only Exception, so a Throwable that is not an Exception, such as an
          // Error, is wrapped in a new Exception before it is thrown.
          System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("service.handler.throwable.colon").concat(" ") + t.getClass().getName() + J2MEUtil.messages.getString("message.colon").concat(" ") + t.getLocalizedMessage());
          t.printStackTrace(System.err);
          if (t instanceof Exception) {
            savedService.logException((Exception)t, namespace, serviceName);
            t.fillInStackTrace();
            throw (Exception)t;
          } else {
            // For example, a StackOverflowError with no message becomes
            // Exception("java.lang.StackOverflowError: null").
            Exception e = new Exception(t.getClass().getName() + ": " + t.getLocalizedMessage());
            savedService.logException(e, namespace, serviceName);
            e.fillInStackTrace();
            throw e;
          }
        }
        
      } else {
        // String.valueOf prints "null" when the class name is missing; the reply carries
        // CLASS_NOT_IN_REPOSITORY.
        String errorStr = J2MEUtil.messages.getString("class.not.found.repo.colon").concat(" ").concat(String.valueOf(className));
        J2MEProxyServerLog.getInstance().LogError("J2MEServiceHandler", "execute", errorStr);
        System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.uc.colon").concat(" ").concat(errorStr));
        Hashtable errorMsg = new Hashtable();
        errorMsg.put("oracle.wireless.me.errorCode", new Integer(J2MEUtil.CLASS_NOT_IN_REPOSITORY));
        errorMsg.put("oracle.wireless.me.errorString", errorStr);
        return errorMsg;
      }

    } else {
      // The service itself is not registered under this namespace: SERVICE_NOT_IN_REPOSITORY.
      String error1 = J2MEUtil.messages.getString("service.not.found.repository");
      String error2 = J2MEUtil.messages.getString("service.colon");
      String error3 = J2MEUtil.messages.getString("namespace.colon");
      String errorStr = error1.concat(" ").concat(error2).concat(" ").concat(serviceName).concat(" ").concat(error3).concat(" ").concat(namespace);
      J2MEProxyServerLog.getInstance().LogError("J2MEServiceHandler", "execute", errorStr);
      System.err.println("[J2MEProxyServer] " + J2MEUtil.messages.getString("error.uc.colon").concat(" ").concat(errorStr));
      Hashtable errorMsg = new Hashtable();
      errorMsg.put("oracle.wireless.me.errorCode", new Integer(J2MEUtil.SERVICE_NOT_IN_REPOSITORY));
      errorMsg.put("oracle.wireless.me.errorString", errorStr);
      return errorMsg;
    }

  }


  /**
   * Acts only when the instance, both property methods and SavedService are present and a username
   * is stored. It reads the service's current Properties, adds http.username and http.password,
   * and passes them back through the setter. Reflection failures are logged and printed but not
   * propagated, so the call goes ahead without credentials.
   */
  private void setSOAPUnamePword(Object serviceInstance, 
      Method setPropsMethod, 
      Method getPropsMethod, 
      SavedService savedService) {

    if (serviceInstance != null && setPropsMethod !=null && getPropsMethod != null && savedService != null) {
      String uName = savedService.getUsername(namespace, serviceName);
      if (uName != null) {
        String pWord = savedService.getPassword(namespace, serviceName);
        try {
          // An empty argument array matches the no-arg getter.
          Object[] params = new Object[0];
          Properties transportProps = (Properties)getPropsMethod.invoke(serviceInstance,params);
          transportProps.setProperty("http.username", uName);
          transportProps.setProperty("http.password", pWord);
          params = new Object[1];
          params[0] = transportProps;
          setPropsMethod.invoke(serviceInstance, params);
        } catch (InvocationTargetException ite) {
          savedService.logException(ite, namespace, serviceName);
          System.err.println("InvocationTargetException: setSOAPUnamePword: " + ite.getLocalizedMessage());
          System.err.println(J2MEUtil.messages.getString("original.exception.colon").concat(" ").concat(ite.getTargetException().getClass().getName()) + ": " + ite.getTargetException().getLocalizedMessage());
          System.err.println(J2MEUtil.messages.getString("exception.trace.colon"));
          ite.printStackTrace(System.err);
          System.err.println(J2MEUtil.messages.getString("exception.orig.trace.colon"));
          ite.getTargetException().printStackTrace(System.err);
        } catch (IllegalAccessException iae) {
          savedService.logException(iae, namespace, serviceName);
          System.err.println("IllegalAccessException: setSOAPUnamePword: " + iae.getLocalizedMessage());
        }
      }
    }

  }

}
