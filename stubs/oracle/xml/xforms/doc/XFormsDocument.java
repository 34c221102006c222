// Stand-in for the XForms processor library's document (the maker's library can't be had): an
// XMLDocument whose element factory makes the XForms element classes by namespace and local name.
// After a parse, instance data is rebuilt as instance item elements, id attributes are made
// document ids, and attributes holding {expressions} become XFormsAttr.
package oracle.xml.xforms.doc;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.XFormsError;
import oracle.xml.xforms.doc.action.XFormsActionActionElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.action.XFormsActionMessageElement;
import oracle.xml.xforms.doc.action.XFormsActionSetValueElement;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.model.XFormsModelItemElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.MxmlCatchElement;
import oracle.xml.xforms.doc.ui.MxmlHandlerElement;
import oracle.xml.xforms.doc.ui.UIProperties;
import oracle.xml.xforms.doc.ui.XFormsUIAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUICaseElement;
import oracle.xml.xforms.doc.ui.XFormsUICollectionElement;
import oracle.xml.xforms.doc.ui.XFormsUICopyElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.doc.ui.XFormsUIItemElement;
import oracle.xml.xforms.doc.ui.XFormsUIItemsetElement;
import oracle.xml.xforms.doc.ui.XFormsUIOutputElement;
import oracle.xml.xforms.doc.ui.XFormsUIParamElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.doc.ui.XFormsUISelectionElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.doc.ui.XhtmlAElement;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsDocument extends XMLDocument
{
  private interface Maker
  {
    XFormsAbstractElement make(XFormsDocument d, String ns, String qname, String local);
  }

  private static final Map<String, Maker> XFORMS = new HashMap<String, Maker>();
  static
  {
    for (String n : new String[] { "label", "help", "hint", "alert", "choices" })
      XFORMS.put(n, XFormsUIAbstractElement::new);
    for (String n : new String[] { "input", "secret", "textarea", "range", "trigger", "submit",
                                   "upload" })
      XFORMS.put(n, XFormsUIFormControlElement::new);
    XFORMS.put("output", XFormsUIOutputElement::new);
    XFORMS.put("select", XFormsUISelectionElement::new);
    XFORMS.put("select1", XFormsUISelectionElement::new);
    XFORMS.put("item", XFormsUIItemElement::new);
    XFORMS.put("itemset", XFormsUIItemsetElement::new);
    XFORMS.put("value", XFormsUIValueElement::new);
    XFORMS.put("copy", XFormsUICopyElement::new);
    XFORMS.put("group", XFormsUICollectionElement::new);
    XFORMS.put("switch", XFormsUICollectionElement::new);
    XFORMS.put("repeat", XFormsUIRepeatElement::new);
    XFORMS.put("case", XFormsUICaseElement::new);
    XFORMS.put("message", XFormsActionMessageElement::new);
    XFORMS.put("action", XFormsActionActionElement::new);
    XFORMS.put("load", XFormsActionLoadElement::new);
    XFORMS.put("setvalue", XFormsActionSetValueElement::new);
    for (String n : new String[] { "send", "reset", "refresh", "rebuild", "recalculate",
                                   "revalidate", "setfocus", "dispatch", "toggle", "insert",
                                   "delete", "setindex" })
      XFORMS.put(n, XFormsActionControlElement::new);
    XFORMS.put("model", XFormsModelElement::new);
    XFORMS.put("instance", XFormsInstanceElement::new);
    XFORMS.put("submission", XFormsSubmissionElement::new);
    XFORMS.put("bind", XFormsModelItemElement::new);
  }

  private int lastUniqueId;
  private String documentId;
  private final XFormsError error = new XFormsError();
  private final UIProperties uiProperties = new UIProperties();
  private final Vector usedEventTypes = new Vector();
  private XFormsRenderingContext renderingContext;

  public XFormsDocument()
  {
  }

  String nextUniqueId()
  {
    return String.valueOf(++lastUniqueId);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    int colon = qualifiedName.indexOf(':');
    return createElementNS(namespaceURI, qualifiedName,
                           colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1));
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    Maker maker = null;
    if (XFormsConstants.XFORMS_NAMESPACE_URI.equals(namespaceURI))
      maker = XFORMS.get(localName);
    else if (XFormsConstants.XHTML_NAMESPACE_URI.equals(namespaceURI) && "a".equals(localName))
      maker = XhtmlAElement::new;
    else if (XFormsConstants.MXML_NAMESPACE_URI.equals(namespaceURI))
    {
      if ("uiobject".equals(localName))
        maker = XFormsUICollectionElement::new;
      else if ("uiparam".equals(localName))
        maker = XFormsUIParamElement::new;
      else if ("handler".equals(localName))
        maker = MxmlHandlerElement::new;
      else if ("catch".equals(localName))
        maker = MxmlCatchElement::new;
    }
    if (maker == null)
      maker = XFormsAbstractElement::new;
    return maker.make(this, namespaceURI, qualifiedName, localName);
  }

  public Element createElement(String tagName) throws DOMException
  {
    return createElementNS(null, tagName, tagName);
  }

  /** An instance data element of this document. */
  public XFormsInstanceItemElement createInstanceItem(String namespaceURI, String qualifiedName,
                                                      String localName)
  {
    return new XFormsInstanceItemElement(this, namespaceURI, qualifiedName,
                                         localName == null ? qualifiedName : localName);
  }

  /**
   * Completes a parsed document: instance data (all of it when instanceDataOnly) becomes
   * instance item elements, ids become document ids and the event types used are noted.
   */
  void initialize(boolean instanceDataOnly)
  {
    Element root = getDocumentElement();
    if (root == null)
      return;
    if (instanceDataOnly)
    {
      replaceChild(copyAsInstanceData(root), root);
      return;
    }
    prepare(root);
  }

  private void prepare(Element e)
  {
    if (e instanceof XFormsInstanceElement)
    {
      for (Node c = e.getFirstChild(); c != null; )
      {
        Node next = c.getNextSibling();
        if (c.getNodeType() == Node.ELEMENT_NODE)
          e.replaceChild(copyAsInstanceData(c), c);
        c = next;
      }
      markId(e);
      return;
    }
    markId(e);
    String event = e.getAttributeNS(XFormsConstants.EVENT_NAMESPACE_URI, XFormsConstants.EVENT);
    if (event != null && event.length() > 0 && !usedEventTypes.contains(event))
      usedEventTypes.add(event);
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr)attrs.item(i);
      String v = a.getValue();
      if (!(a instanceof XFormsAttr) && v.indexOf('{') >= 0 && v.indexOf('}') > v.indexOf('{'))
      {
        e.removeAttributeNode(a);
        XFormsAttr x = new XFormsAttr(this, a.getNamespaceURI(), a.getName(),
                                      a.getLocalName() == null ? a.getName() : a.getLocalName());
        x.setValue(v);
        e.setAttributeNodeNS(x);
        i = -1;
      }
    }
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE)
        prepare((Element)c);
  }

  private void markId(Element e)
  {
    Attr id = e.getAttributeNode(XFormsConstants.ID);
    if (id != null && id.getValue().length() > 0)
      e.setIdAttributeNode(id, true);
  }

  /** A copy of a node (of any document) whose elements are instance items of this one. */
  public Node copyAsInstanceData(Node n)
  {
    if (n.getNodeType() != Node.ELEMENT_NODE)
      return importNode(n, false);
    Element src = (Element)n;
    XFormsInstanceItemElement copy =
      createInstanceItem(src.getNamespaceURI(), src.getNodeName(), src.getLocalName());
    NamedNodeMap attrs = src.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr)attrs.item(i);
      copy.setAttributeNodeNS((Attr)importNode(a, true));
    }
    for (Node c = src.getFirstChild(); c != null; c = c.getNextSibling())
      copy.appendChild(copyAsInstanceData(c));
    return copy;
  }

  public String getDocumentId()
  {
    return documentId;
  }

  public void setDocumentId(String documentId)
  {
    this.documentId = documentId;
  }

  /** True when the body holds an XForms control (an XForms element outside the head). */
  public boolean containsXFormsUIControl()
  {
    NodeList all = getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI, "*");
    for (int i = 0; i < all.getLength(); i++)
      if (all.item(i) instanceof XFormsUIAbstractElement
          || all.item(i) instanceof XFormsActionControlElement)
        return true;
    return false;
  }

  public XFormsError getXFormsError()
  {
    return error;
  }

  public UIProperties getUIProperties()
  {
    return uiProperties;
  }

  /** The document's own style: none (the CSS walker styles the elements). */
  public Object getStyle()
  {
    return null;
  }

  /** The names of the events that handlers in this document listen to. */
  public Vector getUsedEventTypes()
  {
    return usedEventTypes;
  }

  public XFormsModelElement[] getAllXFormsModelElements()
  {
    NodeList models = getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                             XFormsConstants.MODEL);
    XFormsModelElement[] result = new XFormsModelElement[models.getLength()];
    for (int i = 0; i < result.length; i++)
      result[i] = (XFormsModelElement)models.item(i);
    return result;
  }

  /** The repeats not inside another repeat. */
  public Enumeration getTopLevelRepeats()
  {
    Vector top = new Vector();
    NodeList repeats = getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                              XFormsConstants.REPEAT);
    outer:
    for (int i = 0; i < repeats.getLength(); i++)
    {
      for (Node p = repeats.item(i).getParentNode(); p != null; p = p.getParentNode())
        if (p instanceof XFormsUIRepeatElement)
          continue outer;
      top.add(repeats.item(i));
    }
    return top.elements();
  }

  /** Replaces an instance subtree by the root of an instance-data document. */
  public void replaceInstanceData(XFormsInstanceItemElement item, XFormsDocument data)
  {
    Node replacement = copyAsInstanceData(data.getDocumentElement());
    item.getParentNode().replaceChild(replacement, item);
    XFormsInstanceElement instance = item.getXFormsInstanceElement();
    if (instance != null)
    {
      ((XFormsInstanceItemElement)replacement).setXFormsInstanceElementRecursive(instance);
      ((XFormsInstanceItemElement)replacement)
        .setXFormsModelElementRecursive(item.getXFormsModelElement());
    }
  }

  public void setXFormsRenderingContext(XFormsRenderingContext context)
  {
    renderingContext = context;
  }

  /** The XForms element with this id attribute, or null. */
  public XFormsAbstractElement getElementByXFormsId(String id)
  {
    Element e = getElementById(id);
    return e instanceof XFormsAbstractElement ? (XFormsAbstractElement)e : null;
  }

  /** The root element of the instance with this id (null or "": the first instance). */
  public Element getInstanceRoot(String id)
  {
    XFormsInstanceElement instance = null;
    if (id == null || id.length() == 0)
    {
      NodeList all = getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                            XFormsConstants.INSTANCE);
      if (all.getLength() > 0)
        instance = (XFormsInstanceElement)all.item(0);
    }
    else if (getElementByXFormsId(id) instanceof XFormsInstanceElement)
      instance = (XFormsInstanceElement)getElementByXFormsId(id);
    return instance == null ? null : instance.getRootElement();
  }
}
