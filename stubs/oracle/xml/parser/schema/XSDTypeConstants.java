// Stand-in for the XML parser library's schema names (oracle.xml.parser.schema.XSDTypeConstants):
// the facet names and the primitive type names of XML Schema; sTypes holds the same objects.
package oracle.xml.parser.schema;

public interface XSDTypeConstants
{
  String LENGTH = "length";
  String MINLENGTH = "minLength";
  String MAXLENGTH = "maxLength";
  String PATTERN = "pattern";
  String ENUMERATION = "enumeration";
  String WHITESPACE = "whiteSpace";
  String MAXINCLUSIVE = "maxInclusive";
  String MAXEXCLUSIVE = "maxExclusive";
  String MININCLUSIVE = "minInclusive";
  String MINEXCLUSIVE = "minExclusive";
  String TOTAL_DIGITS = "totalDigits";
  String FRACTION_DIGITS = "fractionDigits";

  String STRING = "string";
  String BOOLEAN = "boolean";
  String DECIMAL = "decimal";
  String FLOAT = "float";
  String DOUBLE = "double";
  String DURATION = "duration";
  String DATE_TIME = "dateTime";
  String TIME = "time";
  String DATE = "date";
  String GYEAR_MONTH = "gYearMonth";
  String GYEAR = "gYear";
  String GMONTH_DAY = "gMonthDay";
  String GDAY = "gDay";
  String GMONTH = "gMonth";
  String HEX_BINARY = "hexBinary";
  String BASE64_BINARY = "base64Binary";
  String ANY_URI = "anyURI";
  String QNAME = "QName";
  String SNOTATION = "NOTATION";

  /** The primitive types; XSDSimpleType.getBasicType() is an index into it. */
  String[] sTypes = {
    STRING, BOOLEAN, DECIMAL, FLOAT, DOUBLE, DURATION, DATE_TIME, TIME, DATE, GYEAR_MONTH, GYEAR,
    GMONTH_DAY, GDAY, GMONTH, HEX_BINARY, BASE64_BINARY, ANY_URI, QNAME, SNOTATION
  };
}
