package oracle.ord.media.adaptationserver;

import HTTPClient.HttpURLConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpConstants;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

/**
 * This class transforms between XML grammars, for example SVG to PALM or WML.
 * The servlet receives the parameters "git" and "got", which together name
 * the transform, for example "SVG.WML". The servlet looks in its init
 * parameters for the XSL stylesheet that performs the transformation.
 * Additional request parameters are passed to the XSL sheet as parameters.
 */
public class GrammarAdaptationServlet extends HttpServlet
{
	// Let's have 10 items in our pool
	private static int XSL_POOL_SIZE = 10;
	private myObjPool m_parserPool;
	private myObjPool m_xslProcessorPool;
	private Hashtable m_xslStyleSheets = new Hashtable();

	private boolean m_debug = true;

	// This is a list of all of the grammar transformations that we understand.
	private Hashtable m_grammarToGrammar = new Hashtable();

	// This is a list of any private name spaces that are defined by the 
	// grammar.adaptation.namespace.* init parameters.  This is to 
	// connect any extension names.
	private Hashtable m_grammarToGrammarNamespace = new Hashtable();

	// Just a local utility class to group parameter values.  Nothing fancy.
	private class XSLparam
	{
		String URI;
		String name;
		String value;
	}

	/**
	 * <PRE>
	 * First thing first, pools of parsers and processors, then the transform
	 * and namespace init parameters.
	 * </PRE>
	 *
	 * @param config - read in the servlet configuration information
	 * @exception     javax.servlet.ServletException - any exception in the 
	 *               method is passed through
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		m_parserPool = new myObjPool();
		m_xslProcessorPool = new myObjPool();

		// Make XSL_POOL_SIZE DOM parsers and xlst processors.  They cost a lot to 
		// make, so we'll reuse the ones we make here,
		for (int i = 0; i < XSL_POOL_SIZE; i++) {
			XSLProcessor p =  new XSLProcessor();
			p.showWarnings(true);
			// Processor warnings and errors go to standard error
			try {
				p.setErrorStream(System.err);
			}
			catch (IOException ie){}

			DOMParser dp = new DOMParser();
			// Add it to the pool
			m_xslProcessorPool.add(p);
			m_parserPool.add(dp);
		}

		// Here we will read in the servlet's init vars.
		// In this way we can configure other parameters for the 
		// doGetOrPostMethod. 
		getServletContext();
		Enumeration e = getInitParameterNames();
		while (e.hasMoreElements()) {
			String pName = (String) e.nextElement();
			String pValue;
			String prefix = "grammar.adaptation.transform.";
			if (pName.startsWith(prefix)) {
				pValue = getInitParameter(pName);
				pName = pName.substring(prefix.length());
				m_grammarToGrammar.put(pName.toLowerCase(), pValue);
			}

			prefix = "grammar.adaptation.namespace.";
			if (pName.startsWith(prefix)) {
				pValue = getInitParameter(pName);
				pName = pName.substring(prefix.length());
				m_grammarToGrammarNamespace.put(pName.toLowerCase(), pValue);
			}
		}
	}


	/**
	 * Handle any exceptions.
	 * 
	 * @param e The exception that was caught
	 * @param responseCode The HTTP response code to send if we are not
	 * sending back the exception
	 * @param response The response object.
	 */
	private void processException(Exception e, int responseCode,
			HttpServletResponse response)
	{
		try{

			if(m_debug){
				//Set the content type of the page...
				response.setContentType("text/plain");
				PrintStream ps = new PrintStream(response.getOutputStream());
				e.printStackTrace(ps);
				ps.flush();
			}
			log("Error in grammar adaptation conversion", e);
			response.sendError( responseCode);
		}catch(Exception ex){
			return;
		}
	}


