package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Interface to be implemented by any class that provides logic to control
 * the rendering of source document nodes.
 */
public interface RenderCriterion
{
  /**
   * @return true if the XFormsAbstractElement el corresponding to the curent viewing context
   *  is allowed to be viewed, false otherwise
   */
  public boolean test(AbstractViewRenderingContext context, XFormsAbstractElement el) throws XFormsException;
}
