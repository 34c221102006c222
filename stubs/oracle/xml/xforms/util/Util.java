// Stand-in for the XForms processor library's utilities (the maker's library can't be had): the
// schema simple type of an instance node (the built-in XML Schema types, by way of Xerces), its
// facets, revalidation of an instance subtree, and vector copies.
package oracle.xml.xforms.util;

import java.util.Vector;

import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.processor.XFormsProcessor;
import oracle.xml.xforms.processor.dependency.InstanceNode;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Node;

public class Util
{
  /** The simple type of the node's type, or null when it has none or it is unknown. */
  public static XSDSimpleType getSimpleType(InstanceNode node)
  {
    if (!(node instanceof XFormsInstanceItemElement))
      return null;
    String type = ((XFormsInstanceItemElement)node).getType();
    if (type == null)
      return null;
    XSTypeDefinition def = SchemaGrammar.SG_SchemaNS.getGlobalTypeDecl(type);
    return def instanceof XSSimpleTypeDefinition
      ? new XSDSimpleType((XSSimpleTypeDefinition)def) : null;
  }

  public static XSDConstrainingFacet getConstrainingFacet(XSDSimpleType type, String facetName)
  {
    return type == null ? null : type.getFacet(facetName);
  }

  /**
   * Checks the relevant instance nodes under node: required ones hold a value, constraints hold
   * and values fit their types. Invalid ones are reported to the document's error list.
   */
  public static boolean revalidateInstanceItem(XFormsProcessor processor, Node node)
  {
    boolean valid = true;
    if (node instanceof XFormsInstanceItemElement)
    {
      XFormsInstanceItemElement item = (XFormsInstanceItemElement)node;
      if (!item.isRelevant())
        return true;
      String value = XFormsXPath.valueOf(item);
      if (!item.isValid() || (item.isRequired() && value.trim().length() == 0))
      {
        valid = false;
        if (processor != null && processor.getXFormsDocument() != null)
          processor.getXFormsDocument().getXFormsError()
            .error("Invalid value '" + value + "' of " + item.getNodeName());
      }
    }
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
      if (!revalidateInstanceItem(processor, c))
        valid = false;
    return valid;
  }

  public static Vector createVectorCopy(Vector v)
  {
    return v == null ? new Vector() : new Vector(v);
  }
}
