package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIItemElement;
import oracle.xml.xforms.doc.ui.XFormsUISelectionElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This class will determine whether an item is selected or not and set the
 * value attribute for that item
 * <ui:item>
 */
public class ItemProcessor extends AbstractViewProcessor
{

	private static ItemProcessor instance = new ItemProcessor();

	private ItemProcessor()
	{
		super();
	}


	public static ItemProcessor getInstance()
	{
		return instance;
	}

  /**
   * Sets the value and selected attributes of the item.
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


    // set the item value
    Vector repeatContextStack = ViewUtil.getRepeatContextStackCopy(renderingContext);
    // The cast assumes source is a UI item element; any other element fails here with
    // ClassCastException.
    String value = ((XFormsUIItemElement)(Object)source).getItemValue(repeatContextStack);
    ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                ViewConstants.VALUE, value);

    // check whether the item is selected for the gm-selectOne or
    // gm-selectMany
    XFormsUISelectionElement selectElement =
      (XFormsUISelectionElement)renderingContext.getProperty(ViewConstants.SELECT_ELEMENT);
    // A fresh stack copy is taken rather than reusing the one given to getItemValue. The selection
    // element must already be stored under SELECT_ELEMENT, or isSelected throws
    // NullPointerException.
    Vector tempCopy = ViewUtil.getRepeatContextStackCopy(renderingContext);
    boolean selected = selectElement.isSelected(source.getUniqueId(), tempCopy);
    // The selected attribute is always written, as true or false.
    if (selected) {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  XFormsConstants.SELECTED, XFormsConstants.TRUE);
    }
    else {
      ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                  XFormsConstants.SELECTED, XFormsConstants.FALSE);
    }
	}

}
