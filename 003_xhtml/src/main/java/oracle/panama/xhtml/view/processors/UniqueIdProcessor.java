package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * <p>
 * A processor which sets the unique id attribute on the view tree
 * elements. This identifier is used to identify the UI elements in the
 * view tree.
 * </p>
 */
public class UniqueIdProcessor extends AbstractViewProcessor {
    
    private static UniqueIdProcessor instance = new UniqueIdProcessor();
    
    /**
     * Private constructor to prevent instantiation.
     */
    private UniqueIdProcessor() {
    }
    
    /**
     * Return instance of the Unique ID Processor.
     */
    public static UniqueIdProcessor getInstance() {
        return instance;
    }
    
    /**
     * <p>
     * Sets the unique id, suffixed by the current repeat context suffix if
     * any, on the current view element.
     * </p>
     * @param context - Rendering context is handed to this call. 
     * @param element - Element on the XForms document tree.
     */
    public void process(AbstractViewRenderingContext context,
            XFormsAbstractElement element) throws XFormsException {
        
        String elementUniqueId = element.getUniqueId();
        // Elements without a unique id get no id attribute at all.
        if (elementUniqueId != null) {            
            XMLElement currentViewElement = context.getCurrentElement();
            // ValueProcessor rebuilds this same prefixed id, suffix included, to find submitted
            // request parameters, so both formats must stay identical.
            String uniqueId = ViewConstants.UID_PREFIX + elementUniqueId;
            Object repeatSuffix =
                    context.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
            // Inside a repeat, one source element is rendered once per item. The suffix keeps
            // those copies from sharing a single id.
            if (repeatSuffix != null) {
                uniqueId = uniqueId + repeatSuffix;
            }
            ViewUtil.setUniqueIdAttribute(context, currentViewElement, uniqueId);
        }
    }
}
