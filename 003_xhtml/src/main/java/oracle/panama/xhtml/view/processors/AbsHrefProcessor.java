/*
 * Resolves the link targets of anchors, submissions and load actions into absolute URLs against
 * the context's "xml:base" URL, then records them on the current target element. Depending on the
 * context's in-place flag, the result goes either into an extra attribute or over the original
 * attribute. init must run before process, because process reads the per-context ContextItem
 * stored under KEY. That item collects the ids seen on target elements and the ids referenced by
 * "#" links. annotateAbsURI applies the same resolution to any attribute with an explicit base,
 * and one shared instance serves every context.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.XhtmlAElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class AbsHrefProcessor extends AbstractViewProcessor {
  /**
   * The Class object of this processor, loaded once through keyClass, is the property key under
   * which the ContextItem is stored; loadClass turns a missing class into NoClassDefFoundError.
   */
  public final static Class<?>
    KEY = (AbsHrefProcessor.keyClass == null)? AbsHrefProcessor.keyClass=loadClass("oracle.panama.xhtml.view.processors.AbsHrefProcessor"): AbsHrefProcessor.keyClass;
  public final static String BEGIN_SCRIPT = "%value ";

  private static AbsHrefProcessor me = new AbsHrefProcessor();

  /** getInstance() returns the shared instance of this class */
  public static AbsHrefProcessor getInstance() {
    return me;
  }

  /** constructor */
  private AbsHrefProcessor() {
  }

  @Override
  public void init(AbstractViewRenderingContext context) throws XFormsException {
    // Each init installs a fresh item, so ids and targets gathered in one rendering do not carry
    // into the next.
    ContextItem item = new ContextItem();
    context.setProperty(KEY, item);
  }

  @Override
  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException
  {
    XMLElement target = context.getCurrentElement();
    String id = target.getAttribute(XFormsConstants.ID);
    // Only non-empty ids are recorded, and a later element with the same id replaces the earlier
    // entry in idMap.
    if (id != null && id.length()>0) {
      ContextItem item = (ContextItem)context.getProperty(KEY);
      item.idMap.put(id ,target);
    }

    String href = null;
    String attributeToReplace = "href";
    // For anchors the href is the bound node's text when it is an element, otherwise its node
    // value, resolved under a copy of the repeat context stack.
    if (source instanceof XhtmlAElement) {
      Vector rci = ViewUtil.getRepeatContextStackCopy(context);
      Node node = ((XhtmlAElement)source).getReferencedNode(rci);
      if (node != null) {
        if (node.getNodeType() == Node.ELEMENT_NODE)
          href = ((XMLNode)node).getText();
        else
          href = node.getNodeValue();
      }
      attributeToReplace = "href";
    } else if (source instanceof XFormsSubmissionElement) {
      href = source.getAttribute(XFormsConstants.ACTION);
      attributeToReplace = XFormsConstants.ACTION;
    } else if (source instanceof XFormsActionLoadElement) {
      href = source.getAttribute(XFormsConstants.RESOURCE);
      attributeToReplace = XFormsConstants.RESOURCE;

      // Load actions also carry the external form of the current base on the target; with no base
      // set, nothing is added.
      URL base = (URL)context.getProperty("xml:base");
      if (base != null) {
        String baseString = base.toExternalForm();
        ViewUtil.setExtraAttribute(context, target, ExtraConstants.ATTR_BASE, baseString);
      }
    }
    // When the type-specific branch gave nothing, or the source is another element type, the plain
    // href attribute is used.
    if (href == null || href.length()==0)
      href = source.getAttribute("href");

    if (href != null && href.length()>0) {
      String abshref = createAbsURL(context, href, null);

      // With in-place annotation off the original attribute stays and the absolute URL is added as
      // an extra attribute; with it on, the attribute chosen above (href, action or resource) is
      // overwritten.
      if (!context.getInPlaceURLAnnotation())
        ViewUtil.setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_HREF, abshref);
      else
        ViewUtil.setAttribute(context, target, attributeToReplace, abshref);

      // For href "#sec2", createAbsURL returned "#sec2" unchanged and "sec2" is added to
      // targetedSet.
      if (href.startsWith("#")) {
        // remember the id targeted by this in-document link (without the leading '#')
        ContextItem item = (ContextItem)context.getProperty(KEY);
        String targetId = href.substring(1);
        item.targetedSet.add(targetId);
      }
    }
  }

  // public (static) method for use by other processors
  public static void annotateAbsURI(AbstractViewRenderingContext context, XMLElement element, URL base, String attrName) throws XFormsException
  {
    // The extra attribute is named "abs" plus the attribute name, so "src" yields "abssrc"; a
    // missing or empty attribute leaves the element untouched.
    String attrValue = element.getAttribute(attrName);
    if (attrValue != null && attrValue.length()>0) {
      String absattr = createAbsURL(context, attrValue, base);
      if (!context.getInPlaceURLAnnotation())
        ViewUtil.setExtraAttribute(context, element, "abs"+attrName, absattr);
      else
        ViewUtil.setAttribute(context, element, attrName, absattr);
    }
  }

  /**
   * create absolute URL if necessary
   */
  private static String createAbsURL(AbstractViewRenderingContext context, String url, URL passed_base) throws XFormsException
  {
    String absurl;
    // Empty values, script values starting with "%value ", fragments, and anything containing a
    // colon (taken to carry a scheme, such as "mailto:x") are returned unchanged.
    if (url == null || url.length()==0) {
      absurl = url;
    } else if (url.startsWith(BEGIN_SCRIPT)) {
      absurl = url;
    } else if (url.startsWith("#")) {
      absurl = url;
    } else if (url.indexOf(':')>-1) {
      absurl = url;
    } else {
      URL base=null;
      // An explicit base from annotateAbsURI takes priority over the context's xml:base.
      if(passed_base!=null) base=passed_base;
      else {
        base = (URL)context.getProperty("xml:base");
      }
      URL absurlURL;
      try {
      absurlURL = new URL(base, url);
      } catch(MalformedURLException ex) {
        throw new XFormsException(ex.getLocalizedMessage());
      }
      absurl = absurlURL.toExternalForm();
    }
    return absurl;
  }

  static Class<?> loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class<?> keyClass;

  public static class ContextItem {
    public HashSet targetedSet = new HashSet();
    public HashMap idMap = new HashMap();
  }
}
