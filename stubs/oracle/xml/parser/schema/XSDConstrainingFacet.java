// Stand-in for the XML parser library's facet (oracle.xml.parser.schema.XSDConstrainingFacet).
package oracle.xml.parser.schema;

import java.util.Vector;

public class XSDConstrainingFacet
{
  private final Vector<String> values;

  XSDConstrainingFacet(Vector<String> values)
  {
    this.values = values;
  }

  /** The facet's value as written (the first one for pattern and enumeration). */
  public String getLexicalValue()
  {
    return values.isEmpty() ? null : values.firstElement();
  }

  /** Every value as written (the enumerated values of an enumeration facet). */
  public Vector getLexicalEnumeration()
  {
    return values;
  }
}
