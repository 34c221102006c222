/*
 * Drives one rendering pass as a singleton. It initializes the context, picks a renderer by the
 * source root element's namespace and local name, renders from that root, then destroys the
 * context.
 */
package oracle.panama.xhtml.view;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

import org.w3c.dom.Element;

public class ViewCreator
{
   /**
    * Eagerly created and stateless, so one instance is shared by every caller.
    */
   private static ViewCreator singleton = new ViewCreator();
   
   private ViewCreator()
   {

   }
   
   public static ViewCreator getInstance()
   {
      return singleton;
   }
   
   public void createView(AbstractViewRenderingContext context) throws XFormsException
   {
      // init runs before the null checks, so when the source document, renderer manager or
      // renderer is missing, init has run but destroy does not.
      context.init();
      XFormsDocument source = context.getSourceDocument();
      XFormsRendererManager rManager = context.getRendererManager();
      XFormsRenderer renderer;

      if (  (source == null) || 
            (rManager == null)
         )
         return;

      Element root = ( (XMLDocument) source).getDocumentElement();
      // The renderer is chosen only from the root element's namespace URI and local name; any
      // renderers for deeper elements are handled by the renderer itself.
      renderer = rManager.getRenderer(root.getNamespaceURI(), root.getLocalName());

      if (renderer == null) 
         return;

      renderer.render(context, (RenderableNode)root);
      // Reached only when render returns normally; an exception thrown from render skips destroy.
      context.destroy();
   }
}
