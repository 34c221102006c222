package oracle.wireless.me.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.wireless.me.util.XmlCompressor;

/**
 *	A servlet for handling web service requests from J2ME clients.
 *	Also handles requests to refresh the service repository.
 */
public class J2MEProxyServer extends HttpServlet
{
	/** Session attribute key under which the SavedService is stored*/
	static final String SAVED_SERVICE_ATTR = "oracle.wireless.me.server.SavedService";

	/** Contains the default servlet output message*/
	static final String DEFAULT_MESSAGE =
		J2MEUtil.messages.getString("get.default.message").concat("\n");

	/** Contains the repository refreshed message*/
	static final String REFRESH_MESSAGE = J2MEUtil.messages.getString("repository.refreshed");

	/** Contains the services title*/
	static final String SERVICES_TITLE =
		J2MEUtil.messages.getString("registered.services.colon").concat("\n");

	/** Contains the default buffer size*/
	static final int DEF_BUF_SIZE = 512;

	/** log for J2ME Proxy Server*/
    private J2MEProxyServerLog			logger;

	/**	Variable to check initialization of managed server*/
	private boolean initialized = false;

	/**	
	 *  Instructs the server to initialize and load registered service repository.
	 *
	 * 	@param			ServletConfig
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		ServletContext servletContext = config.getServletContext();

		J2MEUtil.setJ2MEServerHome(servletContext.getRealPath("/"));
		initialized = J2MEUtil.getModeSupportObject().initManagedServer(servletContext);
		if (initialized)
		{
			logger = J2MEProxyServerLog.getInstance(servletContext);
			Repository.getInstance().load(false);
		}
		else
		{
			String error1 = J2MEUtil.messages.getString("error.uc.colon");
			String error2 = J2MEUtil.messages.getString("init.managed.server.failed");
			System.err.println(errorMiddle.concat(error1.concat(" ").concat(error2)));
			throw new ServletException(J2MEUtil.messages.getString("register.proxy.server.failed"));
		}
    }

	/**
	 * Instructs the server to reload its service repository when refresh
	 * parameters are given; otherwise reports the server home or the
	 * registered services.
	 *
	 *	@param			HttpServletRequest
	 *	@param			HttpServletResponse
	 */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		PrintWriter out;
		// For reporting the URL of webservice
		J2MEUtil.setProxyURL(request.getRequestURL().toString());
		String event       = request.getParameter("refreshEvent");
		String serviceName = request.getParameter("serviceName");
		String namespace   = request.getParameter("namespace");
		String xmlOnly     = request.getParameter("xml");
		String logDir      = request.getParameter("PROXY_LOG_DIR");
		String getJ2MEServerHome = request.getParameter("getJ2MEServerHome");
		String body        = DEFAULT_MESSAGE;

		ServiceRepository servRep;

		if ((logDir != null) && (logDir.trim().length() > 0))
		{
			try
			{
				// only a directory inside the server home is taken
				if (new File(logDir).getCanonicalFile().toPath().startsWith(
						new File(J2MEUtil.getJ2MEServerHome()).getCanonicalFile().toPath()))
					J2MEUtil.setLogDirectory(logDir);
			}
			catch (Exception e)
			{
				throw new ServletException(e);
			}
		}

		try
		{
			servRep = ServiceRepository.getInstance();
		}
		catch(Exception e)
		{
			if (e instanceof IOException)
			{
				e.fillInStackTrace();
				throw (IOException)e;
			}
			//else
			ServletException se = new ServletException(e);
			se.fillInStackTrace();
			throw se;
		}

		//check for these parameters
		if(event != null && serviceName != null && namespace != null)
		{
			//These set param is to refresh repository
			//send update signal to repository
			servRep.reloadRepository(event, serviceName, namespace);
			//set body to refresh message
			body = REFRESH_MESSAGE;
		}
		else if (getJ2MEServerHome != null)
		{
		    try
			{
				body = J2MEUtil.getJ2MEServerHome();
			}
			catch (Exception e)
			{
				ServletException se = new ServletException(e);
				se.fillInStackTrace();
				throw se;
			}
		}
		else   // no parameters
		{
			//Check for and create, if necessary, a session for the current request
			request.getSession(true);
			//check for xml only request
			if(xmlOnly != null)
			{
				//xml only param was set, only send back xml of registry
				body = servRep.getRepositoryDescription(false);
			}
			else
			{
				//otherwise send xml and other information
				body = DEFAULT_MESSAGE.concat(SERVICES_TITLE)
						.concat(servRep.getRepositoryDescription(false));
			}
		}

