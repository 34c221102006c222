package oracle.wireless.sdk.rt;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import oracle.panama.http.HttpConstants;
import oracle.panama.http.util.HttpHeaderParser;
import oracle.panama.http.util.ScreenPixels;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.model.SdkRepository;
import oracle.wireless.sdk.util.Logger;

public class SdkDeviceIdentification {
	private static volatile SdkDeviceIdentification instance;

	/**Constructor.
	 *
	 */
	public SdkDeviceIdentification() {
		initialize();
	}

    /**Return instance of SdkDeviceIdentication.
     *
     * @return instance
     */
    public static SdkDeviceIdentification getInstance() {
        if ( instance == null ) {
            // Every caller locks the same cached Class object. The inner check stops a thread that
            // waited on the lock from building a second instance.
            synchronized ( classLiteralCache != null ? classLiteralCache : (classLiteralCache = classForName("oracle.wireless.sdk.rt.SdkDeviceIdentification")) ) {
                if ( instance == null )   {
                    instance = new SdkDeviceIdentification();
                }
            }
        }
        return instance;
    } // End of getInstance

    //User agents in the order of lenght (no of non wildcard characters) and the corresponding device Types (names)
    private Hashtable userAgentsToDeviceType = new Hashtable(100);
	private Hashtable userAgentsToPatternArray = new Hashtable(100);
    private LinkedList userAgentsList = new LinkedList();
	private Vector deviceInfoList = new Vector(50);
	/**Read user agents and corresponding devices from the repository and place
	 * those into linked list and hash table
	 */
	public synchronized void initialize() {
		Hashtable t = new Hashtable(100);

        //Remove existing user agent to device mapping, if any
        userAgentsToDeviceType.clear();    
		userAgentsToPatternArray.clear();    
        userAgentsList.clear();
        deviceInfoList.clear();
       
	    String deviceName = null;
		String userAgent = null;
        SdkDeviceV2 device = null;
        String [] userAgents = null;        
        int n;
        
        //copy repository user agents to the Device mapping and to the user agents list ordered by lenght        
		SdkRepository repository = SdkTranscoder.getRepository();
        for (Iterator deviceNames = repository.getAllDeviceNames(); deviceNames.hasNext();) {
            deviceName = (String) deviceNames.next();
			device = repository.getDevice(deviceName);
            userAgents = device.getUserAgents();
            if (userAgents != null) {
                for (int i = 0; i < userAgents.length; i++) {
                    // Runs of "*" are collapsed so getPatternArray yields literals separated by
                    // single "*" tokens, which the step of 2 in match relies on. Example:
                    // "Mozilla**4" becomes "Mozilla*4", giving ["Mozilla","*","4"].
                    userAgent = removeExtraWildCards(userAgents[i]);
					userAgentsToDeviceType.put(userAgent, deviceName);
					userAgentsToPatternArray.put(userAgent, getPatternArray(userAgent));
                    n = noOfNonWildCardChars(userAgent);
                    // The count must be stored before insertIntoLinkList, which reads both the new
                    // pattern's count and every existing pattern's count from t.
                    t.put(userAgent, new Integer(n));
                    insertIntoLinkList(userAgentsList, userAgent, t);
                }
            }

			// Every device gets a DeviceInfo, even one with no user agents, so it can still be
			// chosen by mime type and screen size.
			DeviceInfo deviceInfo = new DeviceInfo(device);
			deviceInfo.name = deviceName;
			deviceInfoList.addElement(deviceInfo);
        }
	}

	public void reInitialize() {
		initialize();
	}

	/**Find Device Type for incoming User Agent
	 *
	 * @param request
	 * @return String the device type
	 * @throws SdkException
	 */
	public String findDeviceType(SdkRequestWrapper request) throws SdkException
	{
		String userAgent = null;
		String deviceType = null;

		// A failed user agent lookup is swallowed so that the Accept and screen pixel headers are
		// tried next.
		try {
			//Look for Specific User Agent

			userAgent = request.getHeader(HttpConstants.HEADER_USER_AGENT);
			deviceType = findDeviceName(userAgent);
			if (deviceType != null)
				return deviceType;
		}
		catch(SdkException e) {}

		//No specification found for the User Agent
		//Try other headers
		String acceptHeader = request.getHeader(HttpConstants.HEADER_ACCEPT);
			String[] acceptMimeTypes = null;
		if (acceptHeader != null) {
			acceptMimeTypes = HttpHeaderParser.parseAcceptHeader(acceptHeader);
		}

		String screenPixelsHeader = request.getHeader(HttpConstants.HEADER_SCREEN_PIXELS);
		int screenHeight = 0;
		int screenWidth = 0;
		// Without this header the size stays 0, which makes findClosestDevice take the first mime
		// type match.
		if (screenPixelsHeader != null) {
			ScreenPixels screenPixels = HttpHeaderParser.parseXUpDevCapScreenPixelsHeader(screenPixelsHeader);
			screenHeight = screenPixels.getHeight();
			screenWidth = screenPixels.getWidth();
		}

		if (acceptMimeTypes != null) {
			// Accept types are tried in the order the parser returns them, and the first type that
			// matches any device decides the result.
			for (int i=0; i<acceptMimeTypes.length; i++) {
				deviceType = findClosestDevice(acceptMimeTypes[i], screenHeight, screenWidth);
				if (deviceType != null) {
					//Found specification otherwise
					Logger.getInstance().logInfo(request, "No user Agent to Device mapping specified for user agent " +
                          userAgent + "\nUsing device " + deviceType);

					return deviceType;
				}
			}
		}
		throw new SdkException("Could not find Device Type for User Agent "+userAgent);
	}

