package oracle.wireless.me.server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletContext;

/**
 *    The logger class for writing access logs and other error logs
 */
public class J2MEProxyServerLog {

	/** Default J2MEProxyServerLog */
	private static J2MEProxyServerLog instance = new J2MEProxyServerLog();

    /** Name of file for request logs */
    private static final String REQUEST_FILE_NAME = "j2me_access.log";

	/** Default locale for logging DATE with request */
	private static final Locale defaultLocale = new Locale("en", "US");

	/** Separator for log fields */
	private static final String FIELD_INDICATOR="#";

	/** Directory for all log files: Default is System temp dir */
	private String logDir = null;

	/** PrintWriter used for writing access log */
	private PrintWriter logWriter = null;

	private J2MEProxyServerLog() {
		logDir = findLogDir();
		logWriter = openWriter(logDir, REQUEST_FILE_NAME);
	}

	private String findLogDir() {

		String logDir = J2MEUtil.getModeSupportObject().getLogDir();

		if (logDir != null) {
			File forLogFileDir = new File(logDir);
			if (!forLogFileDir.exists() || !forLogFileDir.isDirectory()) {
				logDir = null;
			}
		}

		// if not set, then use default tmp dir location of the OS
		if (logDir == null) {
			String defaultTmpDir = (System.getProperty("java.io.tmpdir") != null) &&
			                       (System.getProperty("java.io.tmpdir").trim().length() != 0) ?
				                    System.getProperty("java.io.tmpdir") :
			                       (System.getProperty("os.name").startsWith("Win") ? "C:\\TEMP\\" : "/tmp/");
			logDir = defaultTmpDir;
		}

		return logDir;
	}

	synchronized void newLogDirSet() {

		logDir = findLogDir();

		// close and reopen writer which uses logDir
		if (logWriter != null) {
			logWriter.flush();
			logWriter.close();
		}
		logWriter = openWriter(logDir, REQUEST_FILE_NAME);

	}

	/**
	 * <p> Finalize method: called by Garbage collector. </p>
	 */
	protected void finalize() throws Throwable {

		logWriter.flush();
		logWriter.close();
		super.finalize();

	} //finalize

