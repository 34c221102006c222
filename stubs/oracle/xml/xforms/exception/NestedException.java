// Stand-in for the XForms processor library's nested exception interface (the maker's library
// can't be had): an exception that wraps another one and hands it out.
package oracle.xml.xforms.exception;

public interface NestedException
{
  /** The wrapped exception, or null. */
  Throwable getDetail();
}
