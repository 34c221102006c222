package oracle.panama.xhtml.css;

import java.io.FileReader;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParser;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.CSSOMStyleSheet;
import org.apache.batik.css.DOMMediaList;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.Parser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * This class is like a collection of helper methods for the
 * CSS module
 */
public class CSSUtil {

    /**
     * This is the constant for converting points to inches
     */
    private static final double POINTS_TO_INCH = 1.0/72.0;

    /**
     * This is the constant for converting inches to mm
     */
    private static final double INCH_TO_MM   = 25.4; 

    /**
     * This method is a utility method to construct a CSS Style Sheet
     * for a String containing CSS
     * <p/>
     * @param styleText Text containing CSS rules
     * @param title title of the style sheet
     *
     * @return CSS Style Sheet which is parsed for styleText
     */
    public static CSSStyleSheet createStyleSheet(String styleText, 
                                                 String title){
       // The same parser is shared by the value factory map and the style sheet, so rules and
       // values are parsed alike.
       Parser parser = CSSDocumentHandler.createParser();      
       CSSOMStyleSheet styleSheet = new CSSOMStyleSheet(null, null,
                                                        null, title, 
                                                        new DOMMediaList("all"),
                                                        null, 
                                                        new ValueFactoryMapImpl(parser), 
                                                        parser);
       CSSDocumentHandler.parseRules(styleSheet, styleText);                   
       return styleSheet;
    }

    /**
     * This method is a utility method to construct a CSS Style Sheet
     * for a String containing CSS
     * <p/>
     * @param styleText Text containing CSS rules
     *
     * @return CSS Style Sheet which is parsed for styleText
     */
    public static CSSStyleSheet createStyleSheet(String styleText){
      // Every sheet made this way gets the fixed title "title".
      return CSSUtil.createStyleSheet(styleText, "title");
    }    


    /**
     * This method is a utility method to return a 
     * String containing CSS for a style sheet object
     * This method is useful for debugging.
     * <p/>
     * @param styleSheet Style Sheet object for which a string is needed
     *
     * @return String containing CSS
     */
    public static String getStyleSheetText(CSSStyleSheet styleSheet){
       // 1032 is only the starting capacity; the buffer grows as rules are appended.
       StringBuffer buf = new StringBuffer(1032);
       CSSRuleList cssRuleList =  styleSheet.getCssRules();
       for(int i=0; i<cssRuleList.getLength(); i++){
         CSSRule cssRule =  cssRuleList.item(i);
         buf.append(cssRule.getCssText());
         buf.append("\n");
       }
       return buf.toString();
    }

    /**
     * Parses each text child of the root element as a style sheet and prints the rules read back.
     */
    public static void main(String[] args) throws Exception {
      DOMParser parser = new DOMParser();
      ((XMLParser)parser).setPreserveWhitespace(false);
      ((XMLParser)parser).parse(new FileReader("D:\\tmp\\a.xml"));
      XMLDocument doc = parser.getDocument();
      Element elt = doc.getDocumentElement();
      NodeList nl =  elt.getChildNodes();
      for(int i=0; i<nl.getLength(); i++){
        Node node = nl.item(i);
        if (node.getNodeType() == Node.TEXT_NODE){
          Text text = (Text)node;

          CSSStyleSheet styleSheet  = 
            CSSUtil.createStyleSheet(text.getData(), "Logical device style sheet");
          System.out.println(CSSUtil.getStyleSheetText(styleSheet));
        }
        else if (node.getNodeType() == Node.CDATA_SECTION_NODE){

        }
      }
    }

    public static boolean isGridDevice(XDevice device){
      boolean retValue = false;
      XDeliveryContextAttribute attr = 
        device.getXDeliveryContextAttribute("Grid");	
      if (attr != null){		
        String value = attr.getString();
        if (value != null){
          // A missing attribute or null value gives false; only a case-insensitive "true" marks a
          // grid device.
          retValue = "true".equalsIgnoreCase(value);
        }
      }
      return retValue;
    }

    public static boolean isBitMapDevice(XDevice device){
      // Any device not flagged as a grid is treated as bitmap, so the two tests are always exact
      // opposites.
      return !isGridDevice(device);
    }


    public static ImmutableValue getScreenHeight (XDevice device){
      ImmutableValue retValue = null;      
      float height = 0.0f;
      XDeliveryContextAttribute attr = 
         device.getXDeliveryContextAttribute("DeviceHeight");


      if (attr != null){
         String value = attr.getString();
	  if (value != null){
		// A missing value leaves the height at 0. A non-numeric value throws
		// NumberFormatException.
		height = Float.parseFloat(value);
	  }
      }

      // Bitmap devices measure the screen in pixels and grid devices in ems; the getAbsolute
      // methods depend on this unit choice.
      if (isBitMapDevice(device)){
        retValue = 
           new ImmutableFloat(CSSPrimitiveValue.CSS_PX,
                              height);
      } else {
        retValue = 
           new ImmutableFloat(CSSPrimitiveValue.CSS_EMS,
                              height);
     
      }
      return retValue;
    }

