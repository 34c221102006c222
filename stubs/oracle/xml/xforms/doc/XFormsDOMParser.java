// Stand-in for the XForms processor library's parser (the maker's library can't be had): parses
// into an XFormsDocument. The attribute "oracle.xml.parser.DOMParser.InstanceDataOnly" set to
// true makes every element instance data.
package oracle.xml.xforms.doc;

import java.io.IOException;
import java.io.Reader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

public class XFormsDOMParser extends DOMParser
{
  private static final String INSTANCE_DATA_ONLY = "oracle.xml.parser.DOMParser.InstanceDataOnly";
  private boolean instanceDataOnly;

  public XFormsDOMParser()
  {
    super.setAttribute("http://apache.org/xml/properties/dom/document-class-name",
                       XFormsDocument.class.getName());
  }

  public void setAttribute(String name, Object value)
  {
    if (INSTANCE_DATA_ONLY.equals(name))
      instanceDataOnly = Boolean.TRUE.equals(value);
    else
      super.setAttribute(name, value);
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    super.parse(in);
    ((XFormsDocument)getDocument()).initialize(instanceDataOnly);
  }
}
