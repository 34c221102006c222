/*
 * Declares a stored device profile, a ModelObject that also serializes to and from XML. It holds
 * display metrics, capability flags, media format preferences, user-agent strings, login and error
 * pages, and typed media features keyed by feature name. Transformers attach to the device and are
 * looked up either by a single version string or by a language version paired with a
 * MarkupLanguage. getDeviceV2 links this profile to the DeviceV2 view, so callers can move between
 * the two interfaces.
 */
package oracle.panama.model;

import java.util.HashSet;

import oracle.panama.PanamaRuntimeException;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

public interface Device extends oracle.panama.model.ModelObject {

    /**
     * Type name string paired with TYPEID for this model type.
     */
    public static final String TYPENAME = "LDEV"; 
    /**
     * Hides ModelObject.TYPEID, which is 0, so the value read depends on whether Device or
     * ModelObject names the constant.
     */
    public static final int TYPEID = 6;

    /**
     * Redeclares ModelObject's name accessors, so a Device reference alone exposes the same
     * contract.
     */
    String getName();
    void setName(String name);

	void setDescription(String description);
	String getDescription();
	String getTextLoginPage();
	void setTextLoginPage(String loginPage);
	/**
	 * Login and error pages each come in a text form and a DOM Element form, with separate setters
	 * for each.
	 */
	Element getXMLLoginPage();
	void setXMLLoginPage(Element loginPage);
	String getTextErrorPage();
	void setTextErrorPage(String errorPage);
	Element getXMLErrorPage();
	void setXMLErrorPage(Element errorPage);
	/**
	 * The no-argument overload takes no version or language, unlike the keyed lookups further
	 * down.
	 */
	Transformer getTransformer();
	String getProlog();
	void setProlog(String prolog);
	boolean isNeedsURLCaching();
	void setNeedsURLCaching(boolean needsURLCaching);
	String getEncoding();
	void setEncoding(String encoding);
	String getMimeType();
	void setMimeType(String mimeType);
	String getContentType();
	int getScreenHeight();
	void setScreenHeight(int screenHeight);
	int getScreenWidth();
	void setScreenWidth(int screenWidth);	
	int getScreenRows();
	void setScreenRows(int nRows);
	int getScreenCols();
	void setScreenCols(int nCols);
	int getSoftKeys();
	void setSoftKeys(int nSoftKeys);
	String getManufacturer();
	void setManufacturer(String manufacturer);
	String getModel();
	void setModel(String model);
	DeviceCategory getDeviceCategory();
	void setDeviceCategory(DeviceCategory deviceCategory);
	boolean isImageCapable();
	void setImageCapable(boolean imageCapable);
	boolean isVideoCapable();
	void setVideoCapable(boolean videoCapable);
	VideoMode getVideoMode();
	void setVideoMode(VideoMode videoMode);
	boolean isColorCapable();
	void setColorCapable(boolean colorCapable);
	boolean isVoiceCapable();
	void setVoiceCapable(boolean voiceCapable);
	int getBitsPerPixel();
	void setBitsPerPixel(int bitsPerPixel);
	int getMaxDocSize();
	void setMaxDocSize(int maxDocSize);
	boolean isSupportsAmpersandEntity();
	void setSupportsAmpersandEntity(boolean supportsAmpersandEntity);
	boolean isSupportsRelativeURL();	
	void setSupportsRelativeURL(boolean supportsRelativeURL);
	boolean isSupportsCookie();	
	void setSupportsCookie(boolean supportsCookie);	

	// Get a parsed version of error page with error code in this method
	String getParsedErrorPage(Element errorCode) throws Exception;
	
	/**
	 * Each media kind pairs a settable preference list with a read-only list of file extensions.
	 */
	String[] getImageFormatPreferences();
	String[] getImageFileExtensions();
	void setImageFormatPreferences(String[] imageFormatPreferences);

	String[] getVideoFormatPreferences();
	String[] getVideoFileExtensions();
	void setVideoFormatPreferences(String[] videoFormatPreferences);

	String[] getAudioFormatPreferences();
	String[] getAudioFileExtensions();
	void setAudioFormatPreferences(String[] audioFormatPreferences);

	/**
	 * User agents can be replaced as a whole array or edited one entry at a time; modifyUserAgent
	 * takes the old and the new string.
	 */
	String[] getUserAgents();
	void setUserAgents(String[] userAgents);
	void addUserAgent(String userAgent);
	void removeUserAgent(String userAgent);
	void modifyUserAgent(
			String oldUserAgent, 
			String newUserAgent); 

	/**
	 * Lookup keyed only by a version string; setTransformer takes no key, and removal is by the
	 * same version string.
	 */
	Transformer getTransformer(String supportedMobileXmlVersion); 
	void setTransformer(
		Transformer transformer);
	void removeTransformer(String supportedMobileXmlVersion);
	
	String[] getSupportedMobileXmlVersions(); 

	// Find a transformer for mobileXmlVersion
	Transformer findTransformer(String mobileXmlVersion) throws PanamaRuntimeException;
	/**
	 * Lookup keyed by language version together with a MarkupLanguage. Unlike findTransformer, it
	 * declares no checked or runtime exception in its signature.
	 */
	Transformer getTransformer(String languageVersion, MarkupLanguage language);
	void removeTransformer(String languageVersion, MarkupLanguage language);
	/**
	 * Lists the language versions for one MarkupLanguage, in contrast to
	 * getSupportedMobileXmlVersions, which takes no language.
	 */
	String[] getSupportedLanguageVersions(MarkupLanguage language);

	// Find a transformer for languageVersion and language
	public Transformer findTransformer(
	    String languageVersion, 
	    MarkupLanguage language)  
	throws PanamaRuntimeException;
	
	
	String getMediaType();
	void setMediaType(String mediaType);

	/**
	 * Media features are stored per name with a typed getter and setter for each kind: integer,
	 * length, boolean, string and set.
	 */
	int getMediaFeatureInteger(String mediaFeatureName);
	void setMediaFeatureInteger(			
		String mediaFeatureName, 
		int mediaFeatureValue);
	/**
	 * Length features take a unit string on both read and write, so the same feature can be asked
	 * for in different units.
	 */
	double getMediaFeatureLength(
		String mediaFeatureName,
		String unit);
	void setMediaFeatureLength(
		String mediaFeatureName, 
		String unit, 
		double value); 
	boolean getMediaFeatureBoolean(				
		String mediaFeatureName);
	void setMediaFeatureBoolean(								
		String mediaFeatureName,  
		boolean mediaFeatureValue); 
	String getMediaFeatureString(
		String mediaFeatureName);
	void setMediaFeatureString(
		String mediaFeatureName,
		String mediaFeatureValue);
	/**
	 * Uses a raw HashSet, so element types are not checked by the compiler.
	 */
	HashSet getMediaFeatureSet(
		String mediaFeatureName);
	void setMediaFeatureSet(
		String mediaFeatureName,
		HashSet mediaFeatureValue);
	CSSStyleSheet getCSSStyleSheet(); 

	/**
	 * Redeclares ModelObject's id and delete, as it does for the name accessors.
	 */
	long getId();
	void delete();
	DeviceV2 getDeviceV2();
	
}
