// Stand-in for the XForms processor library's message catalog interface (the maker's library
// can't be had); oracle.panama.util.MessageCatalog implements it.
package oracle.xml.xforms.util;

public interface MessageCatalogInt
{
  String getMessage(String key, Object[] arguments);
}
