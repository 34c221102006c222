package oracle.panama.xhtml.mediaquery;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;

/** For representing a Media Query Expression returned from the MediaQueryProcessor.
 */

class MediaQueryExpr {
  /**
   * ONLY and NOT must equal MediaQueryProcessor's ONLYOP (1) and NOTOP (2), since the parser
   * passes those codes. A plain media type arrives as NONEOP (0), which toString prints without a
   * prefix.
   */
  final static int ONLY = 1;
  final static String ONLYSTR = "only";
  final static int NOT = 2;
  final static String NOTSTR = "not";
  final static int AND = 3;
  final static String ANDSTR = "and";
  
  private int operator;
  private String mediaType;
  private Vector featureExprs;
  
  /**
   * MediaQueryExpr constructor
   * @param op
   * @param mediaType
   */
  MediaQueryExpr( int op, String mediaType ) throws MediaQueryException {
    // Unsupported media types are rejected here, so parsing fails with UNKNOWNMEDIATYPE before the
    // expression joins a query.
    if (!MediaMetaData.getInstance().isSupportedMediaType( mediaType ))
      throw new MediaQueryException( MediaQueryException.UNKNOWNMEDIATYPE );
    operator = op;
    this.mediaType = mediaType;
    featureExprs = new Vector(2);
  }
  
  /**
   * Add a FeatureQuery to the MediaQueryExpr.
   * @param expr
   */
  void addFeatureExpr( FeatureQuery expr ) {
    featureExprs.add( expr );
  }
  
  /**
   * Evaluates the MediaQueryExpr. True is returned if the expression is true. False is returned if the expression is false.
   * @param requestAgent The device which is evaluated with this expression.
   * @return Whether the expression is true/false.
   */
  boolean eval( XDevice requestAgent ) {
    boolean result = false;
    
    if ( mediaType.equals( MediaQueryProcessor.ALL ) )
      result = true;
    else
      result = requestAgent.isMediaType( mediaType );
    
    // With NOT, a device outside the media type makes the whole expression true and features are
    // not checked. Without NOT, the same case makes it false.
    if ( operator == NOT ) {
      if (!result)
        return true;
    }
    else {
      if (!result)
        return false;
    }
    
    int i;
    for ( i=0; i < featureExprs.size(); i++ ) {
      FeatureQuery feature = (FeatureQuery ) featureExprs.elementAt( i );
      if ( !feature.eval( requestAgent ) ) {
        result = false;
        break;
      }
    }

    // Reaching the end means every feature passed, which also holds when there are no features.
    if (i>=featureExprs.size())
      result = true;

    // NOT is applied last: "not screen and (color)" is false only for a screen device that also
    // matches color.
    return ( ( operator == NOT ) ? !result : result);
  }
  
  public String toString() {
    StringBuffer buff = new StringBuffer();
    switch( operator ) {
      case ONLY:
        buff.append( ONLYSTR + " " );
        break;
      case NOT:
        buff.append( NOTSTR + " " );
        break;
      case AND:
        break;
    }
    buff.append( mediaType );
    for ( int i=0; i < featureExprs.size(); i++ ) {
      buff.append( " "+ANDSTR+" ");
      buff.append( (FeatureQuery ) featureExprs.elementAt( i ) );
    }
    return buff.toString();
  }
}
