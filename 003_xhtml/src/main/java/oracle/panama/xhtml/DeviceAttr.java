/*
 * Defines the names of device delivery-context attributes as string constants, so that every
 * caller uses one spelling for each key. The values are what XDevice.getXDeliveryContextAttribute
 * and the XRtDevice.addXDeliveryContextAttribute overloads take as their name argument. An
 * XDeliveryContextAttribute then carries the value as a string, a boolean or a list of strings,
 * and the add overloads also accept an int. The interface has no methods and no state, so a class
 * may implement it to use the names unqualified, or refer to them as DeviceAttr.NAME. Blank lines
 * group related names: display, capabilities, voice, content types, messaging, grammar mappings
 * and Java support.
 */
package oracle.panama.xhtml;

/**
 * This interface contains the values that are used in the device system.
 * 
 */
public interface DeviceAttr {

  /**
   * Each value is the literal key, with its case as written. XDevice documents that a lookup
   * returns null for a name that is unknown and was never added through an XRtDevice.
   */
  public static final String VENDOR = "Vendor";
  public static final String MODEL = "Model";
  public static final String DEVICECLASS = "DeviceClass";
  public static final String MEDIA = "Media";
  /**
   * This value alone begins with a lower-case letter, so its case differs both from the constant's
   * name and from the style of the other keys.
   */
  public static final String DEVICETAG   = "deviceTag";
  public static final String DEVICEWIDTH = "DeviceWidth";
  public static final String DEVICEHEIGHT = "DeviceHeight";
  public static final String PIXELPITCH = "PixelPitch";
  public static final String DEFAULTFONTSIZE = "DefaultFontSize";
  public static final String GRID = "Grid";
  public static final String COLORCAPABLE = "ColorCapable";
  public static final String PAGEDMEDIA = "PagedMedia";
  public static final String BITSPERPIXEL = "BitsPerPixel";
  public static final String MAXDOCSIZE = "MaxDocSize";
  public static final String TEXTINPUTCAPABLE = "TextInputCapable";
  public static final String NUMBEROFSOFTKEYS = "NumberOfSoftKeys";
  public static final String KEYBOARD = "Keyboard";
  public static final String MARKUPLANGUAGES = "MarkupLanguages";
  public static final String PROLOG = "Prolog";
  public static final String SUPPORTSAMPERSANDENTITY = "SupportsAmperSandEntity";
  public static final String SUPPORTSRELATIVEURL = "SupportsRelativeURL";
  public static final String SUPPORTSCOOKIE = "SupportsCookie";
  public static final String MESSAGINGBASED = "MessagingBased";
  public static final String TABLESCAPABLE = "TablesCapable";
  public static final String WIDTHSUPPORTSPERCENTAGE = "WidthSupportsPercentage";

  public static final String AUDIOCONTENT = "AudioContent";
  public static final String EMAILCAPABLE = "EmailCapable";

  public static final String TEXTTOSPEECH = "TextToSpeech";
  public static final String SPEECHGRAMMAR = "SpeechGrammar";
  public static final String RECORDSPEECH = "RecordSpeech";
  public static final String VOICECALLCAPABLE = "VoiceCallCapable";
  public static final String CALLCONTROLCAPABLE = "CallControlCapable";

  public static final String DEFAULTMARKUPLANGUAGE = "DefaultMarkupLanguage";

  public static final String ACCEPT = "Accept";
  /**
   * The key uses an underscore, not the hyphen of the HTTP header name Accept-Charset.
   */
  public static final String ACCEPT_CHARSET = "Accept_Charset";

  public static final String IMAGECAPABLE = "ImageCapable";
  public static final String IMAGECONTENTTYPES = "ImageContentTypes";

  public static final String VIDEOCAPABLE = "VideoCapable";
  public static final String VIDEOCONTENTTYPES = "VideoContentTypes";
  public static final String VIDEOMODE = "VideoMode";
  public static final String AUDIOCONTENTTYPES = "AudioContentTypes";

  public static final String REVERSEENTITYMAP = "ReverseEntityMap";

  public static final String DELIVERYTYPES = "DeliveryTypes";
  public static final String BANDWIDTH = "Bandwidth";
  public static final String URLCAPABLE = "URLCapable";

  public static final String NOKIASMARTMESSAGINGCAPABLE = "NokiaSmartMessagingCapable";
  public static final String RINGTONECAPABLE = "RingtoneCapable";
  public static final String OPERATORLOGOCAPABLE = "OperatorLogoCapable";
  public static final String VCARDCAPABLE = "VCardCapable";
  public static final String VCALENDARCAPABLE = "VCalendarCapable";
  public static final String SYNCMLCAPABLE = "SyncMLCapable";
  public static final String MESSAGESIZELIMIT = "MessageSizeLimit";

  public static final String MULTIMEDIAAUDIOFORMATS = "MultimediaAudioFormats";
  public static final String MULTIMEDIAIMAGEFORMATS = "MultimediaImageFormats";
  public static final String MULTIMEDIAVIDEOFORMATS = "MultimediaVideoFormats";
  
  public static final String SMILLAYOUTCAPABLE = "SmilLayoutCapable";

  public static final String GRAMMARCONTENTTYPES = "GrammarContentTypes";

  /**
   * The four MimeType keys pair a grammar source (plain text or OGS) with a target (voice or
   * DTMF). The first value writes "to" in lower case, unlike the other three.
   */
  public static final String MIMETYPE_TEXTTOVOICEGRAMMAR = "MimeType-TexttoVoiceGrammar";
  public static final String MIMETYPE_OGSTOVOICEGRAMMAR = "MimeType-OgsToVoiceGrammar";
  public static final String MIMETYPE_TEXTTODTMFGRAMMAR = "MimeType-TextToDTMFGrammar";
  public static final String MIMETYPE_OGSTODTMFGRAMMAR = "MimeType-OgsToDTMFGrammar";
  /**
   * Each MimeMap key is the prefix "MimeMap-" followed by a grammar MIME type. For example,
   * application/srgs+xml gives "MimeMap-application/srgs+xml"; a further grammar type would follow
   * the same pattern.
   */
  public static final String MIMEMAP_APPLICATION_SRGS_XML = "MimeMap-application/srgs+xml";
  public static final String MIMEMAP_APPLICATION_X_ABNF = "MimeMap-application/x-abnf";
  public static final String MIMEMAP_APPLICATION_X_GSL = "MimeMap-application/x-gsl";
  public static final String MIMEMAP_APPLICATION_X_JSGF = "MimeMap-application/x-jsgf";
  public static final String MIMEMAP_APPLICATION_X_DTMF = "MimeMap-application/x-dtmf";
  public static final String MIMEMAP_APPLICATION_X_WATSON = "MimeMap-application/x-watson";
  public static final String MIMEMAP_APPLICATION_X_SWI = "MimeMap-application/x-swi";

  /**
   * Java support keys: JVMVERSION and JVMHEAPSIZE use the prefix "JVM", while the others use
   * "Java".
   */
  public static final String JAVACAPABLE = "JavaCapable";
  public static final String JAVAPLATFORM = "JavaPlatform";
  public static final String JVMVERSION = "JVMVersion";
  public static final String JAVAPROFILE = "JavaProfile";
  public static final String JAVAPROVISIONPROTOCOL = "JavaProvisionProtocol";
  public static final String JAVAMAXDOWNLOADSIZE = "JavaMaxDownloadSize";
  public static final String JVMHEAPSIZE = "JVMHeapSize";
  
}