	/**Finds the device that is closest to the (mimeType, screenHeight, screenWidth) passed
	 * as parameters
	 *
	 * @param mimeType
	 * @param screenHeight
	 * @param screenWidth
	 * @return The name of the device
	 */
	private synchronized String findClosestDevice(String mimeType, int screenHeight, int screenWidth) {
		String selectedDevice = null;
		int selectedScreenHeight = 0;
		int selectedScreenWidth = 0;

		for (int i=0; i<deviceInfoList.size(); i++) {
			DeviceInfo deviceInfo = (DeviceInfo) deviceInfoList.elementAt(i);
			String deviceMimeType = deviceInfo.getMimeType();

			//Check if this device satisfies this mime type
			if (mimeType.equalsIgnoreCase(deviceInfo.getMimeType())) {
				//Got a mime type match.
				//Now check if the screen size matches


				if (screenHeight == 0 || screenWidth == 0) {
					// Without both screen dimensions, the first device whose mime type matches is
					// returned.
					selectedDevice = deviceInfo.getName();
					return selectedDevice;
				}

				int height = deviceInfo.getScreenHeight();
				int width = deviceInfo.getScreenWidth();
				// Closeness is the difference in screen area. Because of <=, a later device with
				// an equal difference replaces an earlier one. Example: a request of 100x80 (8000)
				// prefers 96x80 (difference 320) over 120x160 (difference 11200).
				if (selectedDevice == null || Math.abs(height* width - screenHeight*screenWidth) <=
					Math.abs(selectedScreenHeight * selectedScreenWidth - screenHeight*screenWidth)) {
						selectedDevice = deviceInfo.getName();
						selectedScreenHeight = height;
						selectedScreenWidth = width;
				}
			}
		}

		return selectedDevice;

	}

    /**Find Device Type for incoming User Agent
     *
     * @param userAgent
     * @return String the device type
     * @throws SdkException
     */
	public String findDeviceType(String userAgent) throws SdkException
	{
		String deviceName = findDeviceName(userAgent);
		return deviceName;
	}

	/**Find Device Name for incoming User Agent
	 *
	 * @param String userAgent
	 * @return String the device Name
	 * @throws SdkException
	 */
	public String findDeviceName(String userAgent) throws SdkException
	{
		String userAgentPattern;
		String [] patternArray;
		int index = 0;

        // A null user agent is reported as an error rather than treated as a non-match.
        if (userAgent == null)
        throw new SdkException("Could not find device type for user agent null");

        //Look for user Agent in User Agents to device Type list (ordered by length)
        synchronized (this) {
        for (ListIterator iterator = userAgentsList.listIterator(0); iterator.hasNext();) {
            userAgentPattern = (String) iterator.next();

			patternArray = (String[]) userAgentsToPatternArray.get(userAgentPattern);
			index = 0;
			// A leading "*" token is skipped, so matching starts at the first literal with a
			// wildcard before it, letting that literal occur anywhere in the text. Example:
			// "*Nokia*" gives ["*","Nokia","*"] and starts at index 1.
			if (patternArray[0].equals("*"))
				index++;

			if (match(patternArray, index, userAgent))
			{
				return (String) userAgentsToDeviceType.get(userAgentPattern);
			}
        }
        }

        throw new SdkException("Could not find Device Type for User Agent "+userAgent);
	}

	/**Return the user agents to the device type list
	 *
	 * @param String deviceType
	 * @return String[] the user agents list
	 */
	public String[] findUserAgents(String deviceType) {
		SdkRepository repository = SdkTranscoder.getRepository();
		SdkDeviceV2 device = repository.getDevice(deviceType);
		// An unknown device name gives null rather than an exception.
		if (device == null)
			return null;

		return device.getUserAgents();
	}

	/**Insert the user-agent (expressed by a string) to the list of user agents.
	 * Sort the list based on the specificity of the user agent string.
	 *
	 * @param userAgentsList
	 * @param userAgent
	 * @param t
	 */

