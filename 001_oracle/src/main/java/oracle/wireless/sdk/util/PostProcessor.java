package oracle.wireless.sdk.util;

import java.util.Vector;

import oracle.panama.core.xform.XSLJava;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.rt.SdkSession;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Processes the result handler output and replaces the
 * sentinels and pattern.
 */
public class PostProcessor
{

  /**
   * Start sentinel 
   */
  public final static String START_SEPARATOR = "__";
  /**
   * End sentinel
   * The same start sentinel can identify the End sentinel.
   */
  public final static String END_SEPARATOR = "__";
  /**
   * Localized string marker start, 
   * can be mixed with the second pattern.
   * i.e.: %local SomeString%
   */
  public final static String BEGIN_LOCAL = "%local";
  /**
   * Localized string marker End.
   */
  public final static String END_LOCAL = "%";

  /**
   * Text between two "__" markers that is longer than this many characters is not taken as a
   * parameter name in processURL. It is copied through literally.
   */
  private static final int MAX_PARAMETERNAME_LENGTH = 35;

  /**
   * Replacement Patern for '&' amp entity.
   */
  public final static String AMP = "AMP";
  /**
   * Replacement Patern for '<' lt entity.
   */
  public final static String LT = "LT";
  /**
   * Replacement Patern for '>' gt entity.
   */
  public final static String GT = "GT";
  
  private static PostProcessor instance = new PostProcessor();

  /**
   * At each position the built-in patterns are tried in the order they were added, and the first
   * match wins. So "__" is tested before "%local" and before the empty-tag forms.
   */
  Vector pattern = new Vector();
 
/**
 * Private constructor.
 */
  private PostProcessor()
  {
    pattern.add(new Pattern(START_SEPARATOR, END_SEPARATOR, null));
    pattern.add(new Pattern(BEGIN_LOCAL,END_LOCAL,null));
    // "<>" and "</>" have no end marker and are replaced by the empty string, so empty start and
    // end tags are removed from the output.
    pattern.add(new Pattern("<>",null,""));
    pattern.add(new Pattern("</>",null,""));
  }

/**
 * Singleton instance accessor.
 * @returns unique instance of the pcoessor.
 */
  public static PostProcessor getInstance()
  {
    return instance;
  }
  /**
   * Replaces __name__ sequences in the URL with the matching request
   * parameter values.
   */

public String processURL(String inURL,SdkRequestWrapper request)
   {
      // Example: "a__b__c" looks up parameter "b". If "b" is absent, the output keeps "a__b__c"
      // unchanged.
      String urlString = inURL;
      StringBuffer sb = null;
      int pos = 0;
      int posNext = 0;
      String var, value;
      String sep = START_SEPARATOR;
      int varpos = 0;

      // With no "__" present, the input is returned unchanged and no buffer is allocated.
      posNext = urlString.indexOf(sep, pos);
      if (posNext != -1) 
      {
          sb = new StringBuffer(urlString.length()+10);

          while (posNext != -1) 
          {
              sb.append(urlString.substring(pos,posNext));
              pos = posNext + sep.length();
              posNext = urlString.indexOf(sep, pos);
              // An opening "__" with no closing one is kept as literal text. The rest of the input
              // is appended after the loop.
              if (posNext == -1) {
                sb.append(sep);
                break;
              }
              else if((posNext-pos)>MAX_PARAMETERNAME_LENGTH)
              {
                // posNext still points at the closing "__". The next pass copies the long run
                // literally and treats that separator as the opening of a new candidate.
                sb.append(sep);
                posNext = urlString.indexOf(sep, pos);
 
                continue;
              }
              var = urlString.substring(pos,posNext);
              pos = posNext + sep.length();
              value = null;

              // Here only AMP and LT are fixed names, yielding "&" and "<". They take precedence
              // over request parameters of the same name.
              if(var.equals(AMP))
              {
                value = "&";
              }
              else if(var.equals(LT))
              {
                value = "<";
              }
              else
              {
                value = request.getParameter(var);

                if (value == null)
                {
                  /*
                   * if the parameter cannot be found, we rollback to the pure __param__
                   * string
                   */
                  varpos = pos - var.length() - sep.length() - sep.length();

                  value = urlString.substring(varpos, pos);
                }
              }
              sb.append(value);
              // The search resumes after the closing separator, so a substituted value containing
              // "__" is never scanned again.
              posNext = urlString.indexOf(sep,pos);
          }
          sb.append(urlString.substring(pos));
      }
      if (sb == null)
      {
          return urlString;
      }
      return sb.toString();
  }


