// Stand-in for the XML parser library's compiled schema (oracle.xml.parser.schema.XMLSchema):
// the Xerces grammars, which the parser stand-in validates against, and their component model.
package oracle.xml.parser.schema;

import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xs.XSModel;

public class XMLSchema extends XSDNode
{
  private final XMLGrammarPool pool;
  private final XSModel model;

  XMLSchema(XMLGrammarPool pool, XSModel model)
  {
    this.pool = pool;
    this.model = model;
  }

  /** The grammars, for the parser that validates with this schema. */
  public XMLGrammarPool getGrammarPool()
  {
    return pool;
  }

  /** The schema components (types, elements). */
  public XSModel getModel()
  {
    return model;
  }
}
