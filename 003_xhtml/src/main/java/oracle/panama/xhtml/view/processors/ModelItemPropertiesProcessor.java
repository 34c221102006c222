/*
 * Copies four model item properties of a form control (required, readonly, valid and relevant)
 * onto the current output element as extra attributes. process casts the source to a form control
 * and, for each property in turn, takes a new copy of the repeat context stack from the rendering
 * context and passes it to that property's check. Both branches of every check write the
 * attribute, so the output element always carries an explicit true or false for all four
 * properties.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Sets the required, readonly, valid and relevant attributes of the
 * output element from the form control's model item properties.
 */
public class ModelItemPropertiesProcessor extends AbstractViewProcessor
{
  /**
   * Single shared instance; the constructor is private, so getInstance is the only way to obtain
   * this processor.
   */
  private static ModelItemPropertiesProcessor instance =
      new ModelItemPropertiesProcessor();


  public static ModelItemPropertiesProcessor getInstance()
  {
    return instance;
  }


  private ModelItemPropertiesProcessor()
  {
    super();
  }

  /**
   * Process the element.
   *
   * @param renderingContext
   * @param source The source XNode
   * @throws XFormsException
   */
  public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source)
                      throws XFormsException
  {
    XMLElement currentViewElement = renderingContext.getCurrentElement();
    // The cast requires the source to be a form control; any other element type fails here with a
    // ClassCastException before any attribute is set.
    XFormsUIFormControlElement renderableNode = (XFormsUIFormControlElement)source;

    // check whether the node is required
    //
    Vector repeatContextStack = ViewUtil.getRepeatContextStackCopy(renderingContext);
    if (renderableNode.isRequired(repeatContextStack)) {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.REQUIRED, XFormsConstants.TRUE);
    }
    else {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.REQUIRED, XFormsConstants.FALSE);
    }

    // check whether the node is readonly
    //
    repeatContextStack = ViewUtil.getRepeatContextStackCopy(renderingContext);
    // The stack is copied again from the context instead of reusing the copy passed to isRequired,
    // so each check receives its own copy.
    if (renderableNode.isReadOnly(repeatContextStack)) {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.READONLY, XFormsConstants.TRUE);
    }
    else {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.READONLY, XFormsConstants.FALSE);
    }

    // check whether the node is valid
    //
    repeatContextStack = ViewUtil.getRepeatContextStackCopy(renderingContext);
    if (renderableNode.isValid(repeatContextStack)) {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.VALID, XFormsConstants.TRUE);
    }
    else {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.VALID, XFormsConstants.FALSE);
    }

    // check whether the node is relevant
    //
    repeatContextStack = ViewUtil.getRepeatContextStackCopy(renderingContext);
    // Relevance only sets the attribute here; a false result does not stop the element from being
    // output by this method.
    if (renderableNode.isRelevant(repeatContextStack)) {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.RELEVANT, XFormsConstants.TRUE);
    }
    else {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  ViewConstants.RELEVANT, XFormsConstants.FALSE);
    }
  }
}
