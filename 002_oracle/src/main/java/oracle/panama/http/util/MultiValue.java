package oracle.panama.http.util;

/**
 * Used internally to represent values added under the same name ("multivalue").
 * MultiValue instances will be stored as values to the name keys.
 */
public class MultiValue
{
  /** The name */
  private String name;
  /** The single value */
  private String value;
  /** The array of multi values */
  private String values[];

  /**
   * Constructor.
   *
   * @param name the name
   * @param value the value added
   * @exception IllegalArgumentException if any of the parameters are null
   */
  public MultiValue( String name, String value )
  {
    // Invariant: value is non-null and, once values exists, value equals values[0].
    if( name == null ) {
      throw new IllegalArgumentException( "name == null" );
    }
    if( value == null ) {
      throw new IllegalArgumentException( "value == null" );
    }

    this.name = name;
    this.value = value;
    // values stays null until a second value arrives or getValues() is called.
    this.values = null;
  }

  /**
   * Constructor.
   *
   * @param name the name
   * @param values the values added
   * @exception IllegalArgumentException if any of the parameters are null or values is empty
   */
  public MultiValue( String name, String values[] )
  {
    if( name == null ) {
      throw new IllegalArgumentException( "name == null" );
    }
    if( ( values == null ) || ( values.length == 0 ) ) {
      throw new IllegalArgumentException( "values == null || values.length == 0" );
    }

    this.name = name;
    this.value = values[ 0 ];
    // The caller's array is stored as given, not copied, so the caller's later changes show here.
    this.values = values;
  }


  /**
   * Whether this instance holds a single value.
   *
   * @return true if so, otherwise false
   */
  public boolean isSingleValue()
  {
    // A one-element array still counts as single.
    boolean rv = ( this.values == null ) || ( this.values.length == 1 );

    return rv;
  }

  /**
   * Gets the single value.
   *
   * @return the single value
   */
  public String getValue()
  {
    return this.value;
  }

  /**
   * Gets the array of multi values.
   *
   * @return the array of multi values ('values == null' will be converted to 'values = new String[] { value }')
   */
  public String[] getValues()
  {
    // Builds the one-element array on first call. After that the internal array itself is
    // returned, not a copy.
    if( this.values == null ) {
      this.values = new String[ 1 ];
      this.values[ 0 ] = this.value;
    }

    return this.values;
  }

  /**
   * Adds a value.
   *
   * @param newValue a value to add
   * @exception IllegalArgumentException if newValue is null
   */
  public void addValue( String newValue )
  {
    if( newValue == null ) {
      throw new IllegalArgumentException( "str == null" );
    }

    if( this.values == null ) {
      // First add: value goes in front, so insertion order is kept, for example ["a","b"].
      this.values = new String[ 2 ];
      this.values[ 0 ] = this.value;
      this.values[ 1 ] = newValue;
    } else {
      // -> this.values != null
      String newVals[] = new String[ this.values.length + 1 ];
      System.arraycopy( this.values, 0, newVals, 0, this.values.length );
      newVals[ this.values.length ] = newValue;
      this.values = newVals;
    }
  }

  /**
   * Adds an array of values.
   *
   * @param newValues an array of values
   * @exception IllegalArgumentException if newValues is null or empty
   */
  public void addValues( String[] newValues )
  {
    if( ( newValues == null ) || ( newValues.length == 0 ) ) {
      throw new IllegalArgumentException( "str == null || str.length == 0" );
    }

    if( this.values == null ) {
      // One extra slot keeps the original value first. For example, "a" plus ["b","c"] gives
      // ["a","b","c"].
      this.values = new String[ newValues.length + 1 ];
      this.values[ 0 ] = this.value;
      System.arraycopy( newValues, 0, this.values, 1, newValues.length );
    } else {
      // -> this.values != null
      String newVals[] = new String[ this.values.length + newValues.length ];
      System.arraycopy( this.values, 0, newVals, 0, this.values.length );
      System.arraycopy( newValues, 0, newVals, this.values.length, newValues.length );
      this.values = newVals;
    }
  }

}
