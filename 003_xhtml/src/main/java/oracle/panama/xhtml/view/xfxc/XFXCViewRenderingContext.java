package oracle.panama.xhtml.view.xfxc;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.MediaStyleProcessor;
import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Rendering context using the XFXC renderers. This maintains the state
 * during the rendering.
 *
 * The source document is also used as the target document, so the
 * rendering takes place in place.
 *
 * @see AbstractViewRenderingContext
 */
public class XFXCViewRenderingContext extends AbstractViewRenderingContext
{

  /**
   * Sequence of Processors to be operated on. The Forms Document 
   * is initially traversed in depth-first manner and two other 
   * render-visitor related traversals happen. There would also be 
   * possible pre- and post- processing - array contains the definite
   * order. <br/>
   * The order of traversal is start from root element of the XForms 
   * document. For each element of the doc. 
   * <ul>
   * <li> VCP1X () - for preprocessing each element.
   * <li> Criteria0..n() - to determine if this element is to
   *  be rendered.
   * <li> Start-down traversal
   * <li> End-down traversal
   * <li> VCP2X () - for postprocessing each element.
   * </ul> 
   */
  public final static ViewProcessor[] VIEW_PROCESSORS =
  {  CurrentElementProcessor.getInstance(),
     NamespaceProcessor.getInstance(),
     XMLBaseProcessor.getInstance(),
     AbsHrefProcessor.getInstance(),
     MobileScripletsProcessor.getInstance(),
     MediaStyleProcessor.getInstance(),
     CSSViewProcessor.getInstance(),
     ObjectProcessor.getInstance(),
     MidTierParametersProcessor.getInstance()
  };

  /**
   * Constructor. Sets the XFXCViewRendererManager instance as renderer
   * manager and switches to in-place URL annotation.
   *
   * @see XFXCViewRendererManager
   */
  public XFXCViewRenderingContext()
  {
    super();
    // Every element rendered in this context is looked up through the shared singleton manager.
    super.setRendererManager(XFXCViewRendererManager.getInstance());
    // In-place URL annotation fits in-place rendering, where source and target are the same
    // document.
    super.setInPlaceURLAnnotation();
  }

  /*******************************************************************
   *
   * Begin interface implementations
   *
   *******************************************************************/

  /**
   * Override to call init of the "ViewProcessors". This method is called by
   * the renderer which is called by the machinery of XForms.
  */

  public void init() throws XFormsException
  {
    // Processors are initialised in array order. An exception stops the loop and leaves the later
    // processors uninitialised. The array is static, so all contexts share the same singleton
    // processors.
    for (int i=0;i<VIEW_PROCESSORS.length;i++)
      VIEW_PROCESSORS[i].init(this);
  }

  /**
   * Override to call destroy of the processors in "reverse" order.
   * This method is called by the renderer which is called by the machinery
   * of XForms.
  */

  public void destroy() throws XFormsException
  {
    // Destroys in reverse order, so the last processor initialised is the first torn down. With
    // nine processors, the index runs from 8 down to 0.
    for (int i=VIEW_PROCESSORS.length-1;i>=0;i--)
      VIEW_PROCESSORS[i].destroy(this);
  }

/*******************************************************************
 *
 * Begin public / protected methods
 *
 *******************************************************************/

  public void setSourceDocument(XFormsDocument xfDoc)
  {
    super.setSourceDocument(xfDoc);
    // The target is set to the same document, so the processors and renderers modify xfDoc itself
    // rather than a copy.
    super.setTargetDocument(xfDoc);
  }

} // end of class XFXCViewRenderingContext
