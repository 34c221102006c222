/*
 * Stand-in for the proxy generator of the maker's WSDL toolkit (not served by any registry).
 * For a WSDL service with a SOAP 1.1 port it writes <Service>Proxy.java (default package): one
 * method per operation of the port's binding, each calling the port's SOAP endpoint (rpc style,
 * SOAP encoding) through Apache SOAP, plus _getTransportProperties/_setTransportProperties
 * (http.username and http.password become HTTP basic authentication).
 */
package oracle.wsdl.toolkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;

import oracle.wsdl.WSDLDocument;

public class ProxyGenerator {

    /** XML Schema simple type (local name) to the Java type used in the proxy. */
    private static final Map JAVA_TYPES = new HashMap();
    /** Primitive Java type to the wrapper that Apache SOAP returns for it. */
    private static final Map WRAPPERS = new HashMap();
    static {
        String[][] types = {{"string", "String"}, {"int", "int"}, {"boolean", "boolean"},
            {"double", "double"}, {"float", "float"}, {"long", "long"}, {"short", "short"},
            {"dateTime", "java.util.Date"}};
        for (int i = 0; i < types.length; i++)
            JAVA_TYPES.put(types[i][0], types[i][1]);
        String[][] wrappers = {{"int", "Integer"}, {"boolean", "Boolean"}, {"double", "Double"},
            {"float", "Float"}, {"long", "Long"}, {"short", "Short"}};
        for (int i = 0; i < wrappers.length; i++)
            WRAPPERS.put(wrappers[i][0], wrappers[i][1]);
    }

    private final WSDLDocument document;
    private Vector generatedClassNames = new Vector();

    public ProxyGenerator(WSDLDocument document) {
        this.document = document;
    }

    /** Simple names of the classes the last generateJavaProxy call wrote. */
    public Vector getGeneratedClassNames() {
        return generatedClassNames;
    }

    /**
     * Writes the proxy of the named service into outDir. The package name and the flag are not
     * used: proxies always go to the default package.
     */
    public void generateJavaProxy(String serviceName, String outDir, String packageName,
                                  boolean flag) throws IOException {
        generatedClassNames = new Vector();
        Service service = (Service) document.getDefinitions().getServices().get(serviceName);
        if (service == null)
            throw new IllegalArgumentException("No service " + serviceName + " in the WSDL");

        // The first port (by name) with a SOAP 1.1 address.
        Port port = null;
        String endpoint = null;
        for (Iterator it = new TreeMap(service.getPorts()).values().iterator(); it.hasNext() && port == null;) {
            Port candidate = (Port) it.next();
            SOAPAddress address = (SOAPAddress) find(candidate.getExtensibilityElements(), SOAPAddress.class);
            if (address != null) {
                port = candidate;
                endpoint = address.getLocationURI();
            }
        }
        if (port == null)
            throw new IllegalArgumentException("Service " + serviceName + " has no SOAP port");

        String className = serviceName + "Proxy";
        StringBuffer src = new StringBuffer();
        src.append("import java.util.Properties;\nimport java.util.Vector;\n")
           .append("import org.apache.soap.Constants;\nimport org.apache.soap.Fault;\n")
           .append("import org.apache.soap.SOAPException;\nimport org.apache.soap.rpc.Call;\n")
           .append("import org.apache.soap.rpc.Parameter;\nimport org.apache.soap.rpc.Response;\n")
           .append("import org.apache.soap.transport.http.SOAPHTTPConnection;\n\n")
           .append("/** SOAP proxy of the WSDL service ").append(serviceName).append(", port ")
           .append(port.getName()).append(". */\n")
           .append("public class ").append(className).append(" {\n")
           .append("  private String _endpoint = ").append(quote(endpoint)).append(";\n")
           .append("  private Properties _transportProperties = new Properties();\n\n")
           .append("  public Properties _getTransportProperties() { return _transportProperties; }\n\n")
           .append("  public void _setTransportProperties(Properties props) { _transportProperties = props; }\n");

        Binding binding = port.getBinding();
        List operations = binding.getBindingOperations();
        for (int i = 0; i < operations.size(); i++)
            appendOperation(src, (BindingOperation) operations.get(i));

        src.append("\n  private Object _invoke(String targetURI, String method, String soapAction, Vector params)\n")
           .append("      throws SOAPException {\n")
           .append("    Call call = new Call();\n")
           .append("    call.setTargetObjectURI(targetURI);\n")
           .append("    call.setMethodName(method);\n")
           .append("    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);\n")
           .append("    call.setParams(params);\n")
           .append("    SOAPHTTPConnection transport = new SOAPHTTPConnection();\n")
           .append("    String user = _transportProperties.getProperty(\"http.username\");\n")
           .append("    if (user != null) {\n")
           .append("      transport.setUserName(user);\n")
           .append("      transport.setPassword(_transportProperties.getProperty(\"http.password\"));\n")
           .append("    }\n")
           .append("    call.setSOAPTransport(transport);\n")
           .append("    Response response;\n")
           .append("    try {\n")
           .append("      response = call.invoke(new java.net.URL(_endpoint), soapAction);\n")
           .append("    } catch (java.net.MalformedURLException e) {\n")
           .append("      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);\n")
           .append("    }\n")
           .append("    if (response.generatedFault()) {\n")
           .append("      Fault fault = response.getFault();\n")
           .append("      throw new SOAPException(fault.getFaultCode(), fault.getFaultString());\n")
           .append("    }\n")
           .append("    Parameter result = response.getReturnValue();\n")
           .append("    return result == null ? null : result.getValue();\n")
           .append("  }\n}\n");

        PrintWriter out = new PrintWriter(new FileWriter(new File(outDir, className + ".java")));
        try {
            out.print(src);
        } finally {
            out.close();
        }
        generatedClassNames.addElement(className);
    }

