// Stand-in for the XForms processor library's nested exception interface (the maker's library
// can't be had): an exception that wraps another one.
package oracle.xml.xforms.exception;

public interface NestedException
{
}