    public static ImmutableValue getScreenWidth (XDevice device){
      ImmutableValue retValue = null;      
      float width = 0.0f;
      XDeliveryContextAttribute attr = 
        device.getXDeliveryContextAttribute("DeviceWidth");
      
      if (attr != null){
        String value = attr.getString();
        if (value != null){
          width = Float.parseFloat(value);
        }
      }
            
      if (isBitMapDevice(device)) {
        retValue = 
          new ImmutableFloat(CSSPrimitiveValue.CSS_PX, width);
      }
      else
        {
          retValue = 
            new ImmutableFloat(CSSPrimitiveValue.CSS_EMS, width);
          
        }
      return retValue;
    }

    public static float getPixelRatio(XDevice device){
      float retValue = 0.0f;
      XDeliveryContextAttribute attr = 
        device.getXDeliveryContextAttribute("PixelPitch");

      
      if (attr != null){
		String value = attr.getString();
		if (value != null){
          retValue = Float.parseFloat(value);
		}

      }
      // An absent, null or zero PixelPitch falls back to the per-media default.
      if (retValue == 0){
        retValue = getDefaultPixelRatio(device);
      }
      return retValue;
    }

    public static float getDefaultPixelRatio(XDevice device) {

      double pixelRatio = 0;
      String mediaType = device.getMediaType();

      // set default pixel pitch in mm
      if ("screen".equals(mediaType)) {
        pixelRatio = 0.28;
      }
      else {
        pixelRatio = 0.24;
      }
    return (float)pixelRatio;

  }

    public static float getFontSize(XDevice device){

      float retValue = 0.0f;  
      XDeliveryContextAttribute attr = 
        device.getXDeliveryContextAttribute("DefaultFontSize");    

      if (attr != null) {
		  String value = attr.getString();
		  if (value != null){
			retValue = Float.parseFloat(value);
		  }
      }

      // convert from points to inches to millimeters
      retValue = (float)(retValue * POINTS_TO_INCH * INCH_TO_MM);
      
      return retValue;     
    }

   /**
    * This method returns true if the specified ImmutableValue is absolute
    * value. The primitive types are different units like mm, in, pt etc
    */
    public static boolean isAbsoluteValue (ImmutableValue value){
      // Only mm, cm, in, pt and pc count as absolute. px, em and percentages are reported as
      // relative.
      if ((value.getPrimitiveType() != CSSPrimitiveValue.CSS_MM) 
          && (value.getPrimitiveType() != CSSPrimitiveValue.CSS_CM) 
          && (value.getPrimitiveType() != CSSPrimitiveValue.CSS_IN) 
          && (value.getPrimitiveType() != CSSPrimitiveValue.CSS_PT) 
          && (value.getPrimitiveType() != CSSPrimitiveValue.CSS_PC)){
        return false;
      }
      return true;
    }

    /**
     * This method gets the deliver context attribute Screen Height
     * for the specified device. It returns the value based on if
     * its a bitmap device (px) or a grid device (em)
     */
    public static int getAbsoluteDeviceHeight(XDevice device){
      // The result is in millimetres, rounded to an int. Bitmap example: 240 px × 0.28 mm = 67.2,
      // giving 67. Grid example: 16 em × 4.233 mm = 67.7, giving 68.
      ImmutableValue value = CSSUtil.getScreenHeight(device);
      float retValue = 0f;
      if (isBitMapDevice(device)) {
		float pixelRatio = getPixelRatio(device);
		float noOfPixels = 
			 value.getFloatValue(CSSPrimitiveValue.CSS_PX);
		retValue = noOfPixels * pixelRatio;
      }
      else if (isGridDevice(device)) {
		float fontSize = getFontSize(device);
		float noOfEms = 
			 value.getFloatValue(CSSPrimitiveValue.CSS_EMS);
		retValue = fontSize * noOfEms;	
      }
      return Math.round(retValue);
    }

    /**
     * This method gets the deliver context attribute Screen Width 
     * for the specified device. It returns the value based on if
     * its a bitmap device (px) or a grid device (em)
     */
    public static int getAbsoluteDeviceWidth(XDevice device){
      // Same conversion as the height, for example 176 px × 0.24 mm = 42.24, giving 42.
      ImmutableValue value = CSSUtil.getScreenWidth(device);
      float retValue = 0f;
      if (isBitMapDevice(device)) {
		  float pixelRatio = getPixelRatio(device);
		  float noOfPixels = 
			 value.getFloatValue(CSSPrimitiveValue.CSS_PX);
		  retValue = noOfPixels * pixelRatio;		  
       } else if (isGridDevice(device)) {
		  float fontSize = getFontSize(device);
		  float noOfEms = 
			 value.getFloatValue(CSSPrimitiveValue.CSS_EMS);
		  retValue = fontSize * noOfEms;	
      }
      return Math.round(retValue);
    }

}