  /**
   * Main post processing processor replacement method.
   * @param mlString markup language string to process.
   * @param request triggering request.
   * @return marked up string.
   */
  public final String process(String mlString, SdkRequestWrapper request)
  {
    SdkSession session = request.getSdkSession();
    SdkDeviceV2 device = session.getDevice();

    // The page's own XML declaration is dropped. The device prolog, if it is non-blank, is put in
    // front of the result at the end instead.
    mlString = removeXMLProlog(mlString);
    // This is null when the device has no reverse entries, which skips the second lookup below.
    Vector reversePattern = getReverseEntity(device);

    int len = mlString.length();

    int i = 0, next = 0;
    int last_ind = 0;

    StringBuffer out = new StringBuffer();

    for(i=0;i<len;i++)
    {
      // Device reverse patterns are tried only where no built-in pattern matches. They cannot
      // override "__", "%local", "<>" or "</>".
      next = checkPattern(pattern,request,out,mlString,i,last_ind);
      if(next==0&&reversePattern!=null)
      {
        next = checkPattern(reversePattern,request,out,mlString,i,last_ind);
      }
      if(next>0)
      {
        // next is the number of input characters consumed, and last_ind marks the first character
        // not yet copied to out. i is set one short because the loop increments it.
        last_ind = i+next;
        i = last_ind-1;
      }
    }

    String prolog = device.getProlog();
    // Text after the last match has not been copied into out yet.
    String result = (last_ind>0?mlString.substring(last_ind):mlString);

    // out holds the processed form of everything before last_ind, so out followed by result is the
    // whole page. An empty out means nothing before last_ind produced output.
    if(out.length()>0)
    {
      out.append(result);
      if(prolog!=null && prolog.trim().length()>0)
      {
        return new StringBuffer().append(prolog).append(out.toString()).toString();
      }
      return out.toString();
    }

    if(prolog!=null && prolog.trim().length()>0)
    {
      return new StringBuffer().append(prolog).append(result).toString();
    }
    return result;
  }

  /**
   * Strips the XML declaration from the generated page.
   */
    private String removeXMLProlog(String result)
    {
      // Everything up to and including the first ">" after "<?xml" is removed, including any text
      // before the declaration. Without a ">" the input is returned as is.
      int ind = result.indexOf("<?xml");
      if(ind>=0)
      {
        ind = result.indexOf(">",ind);
        if(ind>0)
        {
          return result.substring(ind+1);
        }
      
      }
      return result;
    }


  /**
   * Manages the reverse pattern feature.
   */
    private Vector getReverseEntity(SdkDeviceV2 device)
      throws SdkException
    {
      Vector reversePattern = new Vector();

      //Get the device and read the reverse map
      XDevice xdevice = device.getXDevice();

      // Each child element of this attribute's XML gives one pattern: "replace" is the text to
      // find and "with" is its substitute. Entries with an empty or absent replace are skipped.
      // Under DOM a missing "with" reads as "", so the found text is deleted.
      XDeliveryContextAttribute attr = xdevice.getXDeliveryContextAttribute("ReverseEntityMap");

      if(attr!=null)
      {
        Element root = attr.getXMLElement();
        try
        {
          Node n = root.getFirstChild();

          while (n != null)
          {
                  Node nextNode = n.getNextSibling();
                  if (n instanceof Element)
                  {
                    String replace = ((Element)n).getAttribute("replace");
                    String with = ((Element)n).getAttribute("with");

                    if(replace != null && !"".equals(replace))
                    {
                    
                      reversePattern.add(new Pattern(replace,null,with));
                    }
                  }
                  n = nextNode;
          }

        }
        catch (Exception ex)
        {
          throw new SdkException(ex);
        }
      }
      return reversePattern.size()>0?reversePattern:null;

    }

  /**
   * Checks a sequence entry.
   * @param patern sequence to process
   * @param inputValues parameters to used to value the pattern sequences.
   * @param out value output
   * @param mlString input string where the sequence should be valued.
   * @param mlString_index start index of the tested input string
   * @param last_ind current index that has a match according to the registered pattern
   * @returns  offset of the parsed character
   */
    private int checkPattern(Vector patern,SdkRequestWrapper inputValues,StringBuffer out,String mlString,int mlString_index,int last_ind)
    {
      int vlen = patern.size();
      int i = 0;
      int next = 0;

      // The loop returns on the first pattern that matches at this position, so list order sets
      // precedence.
      for(i=0;i<vlen;i++)
      {
        next = replacePattern(out,inputValues,(Pattern)patern.get(i),mlString,mlString_index,last_ind);
        if(next>0)
        {
            return next;
        }
      }
      return 0;
    }

