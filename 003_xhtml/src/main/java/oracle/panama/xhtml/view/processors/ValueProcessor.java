/*
 * Writes the current value of a bound form control onto its view element as extra attributes. It
 * also records whether a submitted value matched its data type, the node's primitive type and any
 * maxLength facet. When the same document is redisplayed after a facet validation error, the value
 * the user submitted is taken from the request under the control's uid, so the user's input is
 * shown again. Otherwise the value is read from the bound instance node under the current repeat
 * context. The element passed in must be a form control that also refers to an instance node,
 * since it is cast to both types.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.schema.XSDTypeConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.dependency.InstanceNode;
import oracle.xml.xforms.util.Util;

import org.w3c.dom.Node;

/**
 * <p>
 * A processor which reads the value of the instance node bound
 * by the UI element and sets it as the value of the view element
 * as an extra attribute.
 * </p>
 */
public class ValueProcessor extends AbstractViewProcessor {

    private static ValueProcessor instance = new ValueProcessor();
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ValueProcessor() {
    }
    
    /**
     * Returns the instance of the Value Processor.
     */
    public static ValueProcessor getInstance() {
        return instance;
    }
    
    /**
     * @param context
     * @param element - Element on the XForms document tree.
     */
    public void process(AbstractViewRenderingContext context,
                        XFormsAbstractElement element) throws XFormsException {
        
        XMLElement currentViewElement = context.getCurrentElement();

        XFormsUIFormControlElement renderableNode =
                            (XFormsUIFormControlElement)element;
        // First see if the value of the element is in the current XRequest data (failed validation case):
        String value = null;
        boolean dataTypeValid = true;
        boolean isNewDoc = context.getHasNewSourceDocument();
        // Submitted values are only looked up when re-rendering the same source document; a new
        // source document always reads from the instance data.
        if (!isNewDoc) {
            XRequest xRequest = context.getXRequest();
            if (xRequest != null) {
                boolean hasValidationError = xRequest.hasXFormsFacetValidationError();
                if (hasValidationError) {
                    String suffix = (String) context.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
                    if (suffix == null)
                        suffix = "";
                    // Builds the same uid that UniqueIdProcessor writes on the element: the
                    // prefix, then the element's unique id, then the repeat suffix, so it matches
                    // the request parameter name.
                    String uid = ViewConstants.UID_PREFIX + ((XFormsAbstractElement)renderableNode).getUniqueId() + suffix;
                    value = xRequest.getParameter(uid);
                    Vector invalidUIDs = xRequest.getTypeMismatchedTargets();
                    if (invalidUIDs != null) {
                        // A uid listed among the type-mismatched targets marks the submitted value
                        // as invalid; when no list is returned the flag stays true.
                        dataTypeValid = !invalidUIDs.contains(uid);
                    }
                }
            }
        }

        // Also reached when the request had no parameter for this uid, in which case the instance
        // value is used instead.
        if (value == null) {
            Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
            value = renderableNode.getValue(repeatStack);
        }

        // A control with no value still gets a VALUE attribute, set to an empty string.
        if (value == null) {
            value = "";
        }

        // Annotate value
        ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.VALUE, value);
        // Annotate whether a submitted value fitted its type
        ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.DATA_TYPE_VALID,
                String.valueOf(dataTypeValid));
        
        // Annotate primitive-type
        Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
        String primitiveType = renderableNode.getPrimitiveType(repeatStack);
        if (primitiveType == null) {
            primitiveType = "";
        }
        ViewUtil.setExtraAttribute(context, currentViewElement,
                ViewConstants.PRIMITIVE_TYPE, primitiveType);

        // Annotate maxlength, if present
        String maxLength = null;
        repeatStack = ViewUtil.getRepeatContextStackCopy(context);
        Node refNode = ((XFormsReferrerAbstractElement) renderableNode).getReferencedNode(repeatStack);
        // maxLength is only annotated when the referenced node is an instance node whose schema
        // simple type carries a maxLength facet; the facet's lexical form is copied unchanged.
        if (refNode instanceof InstanceNode) {
            InstanceNode instanceNode = (InstanceNode)refNode;
            XSDSimpleType simpleType = Util.getSimpleType(instanceNode);
            if (simpleType != null) {
                XSDConstrainingFacet maxLengthFacet = Util.getConstrainingFacet(simpleType, XSDTypeConstants.MAXLENGTH);
                if (maxLengthFacet != null) {
                    maxLength = maxLengthFacet.getLexicalValue();
                }
            }
        }
        if (maxLength != null) {
            ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.MAX_LENGTH, maxLength);
        }
    }
}