	/**
	 * We are supporting the Http GET method.
	 *
	 * @param request - HttpServeletRequest
	 * @param response - the content type is taken from the "om" parameter,
	 * text/xml by default.
	 * @exception javax.servlet.ServletException - any exception in the
	 * doGetOrPostMethod is passed through
	 * @exception java.io.IOException - any exception in the doGetOrPostMethod is 
	 * passed through
	 */
	public void doGet(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, IOException
			{
		doGetOrPost(request, response);
	}

	/**
	 * We are supporting the Http POST method.
	 * 
	 * @param request - HttpServeletRequest
	 * @param response - the content type is taken from the "om" parameter,
	 * text/xml by default.
	 * @exception javax.servlet.ServletException - any exception in 
	 * the doGetOrPostMethod is passed through
	 * @exception java.io.IOException - any exception in 
	 * the doGetOrPostMethod is passed through
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, IOException
			{
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, IOException
			{

		// The grammar that we are converting from.  This will be in the GET 
		// parameter, "git"
		String grammarInType;

		// The grammar that we are converting to.  This will be in the GET 
		// parameter, "got"
		String grammarOutType;

		// This is the URL to fetch the grammar from.
		String grammarURL;

		// This is the mime type that the adaptation server respects in returning
		// the data.  The default mime type is "text/xml".
		String outputMime;


		// Vector of XSLparam
		Vector XSLparams;

		try	{
			// The grammar that we are converting from.  This will be in the GET 
			// parameter, "git"
			grammarInType = request.getParameter("git");

			// The grammar that we are converting to.  This will be in the GET 
			// parameter, "got"
			grammarOutType = request.getParameter("got");

			// This is the URL to fetch the grammar from.
			grammarURL = request.getParameter("gurl");

			// This is the mime type that the adaptation server respects in returning
			// the data.  The default mime type is "text/xml".
			outputMime = request.getParameter("om");
			if (outputMime == null || outputMime.length() == 0) {
				outputMime = "text/xml";
			}

			Enumeration e = request.getParameterNames();
			int i = 0;
			XSLparams = new Vector();
			while (e.hasMoreElements()) {
				String paramName = (String) e.nextElement();

				// Skip all of the keywords in this method, 
				// the rest will be passed into the XSL sheet as parameters.
				if (!paramName.equals("git") && !paramName.equals("got") && !paramName.equals("gurl") && !paramName.equals("om")) {
					XSLparam param = new XSLparam();
					param.URI = "";
					i = paramName.indexOf(':');
					if (i != -1) {
						// If this parameter named with an extension namespace
						// "SVG.PALM.pr:width"?
						String prefix = grammarInType + '.' + grammarOutType + '.' +
						paramName.substring(0, i);

						param.URI = 
							(String) m_grammarToGrammarNamespace.get(prefix.toLowerCase());

						param.name = paramName.substring(i + 1);
					}
					else {
						param.name = paramName;
					}

					param.value = quoteXPathLiteral(request.getParameter(paramName));
					XSLparams.add(param);
				}
			}
		}
		catch (Exception e) {
			processException(e, HttpServletResponse.SC_NOT_FOUND, response);
			return;
		}

		// Set the mime type for the servlet return
		response.setContentType(outputMime);

		XSLStylesheet transformXSL = 
			getStyleSheet(grammarInType, grammarOutType, request, response);

		if (transformXSL == null) {
			// getStyleSheet already sent the error response
			return;
		}

		// A connection to the grammar that needs to be transformed.
		URL inGrammarURL = new URL(grammarURL);
		HttpURLConnection inGrammarURLConn = new HttpURLConnection(inGrammarURL);
		// the SDK's own user agent, which the transcoder filter passes through untouched
		inGrammarURLConn.setRequestProperty("User-Agent", HttpConstants.PTG_9040_USER_AGENT_PREFIX + ")");

		// Do the transformation.
		InputStream inGrammarStream = null;
		try {
			inGrammarStream = inGrammarURLConn.getInputStream();
			transformGrammar(inGrammarStream , transformXSL, response, XSLparams);
		}
		finally {
			try {
				if (inGrammarStream != null) {
					inGrammarStream.close();
				}
			}
			finally {
				inGrammarURLConn.disconnect();
			}
		}
		response.getOutputStream().close();
			}


	/**
	 * Quote a value as an XPath string literal for use as an XSL parameter.
	 */
	private static String quoteXPathLiteral(String value) {
		if (value == null || value.indexOf('\'') == -1) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') == -1) {
			return "\"" + value + "\"";
		}
		// Both quote kinds present: build the literal with concat()
		StringBuffer sb = new StringBuffer("concat(");
		int start = 0;
		int quote;
		while ((quote = value.indexOf('\'', start)) != -1) {
			sb.append('\'').append(value.substring(start, quote)).append("',\"'\",");
			start = quote + 1;
		}
		sb.append('\'').append(value.substring(start)).append("')");
		return sb.toString();
	}


