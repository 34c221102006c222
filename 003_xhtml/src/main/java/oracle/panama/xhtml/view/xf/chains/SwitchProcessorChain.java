/*
 * Renders a switch by handing exactly one case child to that case's own renderer: the first case
 * that reports itself selected, or else the first case child of all. Other children of the switch
 * are neither copied nor rendered, and no render criteria are tested on the chosen case.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.ui.XFormsUICaseElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Renders a switch.
 * 
 */
public class SwitchProcessorChain extends BaseProcessorChain
{
  public SwitchProcessorChain()
  {
    // Appended after UniqueIdProcessor, so it postrenders first.
    addViewProcessor(UICollectionPropertiesProcessor.getInstance());
  }
  
  protected void renderContent(XFormsRenderingContext aContext,
      RenderableNode aNode) throws XFormsException
  {
    // now we're going to need to find the case
    NodeList cases = ((Element)aNode).getChildNodes();
    int casesCount = cases.getLength();
    // A switch with no children renders nothing inside it.
    if(casesCount > 0)
    {
      XFormsUICaseElement selectedCase = null;
      for(int i = 0 ; i < cases.getLength() ; i++)
      {
        Node child = cases.item(i);
        if(child instanceof XFormsUICaseElement)
        {
          XFormsUICaseElement testCase = (XFormsUICaseElement)child;
          boolean isSelected = testCase.isSelected();
          if(isSelected)
          {
            selectedCase = testCase;
            break;
          }
        }
      }
      //didn't find it yet, then we have no stinking selected case
      if(selectedCase == null)
      {
        // The fallback takes the first case child in document order; it stays null if the switch
        // holds no case elements.
        for(int i = 0 ; i < cases.getLength() ; i++)
        {
          Node child = cases.item(i);
          if(child instanceof XFormsUICaseElement)
          {
            selectedCase = (XFormsUICaseElement)child;
            break;
          }
        }
      }
      if(selectedCase != null)
      {
        String namespace = ((XMLElement)selectedCase).getNamespaceURI();
        String localName = ((XMLElement)selectedCase).getLocalName();
        XFormsRendererManager manager = aContext.getRendererManager();
        // The renderer is looked up by the case's namespace and local name, so the case renders
        // with whatever renderer is registered for that element name.
        XFormsRenderer renderer = manager.getRenderer(namespace, localName);
        renderer.render(aContext, selectedCase);
      }
    }
  }

}
