/*
 * Maps XForms element local names to renderer chains through a Hashtable that the private
 * constructor fills once for the singleton. Several names share one chain object: for example,
 * input, secret, textarea, output, range, trigger and submit all resolve to the same
 * FormControlProcessorChain, and case and extension share one BaseProcessorChain. getRenderer is a
 * plain table lookup, so a null or unregistered name returns null, and the renderer manager then
 * falls back to its base chain.
 */
package oracle.panama.xhtml.view.xf;

import java.util.Hashtable;

import oracle.panama.xhtml.view.xf.chains.BaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ChoicesProcessorChain;
import oracle.panama.xhtml.view.xf.chains.FormControlProcessorChain;
import oracle.panama.xhtml.view.xf.chains.GroupProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ItemProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ItemsetProcessorChain;
import oracle.panama.xhtml.view.xf.chains.MessageProcessorChain;
import oracle.panama.xhtml.view.xf.chains.RepeatProcessorChain;
import oracle.panama.xhtml.view.xf.chains.SelectProcessorChain;
import oracle.panama.xhtml.view.xf.chains.SwitchProcessorChain;
import oracle.panama.xhtml.view.xf.chains.UIChildrenProcessorChain;
import oracle.panama.xhtml.view.xf.chains.UploadProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

public class XFormsNamespaceRendererFactory implements XFormsRendererFactory 
{

  /**
   * Static, but assigned only in the constructor. Because the constructor is private and runs once
   * for instance, the table is built once, when the class is initialized.
   */
  private static Hashtable  renderers;

  private static XFormsNamespaceRendererFactory instance = new XFormsNamespaceRendererFactory();
  
  private XFormsNamespaceRendererFactory () {
    renderers = new Hashtable();

    /** Renderer corresponding to forms elements other than basic elements. */
    BaseProcessorChain chain = new BaseProcessorChain();
    renderers.put(XFormsConstants.CASE, chain);
    renderers.put(XFormsConstants.EXTENSION, chain);

    /** Renderer corresponding to form group element. */
    chain = new GroupProcessorChain();
    renderers.put(XFormsConstants.GROUP, chain);

    /** Renderer corresponding to form control elements. */
    chain = new FormControlProcessorChain();
    renderers.put(XFormsConstants.INPUT, chain);
    renderers.put(XFormsConstants.SECRET, chain);
    renderers.put(XFormsConstants.TEXTAREA, chain);
    renderers.put(XFormsConstants.OUTPUT, chain);
    renderers.put(XFormsConstants.RANGE, chain);
    renderers.put(XFormsConstants.TRIGGER, chain);
    renderers.put(XFormsConstants.SUBMIT, chain);
    // Renderer for Upload Control
    chain = new UploadProcessorChain();
    renderers.put(XFormsConstants.UPLOAD, chain);

    /** Renderer corresponding to form selection elements. */
    chain = new SelectProcessorChain();
    renderers.put(XFormsConstants.SELECT, chain);
    renderers.put(XFormsConstants.SELECT1, chain);
    // choices, item and itemset each get their own chain instead of sharing the select chain.
    renderers.put(XFormsConstants.CHOICES, new ChoicesProcessorChain());
    renderers.put(XFormsConstants.ITEM, new ItemProcessorChain());
    renderers.put(XFormsConstants.ITEMSET, new ItemsetProcessorChain());

    /** Renderer for form switch element. */
    renderers.put(XFormsConstants.SWITCH, new SwitchProcessorChain());

    /** Renderer for form repeat element. */
    renderers.put(XFormsConstants.REPEAT, new RepeatProcessorChain());

    /** Renderer corresponding to form ui children elements. */
    chain = new UIChildrenProcessorChain();
    renderers.put(XFormsConstants.LABEL, chain);
    renderers.put(XFormsConstants.HELP, chain);
    renderers.put(XFormsConstants.HINT, chain);
    renderers.put(XFormsConstants.ALERT, chain);

    /** Renderer corresponding to xforms:message elements. */
    renderers.put(XFormsConstants.MESSAGE, new MessageProcessorChain());    

  }
  
  public static XFormsNamespaceRendererFactory getInstance()
  {
    return instance;
  }

  public XFormsRenderer getRenderer( String localname)
    throws XFormsException 
  {
    // This check is needed because Hashtable.get throws NullPointerException for a null key.
    if (localname == null)
      return null;

    // Names are matched exactly as registered; no namespace prefix is stripped.
    return (XFormsRenderer)renderers.get(localname);
  }

}
