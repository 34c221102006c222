/*
 * Static helpers for loading classes through reflection, finding an installation root, and reading
 * that installation's manifest metadata. loadClass chooses a class loader, and getClassInstance
 * uses it to call a static getInstance factory. getOracleHome fills a shared static on first use,
 * from a system property or else from this class's code-source location, using the separator
 * cached by getFileSeparatorString. getProductVersion and getBuildLabel each read one main
 * manifest attribute from <home>/wireless/lib/wireless.jar.
 */
package oracle.panama.util;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CommonUtils {

	

	private static final String WIRELESS_PRODUCT_VERSION_ATTRIB = "Product-Version";

        private static final String WIRELESS_BUILD_ATTRIB = "Build";

	private static String m_oracleHome;

	private static String m_file_sep;

	/**
	 * Cached Class object for this class, filled on first use by classForNameOrFail; it serves
	 * both as a lock and as the way to reach the code source.
	 */
	static Class commonUtilsClass;

	

	public static Class loadClass(Object callingObject, String classNametoLoad) throws ClassNotFoundException {		
		Class clazz = null;
		if (callingObject != null) {
			clazz = callingObject.getClass();
		}
		return loadClass(clazz, classNametoLoad);
	}
	
	/**
	 * Loader order: the thread context loader, then the caller's loader, then Class.forName's
	 * default loader. Any Throwable, including errors raised while initializing the class, is
	 * rethrown as ClassNotFoundException with the cause attached.
	 */
	public static Class loadClass(Class callingClass, String classNametoLoad) throws ClassNotFoundException {
		Class loadedClass;
		
		try{
			ClassLoader classLoader = null;
			try{
				classLoader = Thread.currentThread().getContextClassLoader();
			}catch(Throwable t){
				classLoader = null;
			}
			if(classLoader == null && callingClass != null){
				try{
					classLoader = callingClass.getClassLoader();						
				}catch(Throwable t){
					classLoader = null;
				}
			}
			if(classLoader != null)
				loadedClass = Class.forName(classNametoLoad, true, classLoader);
			else
				loadedClass = Class.forName(classNametoLoad);
			return loadedClass;
		} catch (Throwable t) {
			throw new ClassNotFoundException(classNametoLoad, t);
		}
	}
	
	/**
	 * Calls the class's public static no-argument getInstance. A missing method, an access failure
	 * or an exception thrown by the factory all surface as ClassNotFoundException. A null
	 * className returns null.
	 */
	public static Object getClassInstance(Object callingObject, String className) 
						throws ClassNotFoundException {
		Object obj = null;
		if (className != null) {
			Class c = loadClass(callingObject, className);
			try {
				java.lang.reflect.Method m =
					c.getMethod("getInstance", null);
				obj = m.invoke(null, null);
			} catch (Exception ex) {
				throw new ClassNotFoundException(className, ex);
			}
		}
		return obj;
	}

	public static String getFileSeparatorString() { // returns / or \ depending upon os
		if (m_file_sep == null) {

			// Double-checked lazy init: once the separator is set, the outer test skips locking,
			// and the inner test stops a waiting thread from repeating the work.
			synchronized ((commonUtilsClass == null) ? (commonUtilsClass = classForNameOrFail("oracle.panama.util.CommonUtils")) : commonUtilsClass) {

				if (m_file_sep == null) {
					m_file_sep = System.getProperty("file.separator");
				}
			}

		}
		
		return m_file_sep;	 
	}

	

	public static String getOracleHome() { // returns the oracle home folder
		
		if (m_oracleHome == null) {
			locateOracleHome();
		}
		return m_oracleHome;
		
	}

	

	private static synchronized void locateOracleHome() {

		if (m_oracleHome != null) {
			return;
		}
		// An explicit oracle.home property takes precedence and is returned as given, with no
		// separator handling.
		if ((m_oracleHome = System.getProperty("oracle.home")) != null) {
			return;
		}
		String file_sep = getFileSeparatorString();
		String str = ((commonUtilsClass == null) ? (commonUtilsClass = classForNameOrFail("oracle.panama.util.CommonUtils")) : commonUtilsClass).getProtectionDomain().getCodeSource().getLocation().toString();		
		// A non-file location leaves m_oracleHome null, so getOracleHome returns null and tries
		// again on its next call.
		if (!str.toLowerCase().startsWith("file:")) {
			return;
		} else {
			// Drops the six-character file:/ prefix, then rejoins the slash-separated segments
			// with the platform separator.
			str = decodePath(str.substring(6));
			StringTokenizer st = new StringTokenizer(str, "/");
			StringBuffer sb = null;				
			while (st.hasMoreTokens()) {
				if (sb == null) {
					sb = new StringBuffer(255);
					sb.append(st.nextToken());
				} else {
					sb.append(file_sep).append(st.nextToken());
				}
			}
			str = sb.toString();
		}

		if (str.length() > 0 && !str.endsWith(file_sep)) {
			str = new StringBuffer().append(str).append(file_sep).toString();
		}
		if (file_sep.equals("/") && str.length() > 0 && str.charAt(0) != '/') {
			str = new StringBuffer().append(file_sep).append(str).toString();
		}
		boolean fromJarFile = str.endsWith(".jar");

		// Walks back from the trailing separator. For file:/opt/oh/wireless/lib/wireless.jar the
		// path becomes /opt/oh/wireless/lib/wireless.jar/, four backward lookups stop at the
		// separator before wireless, and the result is /opt/oh.
		int idx = str.lastIndexOf(file_sep);

        	idx = str.lastIndexOf(file_sep, idx - 1);

		idx = str.lastIndexOf(file_sep, idx - 1);
		if (!fromJarFile) {
			idx = str.lastIndexOf(file_sep, idx - 1);
		}

		m_oracleHome = str.substring(0,idx);

	}

	

	private static synchronized String getWirelessJarPath() {

		String oracleHome = getOracleHome();

		String pathSeparator = getFileSeparatorString();

		String wirelessJarPath =
			new StringBuffer().append(oracleHome).append(pathSeparator).append("wireless").append(pathSeparator).append("lib").append(pathSeparator).append("wireless.jar").toString();
		return wirelessJarPath;
	}

	

	/**
	 * Returns null if the jar is missing or unreadable, has no manifest, or lacks the attribute.
	 * The finally block closes the jar whenever it was opened.
	 */
	public static String getProductVersion() {

		String version = null;
		JarFile wirelessJar = null;
		try {
			String wirelessJarPath = getWirelessJarPath();
			wirelessJar = new JarFile(wirelessJarPath);
			if (wirelessJar != null) {
				Manifest manifest = wirelessJar.getManifest();
				if (manifest != null) {
					Attributes attribs = manifest.getMainAttributes();
					version = attribs.getValue(WIRELESS_PRODUCT_VERSION_ATTRIB);
				}
			}
		} catch (Exception ex) {
			// jar or manifest not readable: no version
		} finally {
			if (wirelessJar != null) {
				try {
					wirelessJar.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		return version;
	}

	

	public static String getBuildLabel() {

		String buildLabel = null;
		JarFile wirelessJar = null;
		try {
			String wirelessJarPath = getWirelessJarPath();
			wirelessJar = new JarFile(wirelessJarPath);
			if (wirelessJar != null) {
				Manifest manifest = wirelessJar.getManifest();
				if (manifest != null) {
					Attributes attribs = manifest.getMainAttributes();
					buildLabel = attribs.getValue(WIRELESS_BUILD_ATTRIB);
				}
			}
		} catch (Exception ex) {
			// jar or manifest not readable: no build label
		} finally {
			if (wirelessJar != null) {
				try {
					wirelessJar.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		return buildLabel;
	}

	private static String decodePath(String s) {
		try {
			// Plus signs are pre-escaped so URLDecoder keeps them as literal + rather than turning
			// them into spaces. On failure the undecoded text is returned.
			return java.net.URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Converts the checked exception into NoClassDefFoundError so the lookup can sit inside
	 * expressions.
	 */
	static Class classForNameOrFail(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}

}
