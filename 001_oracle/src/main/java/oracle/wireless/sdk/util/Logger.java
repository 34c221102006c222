package oracle.wireless.sdk.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.panama.http.HttpConstants;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.rt.SdkServiceContext;

import org.w3c.dom.Element;

/**
 * Process-wide singleton logger. A message is written when the current level is at least the
 * message's level, where a higher number is more verbose: ERROR 0 up to DEBUG_RT 4. A thread's
 * SdkServiceContext writer takes the place of the global writer when present.
 */
public class Logger {

    /**
     * Severity level for RT debug.
     */
    public final static String SEVERITY_DEBUG_RT = "DEBUG_RT";
    /**
     * Severity level for debug.
     */
    public final static String SEVERITY_DEBUG = "DEBUG";
    /**
     * Severity level for info.
     */
    public final static String SEVERITY_INFO = "INFO";
    /**
     * Severity level for warning.
     */
    public final static String SEVERITY_WARNING = "WARNING";
    /**
     * Severity level for error.
     */
    public final static String SEVERITY_ERROR = "ERROR";

    /**
     * The log level for RT debug.
     */
    public static final int LOG_LEVEL_DEBUG_RT = 4;
    /**
     * The log level for debug.
     */
    public static final int LOG_LEVEL_DEBUG = 3;
    /**
     * The log level for info.
     */
    public static final int LOG_LEVEL_INFO = 2;
    /**
     * The log level for warning.
     */
    public static final int LOG_LEVEL_WARNING = 1;
    /**
     * The log level for error.
     */
    public static final int LOG_LEVEL_ERROR = 0;

    private static Logger instance = new Logger();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
    private File logFile;
    private PrintWriter logWriter;
    private int logLevel;
    private boolean initialized;

    /**
     * Method to return the Logger instance
     *
     * @return Logger the Logger instance
     */
    public static Logger getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance() returns the only instance.
     */
    private Logger() {
    }

    /**
     * Method to initialize the Logger
     *
     * @param context the ServletContext object
     * @throws IOException When an I/O error occurs
     */
    public void init(ServletContext context)
    throws IOException {
        //Retrieve log level and log file location
        String logLevelStr = context.getInitParameter("wdk.log.level");
        // An absent or empty wdk.log.level means INFO.
        if ((logLevelStr == null) || (logLevelStr.length() == 0)) {
            logLevelStr = "INFO";
        }

        String logFileStr = context.getInitParameter("wdk.log.file");
        if ((logFileStr == null) || (logFileStr.length() == 0)) {
            // The default log file is <webapp>/logs/wdk.log, and its directory is created when
            // missing.
            String logDirStr = context.getRealPath("/logs");
            File logDir = new File(logDirStr);
            if (!logDir.exists()) logDir.mkdirs();

            logFile = new File(logDir, "wdk.log");
            logFileStr = logFile.getAbsolutePath();
        }

        init(logLevelStr, logFileStr);
    }

    /**
     * Method to initialize the logger.
     *
     * @param logLevelStr the default log level.
     * @param logFileStr  the default log file.
     * @throws IOException When an I/O error occurs
     */
    public void init(String logLevelStr, String logFileStr) throws IOException {
        // The first successful call wins, and later calls keep the file and level. If
        // createLogFile throws, initialized stays false, so a later call tries again.
        synchronized (Logger.class) {
            if (initialized) {
                return;
            }

            //Create log file and write header that indicates the start of processing
            createLogFile(logFileStr);

            // Level names match case-insensitively, so "debug" gives 3; an unrecognised name keeps
            // INFO.
            logLevel = LOG_LEVEL_INFO;
            if ((logLevelStr != null) && (logLevelStr.length() > 0)) {
                if (SEVERITY_DEBUG.equalsIgnoreCase(logLevelStr)) {
                    logLevel = LOG_LEVEL_DEBUG;
                } else if (SEVERITY_INFO.equalsIgnoreCase(logLevelStr)) {
                    logLevel = LOG_LEVEL_INFO;
                } else if (SEVERITY_WARNING.equalsIgnoreCase(logLevelStr)) {
                    logLevel = LOG_LEVEL_WARNING;
                } else if (SEVERITY_ERROR.equalsIgnoreCase(logLevelStr)) {
                    logLevel = LOG_LEVEL_ERROR;
                } else if (SEVERITY_DEBUG_RT.equalsIgnoreCase(logLevelStr)) {
                    logLevel = LOG_LEVEL_DEBUG_RT;
                }
            }

            //Dump the Java VM system properties
            logWriter.println("\t\t\tStarting up WDK...\t:\t" + getCurrentTime());
            logWriter.println("Java VM properties");
            Properties props = System.getProperties();
            Enumeration names = props.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String)names.nextElement();
                String value = props.getProperty(name);
                logWriter.println(name + "=" + value);
            }
            logWriter.println();