	private void insertIntoLinkList(LinkedList userAgentsList, String userAgent, Hashtable t) {
		ListIterator iterator = userAgentsList.listIterator(0);
			String elt = null;
			int insertIndex = -1;
			int noOfNonWildCardsInElt = 0;
			int noOfNonWildCardsInUA = ((Integer) t.get(userAgent)).intValue();

			while (iterator.hasNext()) {
				elt = (String) iterator.next();
				noOfNonWildCardsInElt = ((Integer) t.get(elt)).intValue();
				// A strict comparison places the new pattern after existing patterns with an equal
				// count, so ties keep repository order. Example: with counts [9,5,5], a count of 7
				// goes to index 1 and another 5 goes to the end.
				if (noOfNonWildCardsInUA > noOfNonWildCardsInElt) {
					// nextIndex() - 1 is the position of the element just returned, so the new
					// pattern goes in front of it.
					insertIndex = iterator.nextIndex() - 1;
					break;
				}
			}

			if(insertIndex == -1) {
				//insert at end
				userAgentsList.addLast(userAgent);
			}
			else {
				//insert at insertIndex
				userAgentsList.add(insertIndex, userAgent);
			}
	}

	/**Return the number of non wildcard (*) characters in user agent pattern string.
	 *
	 * @param input
	 * @return int number of non wildcard characters
	 */
	private int noOfNonWildCardChars(String input) {

		int noOfNonWildCardChars = 0;
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != '*')
				noOfNonWildCardChars++;
		}
		return noOfNonWildCardChars;
	}

	/**Removes consecutively occuring wildcard characters from the input
	 *String input string
	 * @return corrected string
	 */
	private String removeExtraWildCards(String input) {
		// A null or empty pattern yields null instead of a string.
		if (input == null || input.length() == 0)
			return null;

		int index = 0;
		char[] chars = input.toCharArray();
		StringBuffer buf = new StringBuffer(32);
		buf.append(chars[0]);
		index++;

		for (int i = 1; i < chars.length; i++) {
			if (chars[i] == '*') {
				if (buf.charAt(index - 1) != '*') {
					buf.append('*');
					index++;
				}
			}
			else {
				buf.append(chars[i]);
				index++;
			}
		}
		return buf.toString();
	}

	/**Create tokens of the pattern string using the wild card
	* characters as delimeter. wilcard characters
	* are also returned as tokens.
	*
	* @param patternString
	* @return array of tokens
	*/
	private String[] getPatternArray(String patternString) {
		Vector v = new Vector();

		StringBuffer buf = new StringBuffer();
		char[] patternStringArray = patternString.toCharArray();

		// Each run of literal characters becomes one token and each "*" becomes its own token.
		for (int i = 0; i < patternStringArray.length; i++) {
			if (patternStringArray[i] == '*') {
				if (buf.length() > 0) {
					v.add(buf.toString());
					buf = new StringBuffer();
				}
				v.add("*");
			}
			else {
				buf.append(patternStringArray[i]);
			}
		}

		if (buf.length() > 0) {
			v.add(buf.toString());
		}

		String[] tokensArray = new String[v.size()];
		tokensArray = (String[]) v.toArray(tokensArray);

		return tokensArray;
	}

	/**Returns true if the text matched the pattern
	 *
	 * @param pattern
	 * @param patternIndex
	 * @param String text
	 * @return true if the text matches the pattern from patternIndex on
	 */
	private boolean match(String[] pattern, int patternIndex, String text) {
		// Running past the last token means every token has matched.
		if (patternIndex >= pattern.length)
			return true;

		String prev = null;
		String next = null;
		String curr = null;

		if (patternIndex == 0)
			prev = null;
		else
			prev = pattern[patternIndex - 1];

		if (patternIndex == pattern.length - 1)
			next = null;
		else
			next = pattern[patternIndex + 1];

		curr = pattern[patternIndex];

		// With no wildcard before it, the first literal must be a prefix of the text. As the only
		// token, it must equal the whole text.
		if (prev == null) {
			if (next == null) {
				if (curr.equals("*"))
					return true;

				if (text.equals(curr))
					return true;
				else
					return false;
			}

			// The step of 2 skips the "*" token that follows this literal.
			if (text.startsWith(curr))
				return match(pattern, patternIndex + 2, text.substring(curr.length()));
			else
				return false;
		}

		// A final literal after a wildcard only has to be a suffix of the text.
		if (next == null) {
			if (text.endsWith(curr))
				return true;
			else
				return false;
		}

		int index;
		if ((index = text.indexOf(curr)) >= 0) {
			return match(pattern, patternIndex + 2, text.substring(index + curr.length()));
		}
		else
			return false;
	}
    static Class classLiteralCache;
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        } // End of try-catch
    } // End of classForName
} // End of class SdkDeviceIdentication
