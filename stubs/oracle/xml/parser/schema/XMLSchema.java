// Stand-in for the XML parser library's compiled schema (oracle.xml.parser.schema.XMLSchema):
// the Xerces grammars, which the parser stand-in validates against.
package oracle.xml.parser.schema;

import org.apache.xerces.xni.grammars.XMLGrammarPool;

public class XMLSchema extends XSDNode
{
  private final XMLGrammarPool pool;

  XMLSchema(XMLGrammarPool pool)
  {
    this.pool = pool;
  }

  /** The grammars, for the parser that validates with this schema. */
  public XMLGrammarPool getGrammarPool()
  {
    return pool;
  }
}