            // This is set only after the file is open and the startup header is written.
            initialized = true;
        }
    }

    /**
     * Get the log file.
     *
     * @return File the log file.
     */
    public File getLogFile() {
        return logFile;
    }

    /**
     * Get the log writer.
     *
     * @return PrintWriter the log writer.
     */
    public PrintWriter getLogWriter() {
        return logWriter;
    }

    /**
     * Get the log level.
     *
     * @return int the log level.
     */
    public synchronized int getLogLevel() {
        return logLevel;
    }

    /**
     * Set the log level.
     *
     * @param level the log level.
     */
    public synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Get the log level name.
     *
     * @return String the log level name.
     */
    public String getLogLevelName() {
        int level = getLogLevel();
        return getLogLevelName(level);
    }

    /**
     * Get log level name of log level
     *
     * @param level  the log level
     * @return String the log level name
     */
    public static String getLogLevelName(int level) {
        String levelName;
        switch (level) {
        case LOG_LEVEL_ERROR:
            levelName = SEVERITY_ERROR;
            break;
        case LOG_LEVEL_WARNING:
            levelName = SEVERITY_WARNING;
            break;
        case LOG_LEVEL_INFO:
            levelName = SEVERITY_INFO;
            break;
        // DEBUG_RT (4) and any unknown level map to "DEBUG", so logXML at level 4 labels its
        // entries DEBUG.
        default:
            levelName = SEVERITY_DEBUG;
        }
        return levelName;
    }

    /**
     * "System.out" or "System.err", in any case, selects the console with auto-flush and leaves
     * logFile null. Any other value is a path: its parent directories are created and it is opened
     * for appending.
     */
    private void createLogFile(String logFileStr) throws IOException {
        if ("System.out".equals(logFileStr) ||
            "System.out".equalsIgnoreCase(logFileStr) ) {
            logWriter = new PrintWriter(System.out, true);
        } else if ("System.err".equals(logFileStr) ||
                   "System.err".equalsIgnoreCase(logFileStr)) {
                   logWriter = new PrintWriter(System.err, true);
        } else {
            logFile = new File(logFileStr);
            File logDir = logFile.getParentFile();
            if ((logDir != null) && !logDir.exists()) logDir.mkdirs();
        }
        if (logFile != null) {
            logWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getPath(), true)), true);
        }
    }

    /**
     * Method to close the Logger.
     */
    public void close() {
        // After close, initialized stays true, so init will not reopen the writer.
        synchronized (Logger.class) {
            if (logWriter != null) {
                //Write the header used to indicate the end of processing
                logWriter.println("\t\t\tShutting down WDK...\t:\t" + getCurrentTime());
                logWriter.println();
                logWriter.flush();
                logWriter.close();
                logWriter = null;
            }
        }
    }

    /**
     * Log an error msg.
     *
     * @param msg the msg
     */
    public void logError(String msg) {
        // LOG_LEVEL_ERROR is 0, so errors are skipped only when setLogLevel has set a negative
        // level.
        if (getLogLevel() < LOG_LEVEL_ERROR) return; //do nothing
        log(null, SEVERITY_ERROR, msg);
    }

    /**
     * Log an error msg.
     *
     * @param request the servlet request
     * @param msg the msg
     */
    public void logError(HttpServletRequest request, String msg) {
        if (getLogLevel() < LOG_LEVEL_ERROR) return; //do nothing
        log(request, SEVERITY_ERROR, msg);
    }

    /**
     * Log an error.
     *
     * @param ex the SdkException
     */
    public void logError(oracle.wireless.sdk.SdkException ex) {
        logError(null, ex);
    }

    /**
     * Log an error.
     *
     * @param request the servlet request
     * @param ex the SdkException
     */
    public void logError(HttpServletRequest request, oracle.wireless.sdk.SdkException ex) {
        // The stack trace follows the same writer choice as log(): the thread's context writer if
        // one exists, else the global writer.
        if (getLogLevel() < LOG_LEVEL_ERROR) return; //do nothing
        log(request, SEVERITY_ERROR, ex.getMessage());
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        if (sc == null) {
            if (logWriter != null) ex.printStackTrace(logWriter);
        } else {
            PrintWriter localThreadWriter = sc.getLogWriter();
            if (localThreadWriter != null) ex.printStackTrace(localThreadWriter);
        }
    }

    /**
     * Log an error.
     *
     * @param ex the Throwable
     */
    public void logError(java.lang.Throwable ex) {
        logError(null, ex);
    }

    /**
     * Log an error.
     *
     * @param request the servlet request
     * @param ex the Throwable
     */
    public void logError(HttpServletRequest request, java.lang.Throwable ex) {
        if (getLogLevel() < LOG_LEVEL_ERROR) return; //do nothing
        log(request, SEVERITY_ERROR, ex.toString());
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        if (sc == null) {
            if (logWriter != null) ex.printStackTrace(logWriter);
        } else {
            PrintWriter localThreadWriter = sc.getLogWriter();
            if (localThreadWriter != null) ex.printStackTrace(localThreadWriter);
        }
    }

    /**
     * Log a warning.
     *
     * @param msg  the warning msg.
     */
    public void logWarning(String msg) {
        if (getLogLevel() < LOG_LEVEL_WARNING) return; //do nothing
        log(null, SEVERITY_WARNING, msg);
    }

    /**
     * Log an info msg.
     *
     * @param request the servlet request
     * @param pattern the pattern for the log msg
     * @param args the arguments specified for the pattern
     */
    public void logInfo(HttpServletRequest request, String pattern, Object[] args) {
        if (getLogLevel() < LOG_LEVEL_INFO) return; //do nothing
        log(request, SEVERITY_INFO, pattern, args);
    }

    /**
     * Log an info msg.
     *
     * @param request the servlet request
     * @param msg the log msg
     */
    public void logInfo(HttpServletRequest request, String msg) {
        if (getLogLevel() < LOG_LEVEL_INFO) return; //do nothing
        log(request, SEVERITY_INFO, msg);
    }

    /**
     * Log a debug msg.
     *
     * @param msg the log msg
     */
    public void logDebug(String msg) {
        logDebug(null, msg);
    }

    /**
     * Log a debug msg.
     *
     * @param request the servlet request
     * @param msg the log msg
     */
    public void logDebug(HttpServletRequest request, String msg) {
        if (getLogLevel() < LOG_LEVEL_DEBUG) return; //do nothing
        log(request, SEVERITY_DEBUG, msg);
    }

    /**
     * Log a debug msg.
     *
     * @param request the servlet request
     * @param msg the log msg
     */
    public void logRT(HttpServletRequest request, String msg) {
        if (getLogLevel() < LOG_LEVEL_DEBUG_RT) return; //do nothing
        log(request, SEVERITY_DEBUG_RT, msg);
    }

    /**
     * Log xml.
     *
     * @param level the given log level
     * @param msg the msg to be logged
     * @param request the servlet request
     * @param element the xml element to be logged
     */
    public void logXML(int level, String msg, HttpServletRequest request, Element element) {
        // Written when the current level is at least the given level. If the XML cannot be
        // converted, the exception message is logged in its place.
        if (getLogLevel() >= level) {
            StringBuffer debugMsg = new StringBuffer(msg);
            debugMsg.append(HttpConstants.LINE_SEPARATOR);
            String data;
            try {
                data = XML.toString(element);
            } catch (SdkException ex) {
                data = ex.getMessage();
            }
            debugMsg.append(data);
            String severity = getLogLevelName(level);
            log(request, severity, debugMsg.toString());
        }
    }

    private void log(HttpServletRequest request, String severity, String pattern, Object[] args) {
        // Uses MessageFormat rules, so pattern "user {0}" with args {"a"} gives "user a", and
        // single quotes in the pattern are treated as quoting.
        String msg = MessageFormat.format(pattern, args);
        log(request, severity, msg);
    }

    private void log(HttpServletRequest request, String severity, String msg) {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        String curentTime = getCurrentTime();
        StringBuffer buf = new StringBuffer();
        // The header reads "<remote addr> - - <session id> - - SEVERITY : [time]". The session
        // part appears only for an SdkRequestWrapper that has a session.
        if (request != null) {
            buf.append(request.getRemoteAddr());
            buf.append(" - - ");
            if ((request instanceof SdkRequestWrapper) &&
                (sc.getRequest().getSdkSession() != null)) {
                buf.append(sc.getRequest().getSdkSession().getId());
                buf.append(" - - ");
            }
        }
        buf.append(severity);
        buf.append(" : [");
        buf.append(curentTime);
        buf.append("]");
        String header = buf.toString();
        // Inside a service context, entries go only to that context's writer, and are dropped if
        // it is null. Otherwise they go to the global writer, and are dropped once close() has
        // run.
        if (sc == null) {
            if (logWriter != null) {
                logWriter.println(header);
                logWriter.println(msg);
                logWriter.println();
            }
        } else {
            PrintWriter localThreadWriter = sc.getLogWriter();
            if (localThreadWriter != null) {
                localThreadWriter.println(header);
                localThreadWriter.println(msg);
                localThreadWriter.println();
            }
        }
    }

    /**
     * Flush the log
     * @param sc the SdkServiceContext.
     */
    public void flushLog(SdkServiceContext sc) {
        // Copies the context's accumulated message to the global writer. A null or empty message
        // is skipped.
        String msg = sc.getLogMsg();
        if ((msg != null) && (msg.length() > 0)) {
            if (logWriter != null) logWriter.println(msg);
        }
    }

    private String getCurrentTime() {
        String curentTime;
        synchronized (dateFormat) {
            curentTime = dateFormat.format(new Date());
        }
        return curentTime;
    }
}
