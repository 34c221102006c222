package oracle.panama.xhtml.xforms;

import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;

public class RtXFormsParameter extends XFormsParameter
{
  public String paramName;
  public String paramValue;
  
  /**
   * The name must have at least 3 characters, or charAt(2) throws. "XFe12"="5" gives target "12"
   * and event code 5. A non-numeric value throws NumberFormatException. "XF12" gives target "12"
   * and event code -1. Other names leave target and eventCode unset.
   */
  public static final void resolveXFormsParameter(String paramName,
                                                  String paramValue,
                                                  Vector xformsParams)
  {
    RtXFormsParameter rtXFParam = new RtXFormsParameter();
    rtXFParam.paramName = paramName;
    rtXFParam.paramValue = paramValue;
    
    //for backward compatibility.
    rtXFParam.value = paramValue; 

    // "XFe" . target (the value will be the event code)
    if (paramName.charAt(2) == 'e')
    {
      rtXFParam.target = paramName.substring(3);
      rtXFParam.eventCode = Integer.parseInt(paramValue);
    }
    // "XF" . target (the value will be the string value of the target)
    else if (Character.isDigit(paramName.charAt(2)))
    {
      rtXFParam.target = paramName.substring(2);
      rtXFParam.eventCode = -1;  // eventCode has no value in this case
    }
            
    xformsParams.add(rtXFParam);
  }
}
