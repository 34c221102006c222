package oracle.panama.xhtml.view;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.XFormsProcessor;
import oracle.xml.xforms.processor.dependency.InstanceNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies a device's follow-up request to the stored document: the values of the XF&lt;uid&gt;
 * parameters (with the row suffix a&lt;i&gt;... of the enclosing repeats, as UniqueIdProcessor
 * writes it) go to the controls' bound nodes, then the events of the XFe&lt;uid&gt; parameters are
 * dispatched, then the activated trigger or submit (a parameter naming one) gets DOMActivate.
 */
public class XFormsEventsBroker
{
  /** The event names of the XFe event codes (the code is the index). */
  public static final String[] EVENTS = {
    "DOMActivate", "DOMFocusIn", "DOMFocusOut", "xforms-value-changed", "xforms-select",
    "xforms-deselect", "xforms-help", "xforms-hint", "xforms-focus"
  };

  private static final XFormsEventsBroker instance = new XFormsEventsBroker();

  private XFormsEventsBroker()
  {
  }

  public static XFormsEventsBroker getInstance()
  {
    return instance;
  }

  /**
   * Sets the values and dispatches the events of the parameters. With revalidate, a value that
   * does not fit the type of its node is not set, and its name ("XF", the unique id and the row
   * suffix) is returned; while any is, no trigger or submit is activated.
   */
  public Vector dispatchEvents(XFormsProcessor processor, XFormsParameter[] params,
                               boolean revalidate) throws XFormsException
  {
    XFormsDocument doc = processor.getXFormsDocument();
    Vector mismatched = new Vector();
    Vector activations = new Vector();
    // the values by target; the several values of a select are joined by spaces
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (int i = 0; i < params.length; i++)
    {
      XFormsParameter p = params[i];
      if (p.target == null || p.eventCode != -1)
        continue;
      String value = p.value == null ? "" : p.value;
      String before = values.get(p.target);
      values.put(p.target, before == null ? value : before + " " + value);
    }
    for (Map.Entry<String, String> v : values.entrySet())
    {
      Target t = resolve(doc, v.getKey());
      if (t == null || !(t.element instanceof XFormsUIFormControlElement))
        continue;
      String name = t.element.getLocalName();
      if (name == XFormsConstants.TRIGGER || name == XFormsConstants.SUBMIT)
      {
        activations.add(t);
        continue;
      }
      Node node = ((XFormsUIFormControlElement)t.element).getReferencedNode(t.rows);
      if (node == null || ((XFormsUIFormControlElement)t.element).isReadOnly(t.rows))
        continue;
      if (revalidate && node instanceof XFormsInstanceItemElement
          && !((XFormsInstanceItemElement)node).isOfType(v.getValue()))
      {
        mismatched.add(ViewConstants.UID_PREFIX + v.getKey());
        continue;
      }
      processor.setValue(node, v.getValue());
    }
    for (int i = 0; i < params.length; i++)
    {
      XFormsParameter p = params[i];
      if (p.target == null || p.eventCode < 0 || p.eventCode >= EVENTS.length)
        continue;
      Target t = resolve(doc, p.target);
      if (t != null)
        dispatch(processor, t, EVENTS[p.eventCode]);
    }
    if (mismatched.isEmpty())
      for (Object t : activations)
        dispatch(processor, (Target)t, "DOMActivate");
    return mismatched;
  }

  /**
   * Applies a request of a client that runs the processor itself: slot 0 (XF_sci) holds the
   * instance values it changed as iid=value pairs joined by '&amp;', slot 1 (XF_sct) the target
   * uid, slot 2 (XF_sce) the event to dispatch there.
   */
  public void dispatchSCEvents(XFormsProcessor processor, String[] scParams)
    throws XFormsException
  {
    XFormsDocument doc = processor.getXFormsDocument();
    if (scParams[0] != null && scParams[0].length() > 0)
    {
      for (String pair : scParams[0].split("&"))
      {
        int eq = pair.indexOf('=');
        if (eq < 0)
          continue;
        String iid = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
        String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        Node node = findInstanceNode(doc.getDocumentElement(), iid);
        if (node != null)
          processor.setValue(node, value);
      }
    }
    String target = scParams[1];
    if (target != null && target.startsWith(ViewConstants.UID_PREFIX))
      target = target.substring(ViewConstants.UID_PREFIX.length());
    if (target != null && scParams[2] != null && scParams[2].length() > 0)
    {
      Target t = resolve(doc, target);
      if (t != null)
        dispatch(processor, t, scParams[2]);
    }
  }

  private static Node findInstanceNode(Node n, String iid)
  {
    if (n instanceof InstanceNode && iid.equals(((InstanceNode)n).getInstanceId()))
      return n;
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
    {
      Node f = findInstanceNode(c, iid);
      if (f != null)
        return f;
    }
    return null;
  }

  /** Sets the indexes of the repeats around the target to its rows, then dispatches. */
  private void dispatch(XFormsProcessor processor, Target t, String event)
    throws XFormsException
  {
    int k = 0;
    Vector repeats = new Vector();
    for (Node p = t.element.getParentNode(); p != null; p = p.getParentNode())
      if (p instanceof XFormsUIRepeatElement)
        repeats.add(0, p);
    for (Object r : repeats)
      if (k < t.rows.size())
        ((XFormsUIRepeatElement)r).getRepeatProperties()
          .setIndex(((Integer)t.rows.get(k++)).intValue() + 1);
    processor.dispatchEvent(t.element, event, t.rows);
  }

  private static class Target
  {
    XFormsAbstractElement element;
    Vector rows = new Vector();
  }

  /** The element with the unique id, and the rows of the suffix ("12a0a3": element 12, rows 0, 3). */
  private static Target resolve(XFormsDocument doc, String target)
  {
    String[] parts = target.split(ViewConstants.REPEAT_SUFFIX_SEPARATOR, -1);
    Target t = new Target();
    try
    {
      for (int i = 1; i < parts.length; i++)
        t.rows.add(Integer.valueOf(parts[i]));
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
    NodeList all = doc.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++)
      if (all.item(i) instanceof XFormsAbstractElement
          && parts[0].equals(((XFormsAbstractElement)all.item(i)).getUniqueId()))
      {
        t.element = (XFormsAbstractElement)all.item(i);
        return t;
      }
    return null;
  }
}
