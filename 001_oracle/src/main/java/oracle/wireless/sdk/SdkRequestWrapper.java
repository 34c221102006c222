package oracle.wireless.sdk;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.panama.http.HttpConstants;
import oracle.panama.http.util.MultiValue;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.xforms.RtXFormsParameter;
import oracle.wireless.sdk.model.DeviceV2Util;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.model.SdkRepository;
import oracle.wireless.sdk.rt.ParameterType;
import oracle.wireless.sdk.rt.SdkDeviceIdentification;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;
import oracle.xml.xforms.doc.XFormsDocument;

/**
 * This class is used to wrap all the incoming HTTP requests from
 * devices and serves as a central repository of all data pertaining to a
 * given request. Every time a request comes in, a new request wrapper
 * object needs to be instantiated that wraps the HTTP request sent to
 * the server.
 * Request wrappers are also used to store HTTP Headers and device details
 * about a given request.
 */
public class SdkRequestWrapper extends HttpServletRequestWrapper implements
    XRequest
{
    /** Some application-specific parameter. This provides for unknown
    * parameters. These parameters are used to get passed on to the currently
    * used application. */
    private Hashtable m_appParams = new Hashtable();

    /** <code>m_systemParams</code> contains all the system parameters sent
    * by the device - for example, PAdevice and PAsid. */
    private Hashtable m_systemParams = new Hashtable();

    /** <code>m_xformsParams</code> contains all of the parameters sent by
    * device that are XForms-related (i.e. starts with XF*). */
    private Vector m_xformsParams;

   /**
    * List of repeat targets that have a type mismatched values.
    * Used to indicate to the device that the user should not
    * be allowed to move to the next set of fields until
    * the values for the current repeat targets have the
    * correct type.
    */
    private Vector m_typeMismatchedTargets;

    /**
     * Collection of the HTTP headers sent by the client device.
     */
    private Hashtable m_httpHeaders = new Hashtable();

    /**
     * Object to use for log messages and errors.
     */
    private Logger m_logger;
    
    /**
     * SdkSession object for this request.
     */
    private SdkSession m_session;
    
    /** The base URL the device is using, i.e. the URL path to 
     * this application. 
     */
    private URL m_baseURL; 
    
    /**
     * The XFormsDocument object that this request is applied to.
     */
    private XFormsDocument xformsDocument;	


    /**
     * Until parseHeaders and parseParameters run, the header and parameter tables are empty. The
     * overridden getters below answer only from those tables, not from the wrapped request.
     */
    public SdkRequestWrapper(HttpServletRequest request)
    {
        super(request);
        m_xformsParams = new Vector();
        m_logger = Logger.getInstance(); 
    }

    /**
     * Populate the Hashtable m_httpHeaders with the HTTP headers sent by the
     * client.
     * @see HttpConstants
     */
    public void parseHeaders()
    {
        // Reads from the wrapped request, not from m_httpHeaders. Each call appends every value
        // again, so calling it twice doubles every header's values.
        Enumeration headerNames = super.getHeaderNames();
        while (headerNames.hasMoreElements())
        {
            String name = (String) headerNames.nextElement();
            if (name == null)
            {
                // Being defensive here; this should not happen.
                continue;
            }
            Enumeration values = super.getHeaders(name);
            while (values.hasMoreElements())
            {
                String value = (String) values.nextElement();
                this.addHeader(name, value);
            }
        }
        logRequestHeaders("Request HTTP headers received from client:");
    }


    /**
     * For level 2 or greater verbosity, this logs the HTTP headers of the
     * current <code>SdkRequestWrapper</code>.
     */
    public void logRequestHeaders(String logMsg)
    {
        int logLevel = m_logger.getLogLevel();
        if (logLevel >= 2)
        {
            // TODO: client IP address, timestamp
            StringBuffer debugMsg = new StringBuffer(logMsg);
            debugMsg.append(HttpConstants.LINE_SEPARATOR);

            // Reads the stored table through the overridden getters, so headers added or removed
            // after parsing show up here, under their lowercased names.
            for (Enumeration e = this.getHeaderNames(); e.hasMoreElements(); )
            {
                String name = (String) e.nextElement();
                Enumeration vs = this.getHeaders(name);
                while (vs.hasMoreElements())
                {
                	String value = (String) vs.nextElement();
                	debugMsg.append(name);
                	debugMsg.append(": ");
                	debugMsg.append(value);
                	debugMsg.append(HttpConstants.LINE_SEPARATOR);
               	}
            }
            
            m_logger.logInfo(this, debugMsg.toString());
        }
    }


    /**
     * Returns an Enumeration of all the header names this request contains.
     * @return java.util.Enumeration of java.lang.String objects, or an
     *         empty Enumeration if there are no header names in this
     *         request.
     * @see javax.servlet.http.HttpServletRequest#getHeaderNames
     */
    public Enumeration getHeaderNames()
    {
        // Names come back lowercased because addHeader stores them that way, not in the case the
        // client sent.
        Enumeration rv = m_httpHeaders.keys();
        return rv;
    }

    /**
     * Returns all the values of the specified request header as an
     * Enumeration of String objects. 
     *
     * Some headers, such as Accept-Charset and Accept-Language, can
     * be sent by a client in multiple forms and thus can have multiple values.
     * 
     * @param  name  a String specifying the header name
     * @return an Enumeration containing the values of the requested header,
     *         or null if the request does not have any headers of that name
     * @see javax.servlet.http.HttpServletRequest#getHeaders
     * @see HttpConstants
     */
    public Enumeration getHeaders(String name)
    {
        if (name == null)
            throw new IllegalArgumentException("name == null");

        // addHeader stores keys lowercased, which makes lookup case-insensitive. An entry with no
        // values answers null, the same as a missing name.
        String lowerName = name.toLowerCase();
        Vector v = (Vector) m_httpHeaders.get(lowerName);
        Enumeration rv = null;
        if (v != null && v.size() > 0)
            rv = v.elements();
        return rv;
    }


    /**
     * Returns the value of the specified request header
     * as a String. If the request did not include a header
     * of the specified name, this method returns null.
     * If there are multiple headers with the same name,
     * this method returns the value of the last header
     * in the request.
     * @see javax.servlet.http.HttpServletRequest#getHeader
     * @see HttpConstants
     */
    public String getHeader(String name)
    {
        if (name == null)
            throw new IllegalArgumentException("name == null");

        String lowerName = name.toLowerCase();
        Vector v = (Vector) m_httpHeaders.get(lowerName);
        String rv = null;
        if (v != null && v.size() > 0)
            rv = (String) v.elementAt(v.size() - 1);
        // TODO: When there are more than one value for a given header name, 
        // e.g. accept-language: en-US,en;q=0.5
        // Deal with the "q" value e.g. 
        // accept-language: en-US,en;q=0.5
        // -> choose name=en;q=0.5 over name=en-US.
        return rv;
    }

    /**
     * Adds the specified value to the list of values for the specified 
     * request header name.
     * @see HttpConstants
     */
    public void addHeader(String name, String value)
    {
        if (name == null)
            throw new IllegalArgumentException("name == null");

        String lowerName = name.toLowerCase();
        Vector v = (Vector) m_httpHeaders.get(lowerName);
        if (v == null)
        {
            v = new Vector();
            m_httpHeaders.put(lowerName, v);
        }
        // Appends rather than replaces; call removeHeader first to change a header's value.
        v.addElement(value);
    }

    /**
     * Removes all values for the specified request header name.
     * @see HttpConstants
     */
    public void removeHeader(String name)
    {
        if (name == null)
            throw new IllegalArgumentException("name == null");
        String lowerName = name.toLowerCase();
        m_httpHeaders.remove(lowerName);
    }


    /**
     * Builds and reconstructs the URL the client used to make the request. 
     * The returned URL contains a protocol, server name, port number,and
     * server path, but it does not include query string parameters. 
     */
    public URL getBaseURL()
    {
        // Returns null, after printing the stack trace, when the reconstructed URL is malformed.
        // getRequestURL leaves out the query string, so it never appears here.
        URL url = null;
        String urlStr = this.getRequestURL().toString();

        try
        {
            url = new URL(urlStr);
        }
        catch (MalformedURLException e)
        {
            // TODO: see if there is an Exception thrown back for which the user has access to the url string. 
            e.printStackTrace();
        }
        return url;
    }
    
	
    /**
     * Find the SdkSession object associated with this request (browsing
     * session). The session is looked up by the sid in the request and,
     * if none is found and <code>createSession</code> is true, a new
     * session is created.
     */
    public SdkSession findSession(boolean createSession)
    {
        // Once a session is held it is returned on every later call, and createSession is ignored.
        if (m_session != null)
            return m_session;

        // Read from the raw request parameters, so the lookup works before parseParameters has
        // filled the parameter tables.
        String sessionId = this.getSessionId();
        if (sessionId != null)
            m_session = SdkSession.lookupSession(sessionId);

        // Without createSession, m_session stays null when the sid is missing or unknown.
        // getCookies, the PAckey branch of parseParameters, getXFormsDocument and
        // getVirtualBrowserUserAgent all use it without a null check.
        if ((m_session == null) && createSession)
            m_session = SdkSession.createSession();

        this.getSession(false);

        return m_session;
    }

    
    public SdkSession getSdkSession()
    {
        return m_session;
    }


    /**
     * Identifies the capabilities of the device making the current
     * HTTP request. Returns the SdkDeviceV2 which includes the capabilities
     * of the device 
     */
    public SdkDeviceV2 detectDevice()
        throws SdkException
    {
        String name = "";

        try
        {
            // A failure to identify the device is logged and rethrown unchanged; there is no
            // fallback device.
            name = SdkDeviceIdentification.getInstance().findDeviceType(this);
        }
        catch (SdkException ex)
        {
            m_logger.logError(this, ex);
            throw ex;
        }

        m_logger.logInfo(this, "Using device: " + name);
        SdkRepository rep = SdkTranscoder.getRepository();
        SdkDeviceV2 device = rep.getDevice(name);
        return device;
    }


    /**A wrapper to get the cookies from the session, as
     * the cookies are stored in the session	
     */
	public Cookie[] getCookies(){
		// Requires the session to be set first; cookies come from it, not from the wrapped
		// request.
		return m_session.getCookies();
	}

	
    /** 
     * Indicate whether the parameter is a system parameter.
     *
     * @param name the name of a parameter whose type is to be determined
     * @return true if the given name is a system parameter, false otherwise
     */
    public boolean isSystemParameter(String name)
    {
        boolean rv = false;
        if (name != null)
        {
            rv = (SdkConstants.SYSTEM_PARAM_NAMES_TABLE.get(name) != null);
        }
        return rv;
    }


    /** 
     * Add a parameter into the SdkRequestWrapper object. This is usually
     * used as part of the translation process when all parameters of the
     * same name should be collated and represented as a single parameter.
     * Also, if an XForms Parameter is introduced, it will be resolved and
     * placed in an XFormsParameter object.
     */
    public void addParameter(String name, String value)
    {
        // name must not be null, since it reaches startsWith below. System names go to their own
        // table, but getParameter searches that table too, so both kinds stay readable by name.
        if (isSystemParameter(name))
            addParameter(m_systemParams, name, value);
        else
            addParameter(m_appParams, name, value);

        // handle XForms parameter
        if (name.startsWith("XF"))
            RtXFormsParameter.resolveXFormsParameter(name, value, 
                                                     m_xformsParams);
    }


    /** 
     * Set a parameter in the SdkRequestWrapper object, replacing any
     * values previously stored under the same name.
     * Also, if an XForms Parameter is introduced, it will be resolved and
     * placed in an XFormsParameter object.
     */
    public void setParameter(String name, String value)
    {
        // Like replaceParameter, this keeps only the new value, but XF-prefixed names also reach
        // the XForms resolver, so m_xformsParams gains an entry.
        if (isSystemParameter(name))
            setParameter(m_systemParams, name, value);
        else
            setParameter(m_appParams, name, value);

        // handle XForms parameter
        if (name.startsWith("XF"))
            RtXFormsParameter.resolveXFormsParameter(name, value, 
                                                     m_xformsParams);
    }


    /** Replace a parameter in the SdkRequestWrapper object, discarding
     * any values previously stored under the same name.
     */
    public void replaceParameter(String name, String value)
    {
        // Unlike setParameter, this never touches the XForms parameter list.
        if (isSystemParameter(name))
            replaceParameter(m_systemParams, name, value);
        else
            replaceParameter(m_appParams, name, value);
    }


    /**
     * Returns an Enumeration of String objects containing the names of the 
     * parameters contained in this request. If the request has no parameters,
     * the method returns an empty Enumeration.
     */
    public Enumeration getParameterNames()
    {
        // Lists only application parameters. System parameters are left out, though getParameter
        // still returns them.
        return m_appParams.keys();
    }

    
    /**
     * Returns a map of all application parameters
     */
    public Map getParameterMap() {
    	// Returns the live table itself, keyed by name with MultiValue values, so changes made
    	// through it affect this request.
    	return m_appParams;
    }

    /**
     * Returns a table of all parameters of the specified type
     * in this request. If the request has no parameters of the
     * specified type, the method returns an empty Hashtable.
     */
    public Hashtable getParameters(ParameterType type)
    {
        Hashtable rv;
        if (ParameterType.SYSTEM == type)
            rv = m_systemParams;
        else
            rv = m_appParams;
        return rv;
    }


    /**
     * Returns an Enumeration of String objects containing the names of the
     * parameters of the specified type contained in this request. If the
     * request has no parameters of the specified type, the method returns
     * an empty Enumeration.
     */
    public Enumeration getParameterNames(ParameterType type)
    {
        Enumeration rv = null;
 
        if (ParameterType.SYSTEM == type)
            rv = m_systemParams.keys();
        else
            rv = m_appParams.keys();
        return rv;
    }


    /**
     * Returns true if the MultiValue object is storing a single
     * value for a parameter.
     * Returns false if there is more tha one value for a parameter.
     * @param name  a String specifying the name of the parameter
     * @return if valid parameter, returns true or false if single
     *       value or multiple values, respectively, returns null
     *       if the name is invalid.
     */
    public Boolean isSingleValueParameter(String name)
    {
        // Null rather than false means the parameter is absent.
        Boolean rv = null;
        MultiValue param = null;
 
        if (isSystemParameter(name))
            param = (MultiValue) m_systemParams.get(name);
        else
            param = (MultiValue) m_appParams.get(name);

        if (param != null)
            rv = new Boolean(param.isSingleValue());
        return rv;
    }


    /**
     * Returns the value of a request parameter as a String, or null
     * if the parameter does not exist.
     * You should only use this method when you are sure the parameter
     * has only one value.  If the parameter might have more than one
     * value, use getParameterValues().
     * If you use this method with a parameter that contains multiple values,
     * the value returned is the first value stored in the object. 
     *
     * @param name  a String specifying the name of the parameter
     * @return a String representing the single value of the parameter
     * @see javax.servlet.ServletRequest#getParameter 
     */
    public String getParameter(String name)
    {
        String rv = null;
        MultiValue param = null;
 
        if (isSystemParameter(name))
            param = (MultiValue) m_systemParams.get(name);
        else
            param = (MultiValue) m_appParams.get(name);

        if (param != null)
            rv = param.getValue();
        return rv;
    }


    /**
     * Returns an array of String objects containing all of the 
     * values the given request parameter has, or null if the 
     * parameter does not exist.
     * If the parameter has a single value, the array has a length 
     * of 1. 
     *
     * @param name  a String specifying the name of the parameter
     * @return an array of String objects containing the parameter's values
     * @see javax.servlet.ServletRequest#getParameterValues
     */
    public String[] getParameterValues(String name)
    {
        String[] rv = null;
        MultiValue param = null;
	
        if (isSystemParameter(name))
            param = (MultiValue) m_systemParams.get(name);
        else
            param = (MultiValue) m_appParams.get(name);
        if (param != null)
            rv = param.getValues();
        return rv;
    }

    /**
     * The first value for a name creates its MultiValue, and every later value with that name is
     * added to the same object.
     */
    private void addParameter(Hashtable table, String paramName, 
                              String paramValue)
    {
        MultiValue param = (MultiValue) table.get(paramName);

        // param will not be null if there are 2 or more values of the same name
        if (param == null)
        {
            param = new MultiValue(paramName, paramValue);
            table.put(paramName, param);
        }
        else
        {
            param.addValue(paramValue);
        }
    }


    private void setParameter(Hashtable table, String paramName,
                              String paramValue)
    {
        MultiValue param = new MultiValue(paramName, paramValue);
        table.put(paramName, param);
    }
	
    private void replaceParameter(Hashtable table, String name, String value)
    {
        MultiValue param = new MultiValue(name, value);
        table.put(name, param);
    }

    
    /**
     * Returns the sid of the browsing session assigned by the server to
     * distinguish this client session from others.
     * 
     * @return a String representing the sid
     */
    protected String getSessionId() {
    	// Reads the wrapped request directly, bypassing the system-parameter table.
    	return super.getParameter("PAsid");
    }
    

    /**
     * Copies the wrapped request's parameters into the system and application tables, expanding
     * PAckey, PAep, param and _mselect values and turning form-action fields into URL and
     * FORM_METHOD. Values are appended, so running it twice stores each one twice.
     */
    public void parseParameters()
    {
        Logger logger = Logger.getInstance();

        boolean containsMSelectVars = false;

        // Only "true", in any letter case, enables the _mselect splitting below. Otherwise
        // _mselect parameters are copied through like any other.
        String paMSelect =  super.getParameter("PAMSelect");
        if (paMSelect != null && paMSelect.equalsIgnoreCase("true"))
            containsMSelectVars = true;

          // get PAaction value
        String[] paAction = super.getParameterValues("PAaction");

        // put paAction values into hashset for a quick lookup
        HashSet actionSet = new HashSet();
        // Values of PAaction are themselves parameter names. Collecting them lets the loop skip
        // those parameters and find the submitted one after the loop.
        if (paAction != null && paAction.length > 0)
        {
            for (int i = 0; i < paAction.length; i++)
            {
                actionSet.add(paAction[i]);
            }
        }

        // parse the parameters
        Enumeration e = super.getParameterNames();
        while (e.hasMoreElements())
        {
            String paramName = (String) e.nextElement();
            String paramValue = null;

            // The value of PAckey names a URL cached in the session. Its last character is dropped
            // before the lookup. The session must already be set by findSession, because
            // getSdkSession does no lookup of its own and returns null otherwise.
            if (paramName.equals("PAckey"))
            {
                String cacheKey = (String) super.getParameter(paramName);
                if (cacheKey != null && cacheKey.length() > 0) // issue retrieving param
                {
                    // remove trailing character
                    cacheKey = cacheKey.substring(0, cacheKey.length() - 1);
                    SdkSession session = getSdkSession();
                    logger.logRT(this, "Cache key = " + cacheKey);
                    String cachedURL = session.retrieveURL(cacheKey);
                    if (cachedURL == null)
                    {
                        int logLevel = logger.getLogLevel();
                        if (logLevel >= 0)
                            logger.logError(this, 
                                            "Could not find the cached URL for "
                                            + "PAckey =  " 
                                            + cacheKey);
                        continue;
                    }
                    int logLevel = logger.getLogLevel();
                    if (logLevel >= 3)
                        logger.logRT(this, "Result of un-Caching URL: " 
                                     + cachedURL);
                    extractParameters(cachedURL);
                }
                continue;
            }

            // A PAep or param value holding '?' contributes only the parameters of its query
            // string, under their own names. A value without '?' is kept whole under PAep or
            // param.
            if (paramName.equals("PAep") || paramName.equals("param"))
            {
            	String[] vals = super.getParameterValues(paramName);
            	if (vals == null)
            		continue;
            	
            	for (int i = 0 ; i < vals.length; i++){	
            		int index = vals[i].indexOf('?');
            		if (index != -1)
            		{
            			// there is a query string, extract parameters from it
            			extractParameters(vals[i].substring(index + 1));
            		}
            		else
            		{
            			// escaped URL
            	        paramValue = vals[i];
            	        addParameter(paramName, paramValue);
            		}
            	}
                continue;
            }

            // skip the form action bookkeeping parameters
            if (paramName.equals("PAMSelect") || paramName.equals("PAaction") ||
                actionSet.contains(paramName) || 
                paramName.endsWith("_PAaction") || 
                paramName.endsWith("_PAmethod"))
                continue;

            if (containsMSelectVars && paramName.startsWith("_mselect"))
            {
                paramValue = super.getParameter(paramName);

                if (paramValue == null)
                {
                    addParameter(paramName.substring(8), "");
                    continue;
                }

                // Splits the value on ';' and adds each non-empty token under the name minus its
                // eight-character "_mselect" prefix. For example, "_mselectcolor=red;;blue;" adds
                // "red" and "blue" under "color", while "_mselectcolor=;" adds only "".
                int i = 0;
                int j = paramValue.indexOf(";");
               
                boolean done = false;
                boolean valueSet = false;

                do
                {
                    String token;
                   
                    if (j >= 0)
                    {
                        // there is another token 
                        token = paramValue.substring(i, j);
                        i = j + 1;
                        j = paramValue.indexOf(";", i);
                    } 
                    else
                    {
                        token = paramValue.substring(i);
                        done = true; // this is the last token
                    }
                    if (token != null && token.length() > 0)
                    {
                        addParameter(paramName.substring(8), token);
                        valueSet = true;
                    }
                } while (!done) ;

                // make sure the parameter is added even without a value
                if (!valueSet)
                {
                    addParameter(paramName.substring(8), "");
                }
                continue;
            }

            String[] paramValues = super.getParameterValues(paramName);
            // A parameter with no values is still recorded, with an empty string.
            if (paramValues == null || paramValues.length == 0)
            {
                addParameter(paramName, "");
                continue;
            }
            for (int i = 0; i < paramValues.length; i++)
            {
                addParameter(paramName, paramValues[i]);
            }
        }

        if (paAction == null || paAction.length == 0)
        {
            // There is no form action information.
            return;
        }
        else
        {
            // Only the first listed action whose parameter was actually submitted is used. Its
            // name_PAaction and name_PAmethod fields become URL and FORM_METHOD, and the method
            // returns. If none was submitted, neither is added.
            for (int i =0; i < paAction.length; i++)
            {
                // find the value of PAaction  
                String value = super.getParameter(paAction[i]);
                if (value != null)
                {
                    // find the value of hidden PAaction input field
                    String url = super.getParameter(paAction[i] + 
                                                    "_PAaction");
                    String method = super.getParameter(paAction[i] + 
                                                       "_PAmethod");
                    addParameter("URL", url);
                    addParameter("FORM_METHOD", method);
                    return;
                }
            }
        }
    }


    /**
     * Take a query string representing the full query string part of a URL
     * and extract each of the parameters out of it and add it to the
     * request parameters.
     */
    private void extractParameters(String parameters)
    {
        // The encoding is detected once for the whole string and applied to every name and value.
        String encoding = CharacterTranscoder.getCharacterEncoding(parameters);

        int i = 0;
        int j = parameters.indexOf("&");

        boolean done = false;

        do
        {
            String token;
            if (j >= 0)
            {
                token = parameters.substring(i, j);
                i = j + 1;
                j = parameters.indexOf("&", i);
            }
            else
            {
                token = parameters.substring(i);
                done = true; // this is the last token
            }

            // Tokens without '=' are dropped, while an empty value is kept. For "a=1&b&c=" this
            // adds a="1" and c="".
            int index = token.indexOf('=');
            if (index != -1)
            {
                String paramName = token.substring(0, index);
                // The name of the parameter needs to be unescaped
                // and decoded according to its encoding.
                String decodedParamName = null;
                try
                {
                    decodedParamName = CharacterTranscoder.unescapeURL(
                        paramName);
                    if (encoding != null)
                        decodedParamName = 
                            CharacterTranscoder.decode(decodedParamName, 
                                                           encoding);
                }
                catch (Exception ex)
                {
                    // If unescaping or decoding fails, the raw name is used, so one bad token
                    // never stops the rest.
                    decodedParamName = paramName;
                }

                String paramValue = 
                    token.substring(index + 1, token.length());

                String decodedParamValue = null;
                try
                {
                    decodedParamValue = CharacterTranscoder.unescapeURL(
                        paramValue);
                    if (encoding != null)
                        decodedParamValue = 
                            CharacterTranscoder.decode(decodedParamValue, 
                                                       encoding);
                }
                catch (Exception ex)
                {
                    // Same fallback for the value: the raw text is stored.
                    decodedParamValue = paramValue;
                }
                addParameter(decodedParamName, decodedParamValue); 
            }
        } while (!done);
    }

    /* (non-Javadoc)
     * @see oracle.panama.xhtml.XRequest#getXFormsParameters()
     */
    public XFormsParameter[] getXFormsParameters()
    {
        // Returns a copy, so changes to the array leave the list held here untouched.
        XFormsParameter[] array = new XFormsParameter[m_xformsParams.size()];
        m_xformsParams.copyInto(array);
        return array;
    }

    public void setTypeMismatchedTargets(Vector typeMismatchedTargets)
    {
        m_typeMismatchedTargets = typeMismatchedTargets;
    }

    public Vector getTypeMismatchedTargets()
    {
        return m_typeMismatchedTargets;
    }

    public boolean hasXFormsFacetValidationError()
    {
        // True only when a non-empty mismatch list has been set; null and empty both mean no
        // error.
        return ((m_typeMismatchedTargets != null) && 
                (m_typeMismatchedTargets.size() > 0));
    }
    
    public XFormsDocument getXFormsDocument() {
        // An explicitly set document wins. Otherwise the document is looked up in the session by
        // PAxfdoc on every call, which requires the session to be set.
        if (xformsDocument != null)
            return xformsDocument;
	    String docid = getXFormsDocumentId();
	    if (docid != null && docid.length() > 0)
	    {
	        return m_session.getXFormsDocument(docid);
	    }
	    else
	    {
	        return null;
	    }
	}
    
    public void setXFormsDocument(XFormsDocument doc)
    {
        xformsDocument = doc; 
    }
    
    public String getXFormsDocumentId()
    {
        return getParameter("PAxfdoc");
    }

    public void setXFormsDocumentId(String docid) {
        // Appends to PAxfdoc rather than replacing it. The document is resolved only when a
        // session is present; otherwise the stored document stays as it was.
        this.addParameter("PAxfdoc", docid);
        if (m_session != null) {
          XFormsDocument doc = m_session.getXFormsDocument(docid);
          setXFormsDocument(doc);
        }
    }

   
    /**
     * Create the virtual browser user agent string using the device in this request
     * @return the virtual browser user agent string for the device in this request
     */
    public String getVirtualBrowserUserAgent() { 
        // Requires the session to be set. A session without a device still yields the prefix
        // followed by the closing parenthesis.
        SdkDeviceV2 device = this.getSdkSession().getDevice(); 
        String userAgent = null; 
        if (userAgent == null) { 
            StringBuffer buff = new StringBuffer();
            buff.append(HttpConstants.PTG_9040_USER_AGENT_PREFIX); 
            if (device != null) { 
                String media = DeviceV2Util.getAttributeString(device, "Media");
                if (media != null && media.length() > 0) { 
                    buff.append("; ");                 
                    buff.append(media);
                }
                
                boolean isAsync = DeviceV2Util.getAttributeBoolean(device, "MessagingBased");
                if (isAsync) { 
                    buff.append("; async");  
                }
                
                boolean isPaged = DeviceV2Util.getAttributeBoolean(device, "PagedMedia");
                if (isPaged) { 
                    buff.append("; paged");  
                }
                boolean isColor = DeviceV2Util.getAttributeBoolean(device, "ColorCapable");
                int bitsPerComponent = DeviceV2Util.getAttributeInt(device, "BitsPerPixel");
                
                // The bit count follows the colour word with no separator, so a colour device with
                // 16 bits per pixel adds "; color16". Nothing is added when the count is zero or
                // less.
                if (bitsPerComponent > 0) {
                    if (isColor) { 
                        buff.append("; color"); 
                    } 
                    else { 
                        buff.append("; monochrome");
                    }
                    buff.append(bitsPerComponent);
                }
        
                // A grid device gets "; grid" before its size. Both branches add the size only
                // when width and height are positive, as in "; 128x160".
                boolean isGrid = "true".equals(DeviceV2Util.getAttributeString(device, "Grid")) ? true : false;
               
                if (isGrid) { 
                    int cols = DeviceV2Util.getAttributeInt(device, "DeviceWidth");
                    int rows = DeviceV2Util.getAttributeInt(device, "DeviceHeight");
                    buff.append("; grid"); 
                    if (cols > 0 && rows > 0) {
                        buff.append("; "); 
                        buff.append(cols);
                        buff.append('x'); 
                        buff.append(rows); 
                    }
                }
                else 
                { 
                    int screenWidth = DeviceV2Util.getAttributeInt(device, "DeviceWidth"); 
                    int screenHeight = DeviceV2Util.getAttributeInt(device, "DeviceHeight");
                    if (screenWidth > 0 && screenHeight > 0) { 
                        buff.append("; "); 
                        buff.append(screenWidth);
                        buff.append('x'); 
                        buff.append(screenHeight); 
                    }
                } 
                
                // tables
                boolean isTables = device.getDeliveryContextAttributeBoolean("TablesCapable");
                if (isTables) { 
                    buff.append("; tables"); 
                }
            }    
            // With Media "xhtml", no async or paged flags, 8-bit colour, no grid, a 176x208 screen
            // and tables, the result is the prefix followed by "; xhtml; color8; 176x208;
            // tables)".
            buff.append(')');             
            userAgent = buff.toString();  
        }
        
        return userAgent; 
    }
}
