// Stand-in for the XForms processor library's processor (the maker's library can't be had): it
// initializes a document (external instances through the ResourceLoader, binds, calculations),
// registers the XML Events handlers on their observers (node property
// "oracle.xml.<event>.noncapturing" or ".capturing": a Vector of ActionHandler), sets values,
// dispatches events (capture, target, bubble, then the default action) and executes actions;
// reset restores the instance data kept at initialization.
// Loads and submissions go to the LoadSubmitDelegator; a submission it fails signals
// xforms-submit-error.
package oracle.xml.xforms.processor;

import java.util.Vector;

import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.RepeatProperties;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsMessage;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.doc.action.XFormsActionActionElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.action.XFormsActionMessageElement;
import oracle.xml.xforms.doc.action.XFormsActionSetValueElement;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.MxmlHandlerElement;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.XFormsUICaseElement;
import oracle.xml.xforms.doc.ui.XFormsUIOutputElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.listener.ActionActionHandler;
import oracle.xml.xforms.processor.listener.ActionHandler;
import oracle.xml.xforms.processor.listener.MxmlHandlerActionHandler;
import oracle.xml.xforms.util.MessageCatalogInt;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsProcessor
{
  /** The catalog of the error messages (set by the last processor made with one). */
  public static MessageCatalogInt errorCatalog;

  private static final String KEY_PREFIX = "oracle.xml.";
  private static final String NONCAPTURING = ".noncapturing";
  private static final String CAPTURING = ".capturing";
  private static final String INITIAL_DATA = "oracle.xml.xforms.initial";

  private final LoadSubmitDelegator delegator;
  private final ResourceLoader loader;
  private XFormsDocument document;
  /** The rows of the repeats around the target of the event being handled. */
  private Vector currentRows = new Vector();
  private XFormsAbstractElement currentTarget;

  public XFormsProcessor(LoadSubmitDelegator delegator, ResourceLoader loader)
  {
    this.delegator = delegator;
    this.loader = loader;
  }

  public XFormsProcessor(LoadSubmitDelegator delegator, ResourceLoader loader,
                         MessageCatalogInt catalog)
  {
    this(delegator, loader);
    errorCatalog = catalog;
  }

  public void setXFormsDocument(XFormsDocument document)
  {
    this.document = document;
    registerHandlers(document.getDocumentElement());
  }

  public XFormsDocument getXFormsDocument()
  {
    return document;
  }

  /** Loads external instances, applies the binds, calculates, then signals xforms-ready. */
  public void processInitialization() throws XFormsException
  {
    XFormsModelElement[] models = document.getAllXFormsModelElements();
    for (XFormsModelElement model : models)
    {
      NodeList instances = model.getXFormsInstanceElements();
      for (int i = 0; i < instances.getLength(); i++)
      {
        XFormsInstanceElement instance = (XFormsInstanceElement)instances.item(i);
        if (loader != null && instance.getAttribute(XFormsConstants.SRC).length() > 0)
          loader.loadInstanceElement(instance);
      }
      if (loader != null)
        loader.loadSchema(model);
      model.rebuild();
      model.recalculate();
      // keep the initial data for the reset action
      for (int i = 0; i < instances.getLength(); i++)
      {
        XFormsInstanceElement instance = (XFormsInstanceElement)instances.item(i);
        if (instance.getRootElement() != null)
          instance.setUserData(INITIAL_DATA, instance.getRootElement().cloneNode(true), null);
      }
    }
    for (XFormsModelElement model : models)
      dispatchEvent(model, "xforms-ready", null);
  }

  /** Rebuilds and recalculates every model. */
  public void recalculate() throws XFormsException
  {
    for (XFormsModelElement model : document.getAllXFormsModelElements())
    {
      model.rebuild();
      model.recalculate();
    }
  }

  /** Sets the string value of an instance node, then recalculates. */
  public void setValue(Node node, String value) throws XFormsException
  {
    if (node == null)
      return;
    String old = XFormsXPath.valueOf(node);
    XFormsXPath.setValue(node, value);
    if (!value.equals(old))
      recalculate();
  }

  /**
   * Dispatches an event to target: handlers registered for the capture phase from the root down,
   * then those of the target, then the bubbling ones up to the root; then the default action
   * unless a handler cancelled it. rows are the repeat rows of the target (null: none).
   */
  public void dispatchEvent(XFormsAbstractElement target, String event, Vector rows)
    throws XFormsException
  {
    Vector savedRows = currentRows;
    XFormsAbstractElement savedTarget = currentTarget;
    currentRows = rows == null ? new Vector() : rows;
    currentTarget = target;
    try
    {
      Vector path = new Vector();
      for (Node p = target; p instanceof XFormsAbstractElement; p = p.getParentNode())
        path.add(0, p);
      boolean[] flags = new boolean[2]; // stop propagation, cancel default action
      for (int i = 0; i < path.size() - 1 && !flags[0]; i++)
        handle((Node)path.get(i), event + CAPTURING, flags);
      if (!flags[0])
        handle(target, event + CAPTURING, flags);
      for (int i = path.size() - 1; i >= 0 && !flags[0]; i--)
        handle((Node)path.get(i), event + NONCAPTURING, flags);
      if (!flags[1])
        defaultAction(target, event);
    }
    finally
    {
      currentRows = savedRows;
      currentTarget = savedTarget;
    }
  }

  private void handle(Node observer, String key, boolean[] flags) throws XFormsException
  {
    Vector handlers = (Vector)observer.getUserData(KEY_PREFIX + key);
    if (handlers == null)
      return;
    for (Object o : new Vector(handlers))
    {
      XFormsAbstractElement source = ((ActionHandler)o).getSourceElement();
      if (o instanceof MxmlHandlerActionHandler)
        continue; // script handlers run on the client
      executeAction(source);
      if (XFormsConstants.EVENT_STOP.equals(
            source.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,
                                  XFormsConstants.EVENT_PROPAGATE)))
        flags[0] = true;
      if (XFormsConstants.EVENT_CANCEL.equals(
            source.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,
                                  XFormsConstants.EVENT_DEFAULT_ACTION)))
        flags[1] = true;
    }
  }

  private void defaultAction(XFormsAbstractElement target, String event) throws XFormsException
  {
    String name = target.getLocalName();
    boolean xforms = XFormsConstants.XFORMS_NAMESPACE_URI.equals(target.getNamespaceURI());
    if (xforms && "DOMActivate".equals(event) && XFormsConstants.SUBMIT.equals(name))
    {
      XFormsSubmissionElement submission = findSubmission(target,
                                                          target.getAttribute(XFormsConstants.SUBMISSION));
      if (submission != null)
        dispatchEvent(submission, "xforms-submit", currentRows);
    }
    else if (target instanceof XFormsSubmissionElement && "xforms-submit".equals(event))
    {
      if (delegator == null)
        throw new XFormsException("No delegator to submit with");
      try
      {
        delegator.submit(this, (XFormsSubmissionElement)target);
      }
      catch (XFormsException ex)
      {
        // a submission that fails (invalid data among them) is not sent: xforms-submit-error
        document.getXFormsError().error(ex.getMessage());
        dispatchEvent(target, "xforms-submit-error", currentRows);
      }
    }
    else if (target instanceof XFormsModelElement
             && ("xforms-recalculate".equals(event) || "xforms-rebuild".equals(event)
                 || "xforms-revalidate".equals(event) || "xforms-refresh".equals(event)))
      recalculate();
  }

  private XFormsSubmissionElement findSubmission(XFormsAbstractElement from, String id)
  {
    if (id != null && id.length() > 0)
    {
      XFormsAbstractElement e = document.getElementByXFormsId(id);
      return e instanceof XFormsSubmissionElement ? (XFormsSubmissionElement)e : null;
    }
    NodeList all = document.getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                                   XFormsConstants.SUBMISSION);
    return all.getLength() == 0 ? null : (XFormsSubmissionElement)all.item(0);
  }

  /** Executes one action element (an action element runs its children in order). */
  public void executeAction(XFormsAbstractElement action) throws XFormsException
  {
    if (!(action instanceof XFormsActionControlElement))
      return;
    String name = action.getLocalName();
    XFormsActionControlElement a = (XFormsActionControlElement)action;
    if (action instanceof XFormsActionActionElement)
    {
      for (Node c = action.getFirstChild(); c != null; c = c.getNextSibling())
        if (c instanceof XFormsAbstractElement)
          executeAction((XFormsAbstractElement)c);
    }
    else if (action instanceof XFormsActionSetValueElement)
    {
      Vector rows = rows(a);
      Node node = a.getReferencedNode(rows);
      Object expr = ((XFormsActionSetValueElement)a).getValueExpression();
      String value = expr == null ? a.getTextContent()
        : XFormsXPath.string((String)expr, node == null ? a.getContextNode(rows) : node, a);
      setValue(node, value == null ? "" : value);
    }
    else if (action instanceof XFormsActionLoadElement)
    {
      if (delegator == null)
        throw new XFormsException("No delegator to load with");
      delegator.loadDocument(this, (XFormsActionLoadElement)action);
    }
    else if (action instanceof XFormsActionMessageElement)
      playMessage((XFormsActionMessageElement)action);
    else if (XFormsConstants.SEND.equals(name))
    {
      XFormsSubmissionElement s = findSubmission(a, a.getAttribute(XFormsConstants.SUBMISSION));
      if (s == null)
        throw new XFormsException("No submission " + a.getAttribute(XFormsConstants.SUBMISSION));
      dispatchEvent(s, "xforms-submit", currentRows);
    }
    else if ("insert".equals(name) || "delete".equals(name))
      insertOrDelete(a, "insert".equals(name));
    else if (XFormsConstants.SETFOCUS.equals(name))
    {
      XFormsAbstractElement control = document.getElementByXFormsId(a.getAttribute(XFormsConstants.CONTROL));
      if (control != null)
        uiContext().setFocus(control.getUniqueId());
    }
    else if (XFormsConstants.TOGGLE.equals(name))
    {
      XFormsAbstractElement c = document.getElementByXFormsId(a.getAttribute(XFormsConstants.CASE));
      if (c instanceof XFormsUICaseElement)
        ((XFormsUICaseElement)c).select();
    }
    else if (XFormsConstants.SETINDEX.equals(name))
    {
      XFormsAbstractElement r = document.getElementByXFormsId(a.getAttribute("repeat"));
      if (r instanceof XFormsUIRepeatElement)
      {
        String index = XFormsXPath.string(a.getAttribute("index"), a.getContextNode(rows(a)), a);
        ((XFormsUIRepeatElement)r).getRepeatProperties().setIndex((int)Double.parseDouble(index));
      }
    }
    else if (XFormsConstants.DISPATCH.equals(name))
    {
      XFormsAbstractElement t = document.getElementByXFormsId(a.getAttribute(XFormsConstants.TARGET));
      if (t != null)
        dispatchEvent(t, a.getAttribute(XFormsConstants.NAME), currentRows);
    }
    else if (XFormsConstants.RESET.equals(name))
    {
      // the instances of the model (the first by default) get their initial data back
      XFormsAbstractElement m = document.getElementByXFormsId(a.getAttribute(XFormsConstants.MODEL));
      XFormsModelElement[] models = document.getAllXFormsModelElements();
      XFormsModelElement model = m instanceof XFormsModelElement ? (XFormsModelElement)m
        : models.length > 0 ? models[0] : null;
      NodeList instances = model == null ? null : model.getXFormsInstanceElements();
      for (int i = 0; instances != null && i < instances.getLength(); i++)
      {
        XFormsInstanceElement instance = (XFormsInstanceElement)instances.item(i);
        Node initial = (Node)instance.getUserData(INITIAL_DATA);
        if (initial != null && instance.getRootElement() != null)
          instance.replaceChild(document.copyAsInstanceData(initial), instance.getRootElement());
      }
      recalculate();
    }
    else if (XFormsConstants.REBUILD.equals(name) || XFormsConstants.RECALCULATE.equals(name)
             || XFormsConstants.REVALIDATE.equals(name) || XFormsConstants.REFRESH.equals(name))
      recalculate();
  }

  /**
   * Insert puts a copy of the nodeset's last node after (or before) the node at "at", delete
   * removes that node ("at" is rounded and kept within the nodeset, NaN meaning the last; an empty
   * nodeset is left alone). The repeats over the nodeset then point at the new node, or stay
   * within the rows left.
   */
  private void insertOrDelete(XFormsActionControlElement a, boolean insert) throws XFormsException
  {
    Vector rows = rows(a);
    NodeList nodes = a.getReferencedNodeList(rows);
    int n = nodes == null ? 0 : nodes.getLength();
    if (n == 0)
      return;
    String at = XFormsXPath.string("number(" + a.getAttribute("at") + ")", a.getContextNode(rows),
                                   a);
    double d = at == null ? Double.NaN : Double.parseDouble(at);
    Node node = nodes.item(Double.isNaN(d) ? n - 1
                           : (int)Math.max(0, Math.min(n - 1, Math.round(d) - 1)));
    Vector repeats = new Vector();
    NodeList all = document.getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                                   XFormsConstants.REPEAT);
    for (int i = 0; i < all.getLength(); i++)
      if (indexOf(((XFormsUIRepeatElement)all.item(i)).getReferencedNodeList(rows), node) >= 0)
        repeats.add(all.item(i));
    if (insert)
      node = node.getParentNode().insertBefore(document.copyAsInstanceData(nodes.item(n - 1)),
        "before".equals(a.getAttribute("position")) ? node : node.getNextSibling());
    else
      node.getParentNode().removeChild(node);
    recalculate();
    for (Object o : repeats)
    {
      RepeatProperties p = ((XFormsUIRepeatElement)o).getRepeatProperties();
      NodeList now = ((XFormsUIRepeatElement)o).getReferencedNodeList(rows);
      p.setIndex(insert ? indexOf(now, node) + 1 : Math.min(p.getIndex(), now.getLength()));
    }
  }

  private static int indexOf(NodeList nodes, Node node)
  {
    for (int i = 0; nodes != null && i < nodes.getLength(); i++)
      if (nodes.item(i) == node)
        return i;
    return -1;
  }

  /** The rows of the handled event's target, else the current repeat indices. */
  private Vector rows(XFormsActionControlElement a)
  {
    return currentRows.isEmpty() ? a.getCurrentIndices() : currentRows;
  }

  private UIContext uiContext()
  {
    return document.getUIProperties().getUIContext();
  }

  /** Plays a message: modal and modeless ones for the page, ephemeral ones at the target. */
  private void playMessage(XFormsActionMessageElement m) throws XFormsException
  {
    XFormsMessage message = new XFormsMessage(m.getLevel(), m.getUniqueId(), m.getChildNodes());
    NodeList outputs = m.getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                                XFormsConstants.OUTPUT);
    for (int i = 0; i < outputs.getLength(); i++)
    {
      XFormsUIOutputElement out = (XFormsUIOutputElement)outputs.item(i);
      String v = out.getValue(rows(m));
      XMLNodeList value = new XMLNodeList();
      value.addNode(document.createTextNode(v == null ? "" : v));
      message.setReplacementValue(out.getUniqueId(), value);
    }
    if ("ephemeral".equals(m.getLevel()) && currentTarget != null)
      uiContext().addElementMessage(currentTarget, message);
    else
      uiContext().addPlayedMessage(message);
  }

  /** Registers every handler (an element with ev:event) of the subtree on its observer. */
  private void registerHandlers(Element root)
  {
    if (root == null)
      return;
    NodeList all = root.getElementsByTagName("*");
    Vector elements = new Vector();
    elements.add(root);
    for (int i = 0; i < all.getLength(); i++)
      elements.add(all.item(i));
    for (Object o : elements)
    {
      if (!(o instanceof XFormsAbstractElement))
        continue;
      XFormsAbstractElement e = (XFormsAbstractElement)o;
      String event = e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI, XFormsConstants.EVENT);
      if (event.length() == 0)
        continue;
      ActionHandler handler;
      if (e instanceof XFormsActionActionElement)
        handler = new ActionActionHandler(e);
      else if (e instanceof MxmlHandlerElement)
        handler = new MxmlHandlerActionHandler(e);
      else if (e instanceof XFormsActionControlElement)
        handler = new ActionHandler(e);
      else
        continue;
      String observerId = e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,
                                           XFormsConstants.OBSERVER);
      Node observer = observerId.length() > 0 ? document.getElementByXFormsId(observerId)
        : e.getParentNode();
      if (observer == null)
        continue;
      String phase = "capture".equals(e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI,
                                                       XFormsConstants.PHASE))
        ? CAPTURING : NONCAPTURING;
      String key = KEY_PREFIX + event + phase;
      Vector handlers = (Vector)observer.getUserData(key);
      if (handlers == null)
        handlers = new Vector();
      else
        for (Object h : handlers)
          if (((ActionHandler)h).getSourceElement() == e)
            handler = null;
      if (handler != null)
        handlers.add(handler);
      observer.setUserData(key, handlers, null);
    }
  }
}
