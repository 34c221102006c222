// Stand-in for the XForms processor library's schema utilities (the maker's library can't be
// had): the item type of a list type and the member types of a union type.
package oracle.xml.xforms.util;

import java.util.Vector;

import oracle.xml.parser.schema.XSDSimpleType;

import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class SchemaUtil
{
  private static final SchemaUtil INSTANCE = new SchemaUtil();

  public static SchemaUtil getInstance()
  {
    return INSTANCE;
  }

  public XSDSimpleType getItemTypeFromSimpleType(XSDSimpleType type)
  {
    XSSimpleTypeDefinition item = type.getDefinition().getItemType();
    return item == null ? null : new XSDSimpleType(item);
  }

  /** The member types (XSDSimpleType) of a union, or null. */
  public Vector getMembersFromSimpleType(XSDSimpleType type)
  {
    XSObjectList members = type.getDefinition().getMemberTypes();
    if (members == null || members.getLength() == 0)
      return null;
    Vector result = new Vector();
    for (int i = 0; i < members.getLength(); i++)
      result.add(new XSDSimpleType((XSSimpleTypeDefinition)members.item(i)));
    return result;
  }
}
