/*
 * Holds the comma-separated parts of one parsed media query as MediaQueryExpr objects, in the
 * order the parser added them; the constructor takes the first part, so the list is never empty.
 */
package oracle.panama.xhtml.mediaquery;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;

/** For representing a Media Query returned from the MediaQueryProcessor.
 */

class MediaQuery {
  private Vector mediaQueryExprs;
  
  MediaQuery( MediaQueryExpr expr ) {
    mediaQueryExprs = new Vector( 1 );
    mediaQueryExprs.add( expr );
  }
  
  void addMediaQueryExpr( MediaQueryExpr expr ) {
    mediaQueryExprs.add( expr );
  }
  
  /**
   * Treats the parts as alternatives: returns true at the first part whose eval is true, and false
   * if none is.
   */
  boolean eval( XDevice requestAgent ) {
    for ( int i=0; i < mediaQueryExprs.size(); i++ ) {
      if ( ((MediaQueryExpr )mediaQueryExprs.elementAt( i )).eval( requestAgent ) ) {
        return true;
      }
    }
    return false;
  }
  
  public String toString() {
    StringBuffer buff = new StringBuffer();
    for (int i=0; i < mediaQueryExprs.size(); i++ ) {
      buff.append( (MediaQueryExpr ) mediaQueryExprs.elementAt( i ) );
      if ( i < mediaQueryExprs.size()-1 )
       buff.append(",");
    }
    return buff.toString();
  }
}
