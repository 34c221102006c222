// Stand-in for the XForms processor library's repeat state (the maker's library can't be had):
// the repeat index (1-based, the current row), the first row shown and the number of rows shown
// (-1: all).
package oracle.xml.xforms.doc;

public class RepeatProperties
{
  private int index = 1;
  private int startIndex = 1;
  private int number = -1;

  public RepeatProperties(int startIndex, int number)
  {
    this.startIndex = startIndex;
    this.number = number;
    this.index = startIndex;
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public int getStartIndex()
  {
    return startIndex;
  }

  public int getNumber()
  {
    return number;
  }
}
