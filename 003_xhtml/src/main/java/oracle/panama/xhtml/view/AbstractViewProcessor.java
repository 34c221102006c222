/*
 * Base class for view processors that supplies empty init, postProcess and destroy, so subclasses
 * need only implement process. It also offers static shortcuts that pass attribute setting on
 * target elements through to ViewUtil.
 */
package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

public abstract class AbstractViewProcessor implements ViewProcessor
{
  
  public void init(AbstractViewRenderingContext context) throws XFormsException
  { }
  
  public abstract void process(AbstractViewRenderingContext context, XFormsAbstractElement el) throws XFormsException;

    
   public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement el) throws XFormsException
   { }

   public void destroy(AbstractViewRenderingContext context) throws XFormsException
   { }
   
   
   /* Convenience functions delegating to ViewUtil for setting attributes
      on target elements.
   */
   
   public static void setExtraAttribute(AbstractViewRenderingContext context, Element e, String localName, String value)
   {
      // Passes the rendering context along so that ViewUtil can resolve the target element's
      // attribute settings against it.
      ViewUtil.setExtraAttribute(context, e, localName, value);
   }
   

   public static void setAttributeNS(AbstractViewRenderingContext context, Element e, String namespaceKey, String namespaceURI, String localName, String value)
   {
      // namespaceKey is passed separately from namespaceURI and forwarded unchanged to ViewUtil.
      ViewUtil.setAttributeNS(context, e, namespaceKey, namespaceURI, localName, value);
   }
   

}