	/**
	 * Do the actual XSL transformation.
	 *
	 */
	public void transformGrammar(InputStream xformSource, 
			XSLStylesheet xformXSL,
			HttpServletResponse response,
			Vector XSLparams)
	throws IOException{

		DOMParser parser = (DOMParser) m_parserPool.checkOut();
		XSLProcessor xslProcessor = (XSLProcessor) m_xslProcessorPool.checkOut();

		try {
			parser.parse(xformSource); 
			XMLDocument xmlSrc = parser.getDocument();

			xslProcessor.resetParams();

			for (int i = 0; i < XSLparams.size(); i++) {
				XSLparam p = (XSLparam) XSLparams.get(i);

				xslProcessor.setParam(p.URI, p.name, p.value);
			}
			xslProcessor.processXSL(xformXSL, xmlSrc, response.getOutputStream());
			m_parserPool.checkIn(parser);
			m_xslProcessorPool.checkIn(xslProcessor);
		}
		catch (Exception e) {
			m_xslProcessorPool.checkIn(xslProcessor);
			m_parserPool.checkIn(parser);
			processException(e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response);
		}
	}


	/**
	 * Get the XSLStyleSheet needed to tranform the grammar 
	 */
	private synchronized XSLStylesheet getStyleSheet(String gramInType, 
			String gramOutType,
			HttpServletRequest request,
			HttpServletResponse response)
	{
		String transformKey = gramInType + "." + gramOutType;
		XSLStylesheet transformXSL = (XSLStylesheet)
		m_xslStyleSheets.get(transformKey.toLowerCase());


		// The stylesheet wasn't found, create it.
		if (transformXSL == null) {
			// Find the stylesheet URL for this transform.
			String transformURLStr = (String)
			m_grammarToGrammar.get(transformKey.toLowerCase());

			if (transformURLStr == null) {
				try{
					response.sendError( HttpServletResponse.SC_NOT_FOUND);
				}catch(Exception ex){
					return null;
				}
				return(null);
			}

			XSLProcessor xslProcessor = (XSLProcessor) m_xslProcessorPool.checkOut();

			try {
				URL transformURL;

				// is this an absolute pathname?  If not, then we need to construct
				// one. For now if there is a ":" in the name, just use it as is.
				if (transformURLStr.indexOf(":") > 0) {
					transformURL = new URL(transformURLStr);
				}
				else {
					String servletName = "http://" + request.getLocalName();

					// If the servers port is not port 80, we better tag it on
					int serverPort = request.getLocalPort();
					if (serverPort != 80) {
						servletName += ":" + serverPort;
					}

					// Append the context path
					servletName += request.getContextPath() + transformURLStr;

					transformURL = new URL(servletName);
				}

				transformXSL = xslProcessor.newXSLStylesheet(transformURL);
				m_xslProcessorPool.checkIn(xslProcessor);
			}
			catch (Exception e) {
				m_xslProcessorPool.checkIn(xslProcessor);
				processException(e, HttpServletResponse.SC_NOT_FOUND, response);
				return(null);
			}

			m_xslStyleSheets.put(transformKey.toLowerCase(), transformXSL);
		}

		return(transformXSL);
	}

	class myObjPool {
		private Vector locked = new Vector();
		private Vector unlocked = new Vector();

		public synchronized Object checkOut() {
			Object obj;
			while ((obj = lockedCheckOut()) == null) {
				try { 
					wait();
				}
				catch (Exception e) {
				};
			}

			return obj;
		}

		private synchronized Object lockedCheckOut() {
			Object obj = null;

			if (!unlocked.isEmpty()) {
				obj = unlocked.lastElement();
			}

			if (obj != null) {
				unlocked.remove(obj);
				locked.add(obj);
			}

			return obj;
		}

		synchronized void checkIn(Object obj) {
			locked.remove(obj);
			unlocked.add(obj);
			notify();
		}

		synchronized void add(Object obj) {
			unlocked.add(obj);
			notify();
		}
	}
}
