/*
 * Signals a failed media query parse; getKind tells which failure it was.
 */
package oracle.panama.xhtml.mediaquery;

/**
 * This represents the exception thrown by the MediaQueryProcessor
 * 
 */
public class MediaQueryException extends Exception {
  /**
   * Kind codes run from 1 to 5; the constructor accepts any int without checking it.
   */
  public static final int SYNTAXERROR = 1;
  public static final int UNKNOWNMEDIATYPE = 2;
  public static final int UNKNOWNFEATURETYPE = 3;
  public static final int INVALIDVALUE = 4;
  public static final int METAERROR = 5;

  private int kind;

  public MediaQueryException( int kind ) {
    this.kind = kind;
  }

  public int getKind() {
    return kind;
  }
}
