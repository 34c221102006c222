package oracle.panama.xhtml;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An XRequest encapsulates the information necessary to process an
 * HTTP Request from a CPE.
 * <p>
 * Some of the methods defined in an XRequest mirror the standard
 * servlet request methods.
 * <p>
 */
public interface XRequest {



    /**
     * Returns an Enumeration of Strings containing the names of
     * the parameters contained in this request. If the request
     * has no parameters, the method returns an empty Enumeration.
     *
     * @return an Enumeration of String objects, each String containing
     *         the name of a request parameter; or an empty
     *         Enumeration if the request has no parameters
     */
    public Enumeration getParameterNames();

    /**
     * Returns the value of a request parameter as a String, or
     * null if the parameter does not exist. 
     *
     * You should only use this method when you are sure the parameter 
     * has only one value. 
     * If the parameter might have more than one value, use getParameterValues.
     *
     * If you use this method with a multivalued parameter, the value returned 
     * is equal to the first value in the array returned by getParameterValues.
     * 
     */
    public String getParameter(String name);

    /**
     * Returns an array of String objects containing all of the values 
     * the given request parameter has, or null if the parameter does not exist.
     *
     */
    public String[] getParameterValues(String name);

    /**
     * The XForms parameters (event code, target and value) of this
     * request. Can be null.
     *
     * @return array of XFormsParameter as described above, or null
     */
    public XFormsParameter[] getXFormsParameters();

    /**
     * This stores the Vector of target ids that getTypeMismatchedTargets returns. The Vector is
     * untyped, so callers of the getter must cast each element.
     */
    public void setTypeMismatchedTargets(Vector targetIds);
    
    public Vector getTypeMismatchedTargets();
        
    public boolean hasXFormsFacetValidationError();    
}