  /**
   * Checks a specific sequence entry.
   * @param out value output
   * @param inputValues parameters to used to value the pattern sequences.
   * @param pattern sequence to process
   * @param inputString input string where the sequence should be valued.
   * @param input_ind start index of the tested input string
   * @param last_ind current index that has a match according to the registered pattern
   * @returns  offset of the parsed character
   */

    private int replacePattern(StringBuffer out,SdkRequestWrapper inputValues,Pattern pattern,String inputString,int input_ind,int last_ind)
    {
      String start = pattern.getStart();
      String end = pattern.getEnd();
      String replace = pattern.getReplace();
      int i = 0;
      int plen = start.length();

      if(input_ind+plen>inputString.length())
      {
        return 0;
      }

      for(i=0;i<plen;i++)
      {
        char ch = inputString.charAt(input_ind+i);

        if(start.charAt(i)!=ch)
        {
          return 0;
        }
      }

      // The unmatched input between the previous match and this one is flushed before the
      // replacement is written.
      if(input_ind>last_ind)
      {
        out.append(inputString.substring(last_ind,input_ind));
      }
      if(end!=null)
      {
        // The end marker is searched for after the start marker. For "__" this means the opening
        // separator cannot also serve as the closing one.
        int ind = inputString.indexOf(end,input_ind+i);
        if(ind<=0)
        //Sign matched but no end found, return input
        {
          // With no end marker, only the start text is consumed and copied, and scanning resumes
          // right after it.
          out.append(start);
          return i;
        }
        else
        {
          // intern() lets the == tests below match the constants, which are interned, as is
          // Pattern.start. Without it, those tests fail and AMP, LT, GT and %local handling fall
          // through.
          String ivalue = inputString.substring(input_ind+i,ind).intern();
          if(BEGIN_LOCAL==start)
          {
            // "%local Key%" yields " Key", hence the trim. A missing message puts the original
            // token back unchanged.
            String value = XSLJava.getLocalizedMessage(ivalue.trim());
            if(value==null || value.length()==0)
            {
              Logger.getInstance().logWarning("Missing localized string for \""+ivalue+"\"");
              out.append(start);
              out.append(ivalue);
              out.append(end);
            }
            else
            {
              out.append(value);
            }
          }
          else
          {
            if(AMP == ivalue)
            {
              out.append('&');
              
            }
            else if(LT == ivalue)
            {
              out.append('<');
              
            }
            else if(GT == ivalue)
            {
              out.append('>');
            }
            else if(inputValues!=null)
            {
              String value = inputValues.getParameter(ivalue);
              if(value!=null)
              {
 	        // Parameter values are escaped so their characters appear as text in the markup. An
 	        // unknown parameter keeps its "__name__" token.
 	        out.append(escapeMarkup(value));
              }
              else
              {
                out.append(start);
                out.append(ivalue);
                out.append(end);
              }
            }
          }
          // This returns the consumed length, e.g. "__x__" gives 2 + 1 + 2 = 5.
          return i+ivalue.length()+end.length();
        }
      }
      //no end, replace direct
      else
      {
        if(replace!=null)
        {
          out.append(replace);
          return i;
        }
      }
      // This is reached only for a pattern with neither an end marker nor a replacement. The start
      // text is copied unchanged.
      out.append(start);
      return i;
    }

  /**
   * Encodes a text value for inclusion in the markup output.
   */
    private static String escapeMarkup(String value)
    {
      // Example: "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
      StringBuffer sb = new StringBuffer(value.length() + 16);
      for (int k = 0; k < value.length(); k++)
      {
        char c = value.charAt(k);
        switch (c)
        {
          case '&': sb.append("&amp;"); break;
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }

    /**
     * Represents a sequence replacement.
     */
  public static class Pattern
  {
    String start = null;
    String end = null;
    String replace = null;

    /**
     * start is required, since interning null throws NullPointerException. A null end means start
     * is swapped for replace as fixed text.
     */
    public Pattern(String start,String end,String replace)
    {
      this.start = start.intern(); 
      if(end!=null)
      {
        this.end = end.intern(); 
      }
      if(replace!=null)
      {
        this.replace = replace.intern();
      }
    }

    public String getStart()
    {
      return start;
    }

    public String getEnd()
    {
      return end;
    }

    public String getReplace()
    {
      return replace;
    }
  }
}
