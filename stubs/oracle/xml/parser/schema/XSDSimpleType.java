// Stand-in for the XML parser library's simple type (oracle.xml.parser.schema.XSDSimpleType),
// wrapping a Xerces schema simple type definition.
package oracle.xml.parser.schema;

import java.util.Arrays;
import java.util.Vector;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class XSDSimpleType extends XSDNode
{
  private static final String[] FACETS = {
    XSDTypeConstants.LENGTH, XSDTypeConstants.MINLENGTH, XSDTypeConstants.MAXLENGTH,
    XSDTypeConstants.PATTERN, XSDTypeConstants.WHITESPACE, XSDTypeConstants.MAXINCLUSIVE,
    XSDTypeConstants.MAXEXCLUSIVE, XSDTypeConstants.MINEXCLUSIVE, XSDTypeConstants.MININCLUSIVE,
    XSDTypeConstants.TOTAL_DIGITS, XSDTypeConstants.FRACTION_DIGITS, XSDTypeConstants.ENUMERATION
  };
  private static final short[] KINDS = {
    XSSimpleTypeDefinition.FACET_LENGTH, XSSimpleTypeDefinition.FACET_MINLENGTH,
    XSSimpleTypeDefinition.FACET_MAXLENGTH, XSSimpleTypeDefinition.FACET_PATTERN,
    XSSimpleTypeDefinition.FACET_WHITESPACE, XSSimpleTypeDefinition.FACET_MAXINCLUSIVE,
    XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE, XSSimpleTypeDefinition.FACET_MINEXCLUSIVE,
    XSSimpleTypeDefinition.FACET_MININCLUSIVE, XSSimpleTypeDefinition.FACET_TOTALDIGITS,
    XSSimpleTypeDefinition.FACET_FRACTIONDIGITS, XSSimpleTypeDefinition.FACET_ENUMERATION
  };

  private final XSSimpleTypeDefinition definition;

  public XSDSimpleType(XSSimpleTypeDefinition definition)
  {
    this.definition = definition;
  }

  /** The Xerces definition (its item type, member types and so on). */
  public XSSimpleTypeDefinition getDefinition()
  {
    return definition;
  }

  /** "atomic", "list" or "union" (interned). */
  public String getVariety()
  {
    switch (definition.getVariety())
    {
      case XSSimpleTypeDefinition.VARIETY_LIST: return "list";
      case XSSimpleTypeDefinition.VARIETY_UNION: return "union";
      default: return "atomic";
    }
  }

  /** The index in XSDTypeConstants.sTypes of the primitive type (-1 when there is none). */
  public int getBasicType()
  {
    XSSimpleTypeDefinition primitive = definition.getPrimitiveType();
    return primitive == null ? -1
      : Arrays.asList(XSDTypeConstants.sTypes).indexOf(primitive.getName());
  }

  /** The facet of that name (an XSDTypeConstants facet name) in force on the type, or null. */
  public XSDConstrainingFacet getFacet(String name)
  {
    int i = Arrays.asList(FACETS).indexOf(name);
    if (i < 0 || !definition.isDefinedFacet(KINDS[i]))
      return null;
    Vector<String> values = new Vector<String>();
    StringList list = KINDS[i] == XSSimpleTypeDefinition.FACET_PATTERN
      ? definition.getLexicalPattern()
      : KINDS[i] == XSSimpleTypeDefinition.FACET_ENUMERATION
        ? definition.getLexicalEnumeration() : null;
    if (list != null)
      for (int j = 0; j < list.getLength(); j++)
        values.add(list.item(j));
    else
      values.add(definition.getLexicalFacetValue(KINDS[i]));
    return new XSDConstrainingFacet(values);
  }
}
