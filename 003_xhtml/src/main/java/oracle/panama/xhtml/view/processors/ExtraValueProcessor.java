/*
 * Finds every element under the XHTML body that carries both extra:pType and extra:value, skipping
 * XForms select, select1, upload and item elements and uiobject elements. For each one it writes a
 * localized display string and its URL-encoded form back onto the element as extra:displayvalue
 * and extra:escvalue. The XPath is compiled once, in the private constructor of the eagerly
 * created singleton, and formatExtraValue reuses it on every call. Decimals are formatted with a
 * DecimalFormat pattern, and date and time types with DateTime, a cleared GregorianCalendar and
 * SimpleDateFormat.
 */
package oracle.panama.xhtml.view.processors;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLExprBase;
import oracle.xml.parser.v2.XSLNodeSetInt;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtraValueProcessor extends AbstractRenderer
{

 private static ExtraValueProcessor instance = new ExtraValueProcessor();

  /**
   * GET Singleton Instance
   * @return The singleton instance ExtraValueProcessor
   */
  public static ExtraValueProcessor getInstance()
  {
    return instance;
  }

  /**
   * Compiled node-set expression shared by all calls; it stays null if compilation fails in the
   * constructor.
   */
  private XSLNodeSetInt FindFormControl_expr = null;

  private ExtraValueProcessor()
  {
    StringBuffer sbuf = new StringBuffer();
    // /xhtml:html/xhtml:body//*[not(self::select or self::select1 or self::upload or self::item or self::uiobject)][@extra:pType and @extra:value]
    sbuf.append("/")
    .append(XHTML).append(":html/")
    .append(XHTML).append(":body//*[not(");
    sbuf.append("self::").append(XFORMS).append(":select or ");
    sbuf.append("self::").append(XFORMS).append(":select1 or ");
    sbuf.append("self::").append(XFORMS).append(":upload or ");
    sbuf.append("self::").append(XFORMS).append(":item or ");
    sbuf.append("self::").append(MXML).append(":uiobject");
    sbuf.append(")][");
    sbuf.append("@").append(EXTRA).append(":pType and ");
    sbuf.append("@").append(EXTRA).append(":value");
    sbuf.append("]");
    // compile the expression
    try
    {
     // The instance itself is passed as the second argument. A compile failure is only printed to
     // standard output, so the singleton is still created.
     FindFormControl_expr = XSLExprBase.createNodeSetExpr(sbuf.toString(), this);
   }
    catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

////////////////////////////////////////////////////////////////
//  Process extra:pType 
//////////////////////////////////////////////////////////////

public void formatExtraValue(Element e,String xmlLang) throws Exception
{
 try
 {
   if(e instanceof Element)
     {
     	// The expression starts with "/", so the matches come from the whole owner document of e,
     	// not only from e's subtree.
     	NodeList nl = ((XMLNode)e).selectNodes(FindFormControl_expr);	
	int len = nl.getLength();
	// The loop also stops at the first null item, even if the reported length is larger.
	for(int i = 0; i < len && nl.item(i) != null;i++)
	 {
	 Locale loc = null;
	 Node n = nl.item(i);
	 
         // Interned so that the == comparisons with "" below compare equal content.
         String xLang = ((Element)n).getAttributeNS(ViewConstants.XML_NS_URI,"lang").intern();

         // The element's own xml:lang wins over the caller's xmlLang. With neither, the default
         // locale applies. Otherwise the country comes from the default locale, so "fr" gives
         // language fr with the default's two-letter country code.
         if(xLang == "") xLang = xmlLang;
         if( xLang != "")
          loc = new Locale(xLang.trim(),Locale.getDefault().getCountry() );
         else
          loc  = Locale.getDefault();
         String pptype = ((Element)n).getAttributeNS(ViewConstants.EXTRA_NS_URI,"pType");
         // Interned so that the == tests against the type literals below work; the literals
         // themselves are interned by the language.
         String ptype = (pptype == null)?"": pptype.intern();

         String value = ((Element)n).getAttributeNS(ViewConstants.EXTRA_NS_URI,"value") ; 
	 // DOM getAttribute returns "" for a missing attribute, so an element without a format takes
	 // the else branch and gets its raw value copied unchanged.
	 String format = ((Element)n).getAttribute("format").intern();
         String displayValue = value;

	 GregorianCalendar gc=new GregorianCalendar(loc);
         // Cleared so fields a type leaves unset keep the epoch defaults. A gYearMonth of 2004-03
         // becomes 1 March 2004, and a gMonthDay gets the leap year 1972 so 29 February stays valid.
         gc.clear();
         if( format != "" )
           {
            // Any parse or format failure inside this block falls back to the raw value,
            // URL-encoded the same way as a formatted result.
            try
              {
                // An empty value, or a pType not matched below, leaves the element without
                // displayvalue and escvalue attributes.
                if(value != null && "" != value.intern())
                 {

                if(ptype  == "decimal")
                  {
                    NumberFormat nf = NumberFormat.getNumberInstance(loc);
                    DecimalFormat df = (DecimalFormat)nf;
                    // The pattern uses the locale's symbols. For example, "#,##0.00" applied to
                    // "1234.5" gives "1,234.50" in an English locale.
                    df.applyPattern(format);
                    displayValue = df.format(Double.parseDouble(value));
                    ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+displayValue);
                    ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(displayValue));

                   }
		else
		if(ptype  == "dateTime")
		 {
		  DateTime dt = new DateTime(value,1);
		  // Source months run 1 to 12 and Calendar months run 0 to 11, so month 3 becomes index 2
		  // (March).
		  gc.set(dt.getYear(), (dt.getMonth()) - 1,   dt.getDay(),dt.getHours(), dt.getMinutes(), dt.getSeconds());

		  // The offset is applied only when non-zero. A zero offset keeps the zone of the
		  // calendar's default time zone.
		  if(dt.zoneOffset!=0) gc.set(Calendar.ZONE_OFFSET,  dt.zoneOffset);
		  Date date = gc.getTime();
		  SimpleDateFormat formatter = new SimpleDateFormat(format,loc);
		  displayValue = formatter.format(date);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+displayValue);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(displayValue));
                 } 
                else
                if(ptype  == "time")
                  {
                   DateTime dt = new DateTime(value,2);
                  
                   // The date fields are set to zero; only hours, minutes and seconds come from
                   // the value, so the format should show only time fields.
                   gc.set(0,0,0,dt.getHours(), dt.getMinutes(), dt.getSeconds());
 		   if(dt.zoneOffset!=0) gc.set(Calendar.ZONE_OFFSET,  dt.zoneOffset);
                   Date date = gc.getTime();
                   SimpleDateFormat formatter = new SimpleDateFormat(format,loc);
                   displayValue = formatter.format(date);
                   ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+displayValue);
                   ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(displayValue));
                  }
	        else
		if(ptype  == "date")
		 {
		  DateTime dt = new DateTime(value, 3);
		  // The time is fixed at midnight, so any time fields in the format always show zero.
		  gc.set(dt.getYear(), (dt.getMonth()) - 1,   dt.getDay(), 0, 0, 0);
		  Date date =gc.getTime();
		  SimpleDateFormat formatter = new SimpleDateFormat(format,loc);
		  displayValue = formatter.format(date);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+displayValue);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(displayValue));
		 } 
		else
		if(ptype  == "gYearMonth")
		 {
		  DateTime dt = new DateTime(value,4);
		  gc.set(Calendar.YEAR ,  dt.getYear());	
		  // Same 1-based to 0-based month shift as for dateTime; the day stays 1 from clear().
		  gc.set(Calendar.MONTH, (dt.getMonth()) - 1);	 
		  Date date = gc.getTime();
		  SimpleDateFormat formatter = new SimpleDateFormat(format,loc);
		  displayValue = formatter.format(date);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+displayValue);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(displayValue));
		 } 
	        else
		if(ptype  == "gMonthDay")
		 {
		  DateTime dt = new DateTime(value,5);
		  gc.set(Calendar.YEAR, 1972);
		  gc.set(Calendar.MONTH, (dt.getMonth()) - 1);	 
		  gc.set(Calendar.DATE,  dt.getDay());	 
		  Date date = gc.getTime();
		  SimpleDateFormat formatter = new SimpleDateFormat(format,loc);
		  displayValue = formatter.format(date);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+displayValue);
		  ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(displayValue));
		}
              
                 }
               }
             catch(Exception ex)
              {
               ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+value);
               ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(value));


              } 
                  
          } 
         else
          {
           ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:displayvalue",""+value);
           ((Element)n).setAttributeNS(ViewConstants.EXTRA_NS_URI,"extra:escvalue",""+URLEncoder.encode(value));
         }  
         
       }
   }
  }
  catch (Exception ex)
   {
    // Exceptions are rethrown unchanged to the caller.
    throw ex;
   } 
 }

}