    private void appendOperation(StringBuffer src, BindingOperation bindingOp) {
        Operation op = bindingOp.getOperation();
        SOAPOperation soapOp = (SOAPOperation) find(bindingOp.getExtensibilityElements(), SOAPOperation.class);
        String soapAction = soapOp == null || soapOp.getSoapActionURI() == null ? "" : soapOp.getSoapActionURI();
        SOAPBody body = bindingOp.getBindingInput() == null ? null
            : (SOAPBody) find(bindingOp.getBindingInput().getExtensibilityElements(), SOAPBody.class);
        String targetURI = body == null || body.getNamespaceURI() == null ? "" : body.getNamespaceURI();

        String returnType = "void";
        if (op.getOutput() != null && op.getOutput().getMessage() != null) {
            List outParts = op.getOutput().getMessage().getOrderedParts(null);
            if (!outParts.isEmpty())
                returnType = javaType((Part) outParts.get(0));
        }
        List inParts = op.getInput() == null || op.getInput().getMessage() == null
            ? new Vector() : op.getInput().getMessage().getOrderedParts(null);

        src.append("\n  public ").append(returnType).append(' ').append(op.getName()).append('(');
        for (int i = 0; i < inParts.size(); i++)
            src.append(i > 0 ? ", " : "").append(javaType((Part) inParts.get(i))).append(" p").append(i);
        src.append(") throws SOAPException {\n    Vector params = new Vector();\n");
        for (int i = 0; i < inParts.size(); i++) {
            Part part = (Part) inParts.get(i);
            src.append("    params.addElement(new Parameter(").append(quote(part.getName())).append(", ")
               .append(javaType(part)).append(".class, p").append(i).append(", null));\n");
        }
        String call = "_invoke(" + quote(targetURI) + ", " + quote(op.getName()) + ", "
            + quote(soapAction) + ", params)";
        if (returnType.equals("void"))
            src.append("    ").append(call).append(";\n");
        else {
            String cast = WRAPPERS.containsKey(returnType) ? (String) WRAPPERS.get(returnType) : returnType;
            src.append("    return (").append(cast).append(") ").append(call).append(";\n");
        }
        src.append("  }\n");
    }

    /** The Java type of a part typed with an XML Schema simple type; Object for any other. */
    private static String javaType(Part part) {
        String type = part.getTypeName() == null ? null : (String) JAVA_TYPES.get(part.getTypeName().getLocalPart());
        return type == null ? "Object" : type;
    }

    private static Object find(List elements, Class type) {
        for (int i = 0; elements != null && i < elements.size(); i++)
            if (type.isInstance(elements.get(i)))
                return elements.get(i);
        return null;
    }

    /** A Java string literal. */
    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
