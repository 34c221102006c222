/*
 * Maps an element's namespace and local name to the processor chain that renders it. Each manager
 * creates one chain object of each kind and reuses it for every call, and the class itself is a
 * singleton, so the chains are shared across all renderings. getRenderer picks the HTML, head,
 * form or object chain only for elements in the XHTML namespace. Every other element, including
 * same-named ones in other namespaces, gets the base chain.
 */
package oracle.panama.xhtml.view.mp;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.mp.chains.FormProcessorChain;
import oracle.panama.xhtml.view.mp.chains.HTMLProcessorChain;
import oracle.panama.xhtml.view.mp.chains.HeadProcessorChain;
import oracle.panama.xhtml.view.mp.chains.MPBaseProcessorChain;
import oracle.panama.xhtml.view.mp.chains.ObjectProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

public class XhtmlMPViewRendererManager implements XFormsRendererManager {

    private MPBaseProcessorChain base = new MPBaseProcessorChain();

    private HTMLProcessorChain html = new HTMLProcessorChain();

    private HeadProcessorChain head = new HeadProcessorChain();


    private ObjectProcessorChain object = new ObjectProcessorChain();

    private FormProcessorChain form = new FormProcessorChain();



    private static XhtmlMPViewRendererManager instance = new XhtmlMPViewRendererManager();
    
    public static XhtmlMPViewRendererManager getInstance() {
        return instance;
    }
    
    private XhtmlMPViewRendererManager(){
        super();
    }
    
    public XFormsRenderer getRenderer(String namespace, String name) throws XFormsException{

        XFormsRenderer rv;


        // Example: ("form", XHTML namespace) returns the form chain, while "form" in any other
        // namespace falls through to base.
        if (XFormsConstants.HTML.equals(name) && ViewConstants.XHTML_NS_URI.equals(namespace))
            rv = html;
        else
        if ("head".equals(name) && ViewConstants.XHTML_NS_URI.equals(namespace))
            rv = head;
        else
        if ("form".equals(name) && ViewConstants.XHTML_NS_URI.equals(namespace))
            rv = form;
        else
        if ("object".equals(name) && ViewConstants.XHTML_NS_URI.equals(namespace))
            rv = object;
        else
            rv = base;

        return  rv;
    }
}