		//set up response
		out = new PrintWriter(response.getOutputStream());

		if(xmlOnly != null)
		{
			//send only xml of repository
			response.setContentType("text/xml");
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println(body);
		}
		else if (getJ2MEServerHome != null)
		{
			//send J2ME Server Home path
			response.setContentType("text/plain");
			out.println(body);

		}
		else
		{
			//return all info in an html
			response.setContentType("text/html");
			out.println("<html>");
			out.println("<head><title>Oracle J2ME Proxy Server</title></head>");

			out.println("<body><p><plaintext>");
			out.println(body);
			out.println("</plaintext></p></body></html>");
		}
		out.close();
    }

	/**	
	 *	Receives incoming requests in XML and sends them to the appropriate service.
	 *
	 *  @param     		HttpServletRequest
	 *  @param     		HttpServletResponse
	 *	@exception		ServletException
	 *	@exception		IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// For reporting the URL of webservice
		J2MEUtil.setProxyURL(request.getRequestURL().toString());

		byte[] compSource = null;
		byte[] compResult = null;

		// look for namespace and service name in headers pass to dispatcher
		String namespace = request.getHeader("x-ora-namespace");
		String serviceName = request.getHeader("x-ora-service");
		if ((serviceName == null) || (serviceName.trim().length() <  1))
		{
			// log error - no service name

			String errorMsg = J2MEUtil.messages.getString("service.name.null");
			logger.LogError("J2MEProxyServer", "doPost", errorMsg);

			String error1 = J2MEUtil.messages.getString("error.request.uc.colon");
			System.err.println(errorMiddle.concat(error1.concat(" ").concat(errorMsg)));
			sendXmlRpcError(response, 2, errorMsg);

			return;
		}

		if ((namespace == null) || (namespace.trim().length() <  1))
		{
			namespace = "DEFAULT";
		}
		boolean storedResp = false;
		int ackNum = 0;
		String ackNumStr = request.getHeader("x-ora-ack-res");
		if (ackNumStr != null)
		{
			ackNum = Integer.parseInt(ackNumStr);
		}

		long reqID = 0;
		String reqIDStr = request.getHeader("x-ora-req-id");
		if (reqIDStr != null)
		{
			reqID = Long.parseLong(reqIDStr);
		}

		boolean disableSession = false;
		String disSess = request.getHeader("x-ora-sess-dis");
		if ((disSess != null) && (disSess.equals("true")))
		{
			disableSession = true;
		}

		String uName = request.getHeader("x-ora-un");
		String pWord = request.getHeader("x-ora-pw");
		request.getHeader("Cookie");

		int maxRes = 0;
		String maxResStr = request.getHeader("x-ora-max-res");
		if (maxResStr != null)
		{
			maxRes = Integer.parseInt(maxResStr);
		}

		boolean multHttp = false;
		if (maxRes > 0)
		{
			String multHttpStr = request.getHeader("x-ora-mult-http");
			if ((multHttpStr != null) && (multHttpStr.equals("true")))
			{
				multHttp = true;
			}
		}

		if (ackNum == 0)   // Only get input from request if ackNum is 0 (and won't be parsing
		{                  // multiple responses for receiving multiple parts from J2MEMIDlet)
			//read all bytes from request
			InputStream sourceInputStream = request.getInputStream();

			String reqLengthStr = request.getHeader("Content-Length");
			int reqLength = (reqLengthStr != null) ? Integer.parseInt(reqLengthStr) : Integer.MAX_VALUE;
			int bRead = 0;
			//get up to reqLength bytes from the source, growing the buffer with the bytes received
			ByteArrayOutputStream sourceBytes = new ByteArrayOutputStream(DEF_BUF_SIZE);
			byte[] compPiece = new byte[DEF_BUF_SIZE];
			int bReadPiece = 0;
			while ((bRead < reqLength) &&
					((bReadPiece = sourceInputStream.read(compPiece, 0,
							Math.min(compPiece.length, reqLength - bRead))) > 0))
			{
				sourceBytes.write(compPiece, 0, bReadPiece);
				bRead += bReadPiece;
			}
			compSource = sourceBytes.toByteArray();

			//is whole request read?
			if((reqLengthStr != null) && (bRead != reqLength))
			{
				//request hasn't been read fully
				//log it
				logger.LogError("J2MEProxyServer", "doPost", J2MEUtil.messages.getString("request.not.read"));

				String error1 = J2MEUtil.messages.getString("error.uc.colon");
				String error2 = J2MEUtil.messages.getString("request.not.read.uc");
				System.err.println(errorMiddle.concat(error1.concat(" ").concat(error2)));
				System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("request.length.colon")
						.concat(" ").concat(Integer.toString(reqLength))));
				System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("total.bytes.read.colon")
						.concat(" ").concat(Integer.toString(bRead))));

				System.err.flush();
			}
		}

		//Check for and create, if necessary, a session for the current request
			HttpSession session = request.getSession(true);

		//log request information
		logger.LogRequest(request.getRemoteHost(), request.getRemoteAddr(), namespace, serviceName, session.getId());

		SavedService savedService;
		if (session.isNew() || disableSession || (session.getAttribute(SAVED_SERVICE_ATTR) == null))
		{
			savedService = new SavedService();
			session.setAttribute(SAVED_SERVICE_ATTR, savedService);
		}
		else
		{
			savedService = (SavedService)session.getAttribute(SAVED_SERVICE_ATTR);
		}

		savedService.setHost(request.getRemoteHost(), request.getRemoteAddr(), session.getId());

		if ((uName != null) && (uName.trim().length() > 0))
		{
			savedService.setUsernamePassword(namespace, serviceName, uName, pWord);
		}

		ServletOutputStream out;
		boolean gotPiece = false;
		int reqNum = 0;
		int reqTot = 0;
		String reqNumStr = request.getHeader("x-ora-req-num");
		if (reqNumStr != null)
		{
			gotPiece = true;
			String reqTotStr = request.getHeader("x-ora-req-tot");
			reqNum = Integer.parseInt(reqNumStr);
			reqTot = Integer.parseInt(reqTotStr);
			savedService.addRequestPiece(reqID, compSource);
			//return request piece number to the MIDlet to signal that the packet has been received
			response.setHeader("x-ora-ack-num", reqNumStr);
			if (reqNum < reqTot)
			{
				//used for sending the packet received notification to MIDlet
				response.setContentType("text/xml");

				//Output of size 0 stream for received notification
				response.setContentLength(0);
				out = response.getOutputStream();
				out.flush();
			}
		}

		// If no 'part' header exists or the number of all the request parts are done
		// (= 'tot' header) we can process and create the response and return now
		if ((!gotPiece && (ackNum == 0)) || (gotPiece && (reqNum == reqTot)))
		{
			String compStr;
			if (gotPiece)
			{
				// Get all pieces from saved request & store as XML source for service dispatcher
				int allIndex = 0;
				int totSize = savedService.getRequestSizeBytes(reqID);
				byte[] allBytes = new byte[totSize];
				byte[] pieceArr;
				for (pieceArr = savedService.getNextRequestPiece(reqID);
							pieceArr != null;
							pieceArr = savedService.getNextRequestPiece(reqID))
				{
					System.arraycopy(pieceArr, 0, allBytes, allIndex, pieceArr.length);
					allIndex += pieceArr.length;
				}
				compStr = new String(allBytes);
			}
			else
			{
				compStr = new String(compSource);
			}

            //Returns a String
			String uncompStr = XmlCompressor.getInstance().decodeXml(compStr);

			byte [] source = uncompStr.getBytes();
			compSource = null;  // no more need for compressed source so can release memory

			ByteArrayInputStream baInputStream = new ByteArrayInputStream(source);

			//dispatch request
			J2MEServiceDispatcher serviceDispatcher =
				new J2MEServiceDispatcher(namespace, serviceName, savedService);
			byte[] result = serviceDispatcher.dispatchReq(baInputStream);

			if( result == null )
			{
				// We should have at least a soap fault at this point,
				// so system should never get here
				System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("service.dispatch.null")));
			}

			//need to convert xml into String
			//Returns a String
			String uncompRes = new String(result);
			String compRes = XmlCompressor.getInstance().encodeXml(uncompRes);
			compResult = compRes.getBytes();

			if ((maxRes <= 0) || (compResult.length <= maxRes))
			{
				// No need to break up the compressed response and return separately

				//set the return type header to text/xml
				response.setContentType("text/xml");

				//set length since can e made to flush buffer
				response.setContentLength(compResult.length);

				//Output compressed stream to mobile client
				response.setBufferSize(DEF_BUF_SIZE);
				out = response.getOutputStream();
				out.write(compResult);
				out.flush();
			}
			else if (multHttp)
			{
				byte[][] responseArr = breakResponse(compResult, maxRes);
				for (int i = 0; i < responseArr.length; i++)
				{
					savedService.addResponsePiece(reqID, responseArr[i]);
				}
				storedResp = true;
			}
			else
			{
				//set the return type header to text/xml
				response.setContentType("text/xml");

				//set length since can e made to flush buffer
				response.setContentLength(compResult.length);

				response.setBufferSize(maxRes);
				out = response.getOutputStream();
				int pieceIndex = 0;
				int numPieces = compResult.length / maxRes;
				if ((compResult.length % maxRes) > 0) numPieces++;
				for (int i = 0; i < numPieces; i++)
				{
					int pieceLength = (i == (numPieces - 1)) ?
						(compResult.length - pieceIndex) : maxRes;
					out.write(compResult, pieceIndex, pieceLength);
					response.flushBuffer();
					pieceIndex += maxRes;
				}
			}
		}
		if (storedResp || (ackNum > 0))
		{
			byte[] resPiece = savedService.getResponsePiece(reqID, ackNum);
			if (resPiece != null)
			{
				response.setHeader("x-ora-res-num", String.valueOf(ackNum + 1));
				if (storedResp)
				{
					response.setHeader("x-ora-res-tot",
							String.valueOf(savedService.getResponseNumPieces(reqID)));
					response.setHeader("x-ora-tot-size",
							String.valueOf(savedService.getResponseSizeBytes(reqID)));
				}

				//set the return type header to text/xml
				response.setContentType("text/xml");

				//set length since can e made to flush buffer
				response.setContentLength(resPiece.length);

				//Output compressed stream to mobile client
				response.setBufferSize(DEF_BUF_SIZE);
				out = response.getOutputStream();
				out.write(resPiece);
				out.flush();
			}
			else
			{
				// No more lefts, tell MIDlet to stop asking and clear the cache
				savedService.emptyResponse(reqID);
				response.setHeader("x-ora-res-done", "1");

				//set the return type header to text/xml
				response.setContentType("text/xml");

				//set length since can e made to flush buffer
				response.setContentLength(0);

				//Output compressed stream to mobile client
				out = response.getOutputStream();
				out.flush();
			}
		}
	}

	/**	
	 *	Breaks up a response into smaller byte arrays.
	 *
	 *  @param     		the response
	 *  @param     		the max length of each piece
	 *	@return			the byte-array response in pieces
	 */
	private byte[][] breakResponse(byte[] response, int maxRes)
	{
		int numPieces = response.length / maxRes;
		int lastSize = response.length % maxRes;
		if (lastSize > 0) numPieces++;
		byte[][] retArr = new byte[numPieces][];
		int resIndex = 0;
		for (int i = 0; i < numPieces; i++)
		{
			int thisSize = ((lastSize > 0) && (i == (numPieces - 1))) ? lastSize : maxRes;
			retArr[i] = new byte[thisSize];
			for (int j = 0; j < thisSize; j++)
			{
				retArr[i][j] = response[resIndex];
				resIndex++;
			}
		}

		return retArr;
	}

	private void sendXmlRpcError(HttpServletResponse response, int  errorCode,
                        String errorMessage) throws IOException
	{
		//build the XML-RPC fault message
		StringBuffer  retbuf = new StringBuffer();
		retbuf.append("<?xml version=\"1.0\"?><methodResponse><fault><value><struct><member><name>faultCode</name><value><int>");
		retbuf.append(errorCode);
		retbuf.append("</int></value></member><member><name>faultString</name><value><string>");
		retbuf.append(errorMessage);
		retbuf.append("</string></value></member></struct></value></fault></methodResponse>");
		String errorXML = retbuf.toString();

		String errorXMLComp = XmlCompressor.getInstance().encodeXml(errorXML);

		//set up to send it
		response.setContentType("text/xml");
		response.setContentLength(errorXMLComp.length());

		//send the xml as a custom response
		ServletOutputStream out = response.getOutputStream();
		out.print(errorXMLComp);
		out.flush();

	}

     /**	
	 *	Prefix for error messages written to System.err
	*/ 
	 
	 private static final String errorMiddle =
									"[J2MEProxyServer] ";		


	public void destroy()
	{
		J2MEUtil.getModeSupportObject().servletDestroy();
		super.destroy();
	}
}