	/**
     *    Writes a request to the access log
     */
    public void LogRequest(String remoteHost, String remoteAddress, String namespace, String service, String sessionId)  {

		String msg = getRequestString(remoteHost, remoteAddress, namespace, service, sessionId);

        try {
			synchronized (this) {
				logWriter.println(msg);
				logWriter.flush();
				if (logWriter.checkError()) {
					throw new IOException();
				}
			}
		}
		catch (Exception ex)  {
			// Last resort error log to system err
			System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("failed.to.log.colon").concat(" ").concat(msg)));
			ex.printStackTrace(System.err);
		}

    } //LogRequest

	/**
     *    Logs method for any Exception for a request
     */
    public void LogException(String remoteHost, String remoteAddress, String namespace, String service, String sessionId, Exception e)  {

		String msg = getRequestString(remoteHost, remoteAddress, namespace, service, sessionId);

        try {
			J2MEUtil.getModeSupportObject().logError(msg);
			J2MEUtil.getModeSupportObject().logException(e);
		}
		catch (Exception ex)  {
			// Last resort error log to system err
			System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("failed.to.log.colon").concat(" ").concat(msg)));
			ex.printStackTrace(System.err);
		}

    } //LogException

	/**
     *    Logs method for any Exception
     */
    public void LogException(String className, String methodName, Exception e)  {

		String msg = getExceptionString(className, methodName);

        try {
			J2MEUtil.getModeSupportObject().logException(e);
		}
		catch (Exception ex)  {
			// Last resort error log to system err
			System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("failed.to.log.colon").concat(" ").concat(msg)));
			ex.printStackTrace(System.err);
		}

    } //LogException

	/**
     *    Logs method for any Error
     */
    public void LogError(String className, String methodName, String errorMsg)  {

		String msg = getErrorString(className, methodName, errorMsg);

        try {
			J2MEUtil.getModeSupportObject().logError(msg);
		}
		catch (Exception ex)  {
			// Last resort error log to system err
			System.err.println(errorMiddle.concat(J2MEUtil.messages.getString("failed.to.log.colon").concat(" ").concat(msg)));
			ex.printStackTrace(System.err);
		}

    } //LogError

	/**
     *    Logs method for any Debug
     */
    public void LogDebug(String msg)  {

		try {
			J2MEUtil.getModeSupportObject().logError("DEBUG: " + msg);
		}
		catch (Exception ex)  {
			// Last resort error log to system err
			System.err.println(errorMiddle.concat("DEBUG log: ".concat(J2MEUtil.messages.getString("failed.to.log.colon").concat(" ").concat(msg))));
			ex.printStackTrace(System.err);
		}

    } //LogDebug


	/**
	 * 	Helper method for constructing the request message for logging
	 *	@return		String containing the full request message
	 */
	private String getRequestString(String remoteHost, String remoteAddress, String namespace,
									String service, String sessionId) {

		StringBuffer strb = new StringBuffer(getDateString());

		strb.append(FIELD_INDICATOR);
		strb.append(remoteHost);
		strb.append(FIELD_INDICATOR);
		strb.append(remoteAddress);
		strb.append(FIELD_INDICATOR);
		strb.append(namespace);
		strb.append(FIELD_INDICATOR);

		strb.append(service);
		strb.append(FIELD_INDICATOR);
		strb.append(sessionId);
		strb.append(FIELD_INDICATOR);

		return strb.toString();

	}

	/**
	 * 	Helper method for constructing the exception message for logging
	 *	@return		String containing the full exception message
	 */
	private String getExceptionString(String className, String methodName) {

		StringBuffer strb = new StringBuffer(getDateString());

		strb.append(FIELD_INDICATOR);
		strb.append("EXCEPTION in: ");
		strb.append(className);
		strb.append(".");
		strb.append(methodName);
		strb.append(FIELD_INDICATOR);

		return strb.toString();

	}

	/**
	 * 	Helper method for constructing the error message for logging
	 *	@return		String containing the full error message
	 */
	private String getErrorString(String className, String methodName, String errorMsg) {

		StringBuffer strb = new StringBuffer(getDateString());

		strb.append(FIELD_INDICATOR);
		strb.append("ERROR in: ");
		strb.append(className);
		strb.append(".");
		strb.append(methodName);
		strb.append(FIELD_INDICATOR);
		strb.append(errorMsg);
		strb.append(FIELD_INDICATOR);

		return strb.toString();

	}


	/**
     * 	Helper method for getting Current DateString in required format
     *	@return		Current DateString in required format
     */
    private String getDateString() {

		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, defaultLocale).format(new Date());

	} //getDateString

	/**
     * 	Helper method for getting logWriter
     *	@return		logWriter
     */
    protected PrintWriter getLogWriter() {
		return logWriter;
	} //getLogWriter


	/**
	 * Opens a log writer appending to the file in the given directory.
	 * The filename can specify the time in seconds as {0} (See MessageFormat).
	 * @return PrintWriter for the log file, or null on error
	 */
	protected synchronized PrintWriter openWriter(String dir, String name) {

		PrintWriter writer ;
		File logFile = null;

		String fname = null;

		try {
			Object []args = { String.valueOf((System.currentTimeMillis() / 1000L)) };
			fname = MessageFormat.format(name, args);
			logFile = new File(dir, fname);

			writer = new PrintWriter( new BufferedWriter(new FileWriter(logFile.getPath(), true)));
		}
		catch (IOException e) {

			String error1 = J2MEUtil.messages.getString("error.open.logfile.colon");
			String error2 = J2MEUtil.messages.getString("directory.colon");
			String error3 = J2MEUtil.messages.getString("error.message.colon");
			String errorMsg = error1.concat(" ").concat(fname).concat(" ").concat(error2).concat(" ").concat(dir)
								.concat(" ").concat(error3).concat(" ").concat(e.getLocalizedMessage());
			System.err.println(errorMsg);

			writer = null;
		}

		return writer;

	} //openWriter


    public static J2MEProxyServerLog getInstance() {
		J2MEUtil.getModeSupportObject().initLogger();
        return instance;
    } //getInstance

    public static J2MEProxyServerLog getInstance(ServletContext servletContext) {
        J2MEUtil.getModeSupportObject().initLogger(servletContext);
        return instance;
    }

    public static void main(String []argvs) {
        J2MEProxyServerLog l = getInstance();
        String sessionId = "abcde";
        l.LogRequest("workstation1", "127.0.0.1", "DEFAULT", "push.send", sessionId);
        Exception e = new Exception("nothing");
        l.LogException("workstation1", "127.0.0.1", "DEFAULT", "push.send", sessionId, e);
        l.LogRequest("workstation1", "127.0.0.1", "DEFAULT", "push.send2", sessionId);
        e = new Exception("nothing2");
        l.LogException("workstation1", "127.0.0.1", "DEFAULT", "push.send", sessionId, e);
       System.exit(0);
    }

	/**
	 * 	Prefix for error messages written to System.err
	*/

	private static final String errorMiddle =
								"[J2MEProxyServer] ";
} //J2MEProxyServerLog
