package oracle.panama.http.util;

import java.util.Locale;
import java.util.Vector;

/**
 * A collection of various static parsers for HTTP headers.
 */
public class HttpHeaderParser {
    
    /*
     * Parses an Accept header value
     * @return returns an array of mime types
     */
    public static String[] parseAcceptHeader(
                                             String acceptHeader ) {
    Vector v = new Vector();
    // A null header throws NullPointerException here.
    int i = 0, j = acceptHeader.indexOf(',');
    boolean done = false;
    
    String token;
    do {
      if (j>=0) {
        token = acceptHeader.substring(i,j);
        i = j + 1;
        j = acceptHeader.indexOf(',',i);
      }
      else {
        token = acceptHeader.substring(i);
        done = true;
      }
      // shorten mime type if parameter data are present
      String mimeType;
      int index = token.indexOf(';');
      if (index>=0) {
        // has parameter data
        mimeType = token.substring(0,index);
      }
      else {
        mimeType = token;
      }
      mimeType = mimeType.trim();
      v.add(mimeType);
    }
    while(!done);
    String[] mimeTypes = new String[v.size()];
    mimeTypes = (String[])v.toArray(mimeTypes);

    return mimeTypes;
  }
  
  /**
   * Parses screen pixels header as defined for protocol 
   * X-UP-DevCap-Screen*.
   */
  public static ScreenPixels parseXUpDevCapScreenPixelsHeader(String screenPixelsHeader) {
    // Expects "height,width", for example "120,96". Null, no comma or a non-numeric part gives
    // 0,0. The numbers are not trimmed, so "120, 96" also gives 0,0.
    int screenHeight = 0;
    int screenWidth = 0;
    if (screenPixelsHeader!=null) {
      int index = screenPixelsHeader.indexOf(',');
      if (index>=0) {
        try {
          screenHeight = Integer.parseInt(screenPixelsHeader.substring(0,index));
          screenWidth = Integer.parseInt(screenPixelsHeader.substring(index+1));
        }
        catch(NumberFormatException ex) {
          // don't care the cause
          screenHeight = 0;
          screenWidth = 0;
        }
      }
    }
    return new ScreenPixels(screenHeight,screenWidth);
  }
  
  /**
   * Parses standard accept language header, and provides a Locale.
   * The Locale is created based on the language and country code 
   * fields of the string. If no country is represented in the
   * header the country code will be empty in the locale.
   * The locale, which quality value is the highest for this 
   * certain header string, will be selected.
   */
  public static Locale parseAcceptLangugeHeader(
                                                String acceptLanguageHeader) {
    String selectedAcceptLang = null;
    float selectedQualityValue = 0.0f;
    // A null header throws NullPointerException here.
    int i = 0, j = acceptLanguageHeader.indexOf(',');
    boolean done = false;
    String token;
    do {
      if (j>=0) {
        // more tokens
        token = acceptLanguageHeader.substring(i,j);
        i = j + 1;
        j = acceptLanguageHeader.indexOf(',',i);
      }
      else {
        token = acceptLanguageHeader.substring(i);
        done = true;
      }
      // check for a quality value ...
      String acceptLang = null;
      String qualityValueStr = null;
      float qualityValue = 1.0f; // the default value
      int index = token.indexOf(';');
      // Index 0 is excluded, so a token starting with ';' counts as a language with the default
      // quality.
      if (index>0) {
        // has quality value. shorten the string
        acceptLang = token.substring(0,index);
        qualityValueStr = token.substring(index+1).trim();
      }
      else {
        acceptLang = token;
      }
      if (qualityValueStr!=null) {
        // try to convert quality data
        try {
          // skip "q="
          qualityValue = Float.parseFloat(qualityValueStr.substring(2));
        }
        catch(NumberFormatException ex) {
          qualityValue = 0.0f;
        }
      }
      // The comparison is strict, so the earliest of equal qualities wins. Quality 0 never wins,
      // and if no token rises above 0 the result is null. For example, "da, en-gb;q=0.8, en;q=0.7"
      // picks da at 1.0.
      if (qualityValue>selectedQualityValue) {
        // the language needs to match a better quality value than last one
        selectedAcceptLang = acceptLang;
        selectedQualityValue = qualityValue;
      }
    }
    while(!done);
    
    if (selectedAcceptLang!=null) {
      // until this point we only have looked for most suitable language. 
      // however, it's also possible to have country in header.
      // build locale from info, and return it
      selectedAcceptLang = selectedAcceptLang.trim();
      String lang = "";
      String country = ""; // if no country string found in header, this remains empty
      int index = selectedAcceptLang.indexOf('-');
      // "en-gb" gives language "en" and country "gb". A leading '-' is treated as having no
      // country.
      if (index>0) {
        // has country, shorten string ...
        lang = selectedAcceptLang.substring(0,index);
        country = selectedAcceptLang.substring(index+1);
      }
      else {
        lang = selectedAcceptLang;
      }
      // use lang and country code to create the locale
      return new Locale(lang,country);
    }
    else {
      return null;
    }
  }
  
  /**
   * Debug main
   */
  public static void main(String[] args) {
    System.out.println(parseAcceptLangugeHeader("da, en-gb;q=0.8, en;q=0.7"));
    
    System.out.println(parseAcceptLangugeHeader("en-gb;q=0.8, en;q=0.9"));
  }
}
