// Stand-in for the XML parser library's document type (oracle.xml.parser.v2.DTD). It also keeps
// the declarations it was read from, so a parser given it by setDoctype can apply them.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;

public class DTD extends DocumentTypeImpl implements XMLNode
{
  /** The declarations it was read from (by parseDTD), or null. */
  byte[] declarations;

  protected DTD(CoreDocumentImpl doc, String name, String publicId, String systemId)
  {
    super(doc, name, publicId, systemId);
  }

  void keep(byte[] declarations)
  {
    this.declarations = declarations;
    publicID = null;
    systemID = null;
  }
}
