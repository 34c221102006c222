package oracle.panama.mxml;

import oracle.panama.mxml.annotation.MAnnotatorContext;

import org.w3c.dom.Element;

/**
 * Response used for mapping and encoding URLs.
 */
public interface MResponse
{
    /** 
     * Returns the mid-tier URL for the given element.
     *
     * @return  The result URL.
     */
    public String getMidTierURL(MAnnotatorContext actx, Element element);


   /** 
    * Returns an encoded URL for the given property value of the element.
    *
    * @return  The result URL.
    */
     
    public String encodeURL(MAnnotatorContext actx, Element e, String property, String value);
}
