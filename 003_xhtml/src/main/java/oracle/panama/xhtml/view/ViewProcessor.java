package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 *Interface to be implemented by any process that is launched by the Renders to operate on Form Controls.
 *Processing of xforms control Elements can take two forms
 *1.One that involves annotation of the Control or data Node.
 *2.One that involves the addition of subtrees to the target document.

 */
public interface ViewProcessor
{

  /**
   * This is called once per rendering context, before any element is processed.
   */
  public void init(AbstractViewRenderingContext context) throws XFormsException;
 
 public void process(AbstractViewRenderingContext context, XFormsAbstractElement el) throws XFormsException;


  /**
   * This method is called after all the children of the XFormsAbstractElement el have been processed by XFormsRenderingEngine.
   * In most of the controls the implementation would be empty. Bt in case of some controls the processor could use the
   *method for perfroming operations that should occur only after all the chidren were processed.
   */

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement el) throws XFormsException;

  /**
   * This is the counterpart of init for the same context.
   */
  public void destroy(AbstractViewRenderingContext context) throws XFormsException;

}
