/*
 * Converts a MessageInfo's eight integer metadata fields to and from SOAP-encoded XML through the
 * Apache SOAP mapping registry. marshall opens an element named by context, writes each field as a
 * child Parameter in a fixed order, and closes the element. unmarshall builds an empty MessageInfo
 * by reflection and fills fields by matching child element tag names. Both methods look up Class
 * objects through loadClass and cache them in static fields shared by every instance.
 */
package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer and deserializer for a message's metadata (MessageInfo).
 *
 * This class is used to transport the values of a message's metadata over
 * SOAP. The following lists various serialization requirements for this class:
 *<ul><li>Implements Serializer and Deserializer interfaces. @see XMLJavaMappingRegistry </li></ul>
 */
public class MessageInfoSerializer implements Serializer, Deserializer {

  //----------------------------------------------------------------------------
  // Methods
  //----------------------------------------------------------------------------
  public void marshall(String inScopeEncStyle, Class javaType, Object src,
      Object context, Writer sink, NSStack nsStack,
      XMLJavaMappingRegistry xjmr,
      SOAPContext ctx) throws IllegalArgumentException, IOException {

    // Opens a namespace scope so that prefixes declared while writing this structure apply only
    // inside it; popScope at the end must balance this call.
    nsStack.pushScope ();


    // Writes the opening tag for the element named by context, typed after javaType as the
    // registry maps it; the closing tag written below must match it.
    SoapEncUtils.generateStructureHeader ( inScopeEncStyle,
                                      javaType, context,
                                      sink, nsStack, xjmr);

    sink.write (StringUtils.lineSeparator);
    Parameter param;
    MessageInfo info = (MessageInfo)src;
    // Each field is wrapped in a Parameter whose name becomes the child tag that unmarshall
    // matches on, so these eight names must stay identical to the strings tested there.
    param = new Parameter( "expiration", int.class, new Integer( info.mExpiration ), null);
    // The Parameter Class is loaded on first use and cached in the static field, so later calls
    // skip Class.forName; the registry then picks the serializer registered for Parameter to write
    // the child element.
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                               : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "reliability", int.class, new Integer( info.mReliability ), null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                               : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "priority", int.class, new Integer( info.mPriority ), null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                               : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "speed", int.class, new Integer( info.mSpeed ), null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                               : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "cost", int.class, new Integer( info.mCost ), null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                                   : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "tracking", int.class, new Integer( info.mTracking ), null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                                   : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "session", int.class, new Integer( info.mSession ), null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                                   : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    param = new Parameter( "delay", int.class, new Integer( info.mDelay ), null);
    // Fields are written in the order expiration, reliability, priority, speed, cost, tracking,
    // session, delay; unmarshall matches by tag name, so it does not depend on this order.
    xjmr.marshall(inScopeEncStyle, parameterClass == null? ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter"))
                                                                   : parameterClass, param, null, sink, nsStack,  ctx);

    sink.write (StringUtils.lineSeparator);
    // Closes the element by writing context as the tag name; for example, a context of "info"
    // produces "</info>", matching the header written above.
    sink.write( new StringBuffer().append("</").append( context).append('>').toString());

    nsStack.popScope ();
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
      XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException {

    Element root = (Element) src;
    Element tempEl = DOMUtils.getFirstChildElement (root);
    Bean paramBean;
    MessageInfo target = null;

    try {
      // Requires MessageInfo to have a no-argument constructor reachable by newInstance; fields
      // that no child element sets keep whatever values that constructor gives them.
      target = (MessageInfo)(messageInfoClass == null? (messageInfoClass = loadClass( "oracle.panama.messaging.common.MessageInfo"))
                                                            : messageInfoClass ).newInstance ();
    } catch  (Exception e) {
      // Any reflection failure is reported as an IllegalArgumentException carrying only the
      // underlying message, not the original exception.
      throw new IllegalArgumentException( new StringBuffer().append("Problem instantiating bean: ")
                                                            .append(e.getMessage()).toString());
    }

    // Walks every child element of the root in document order and stops when getNextSiblingElement
    // returns null; a root with no children yields a MessageInfo with only constructor values.
    while (tempEl != null) {
      // Each child is decoded as a generic Parameter through the registry, so its value arrives as
      // whatever type the registry maps the element's encoded type to.
      paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER,
                                          (Node)tempEl, ctx);

      Parameter param = (Parameter)paramBean.value;
      String tagName = tempEl.getTagName();

      // Tags are compared case-sensitively against the eight names; an unknown tag is decoded but
      // ignored, and a repeated tag overwrites the earlier value. Each matched value must be an
      // Integer for the cast to succeed.
      if ( tagName.equals( "expiration" ) ) target.mExpiration = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "reliability" ) ) target.mReliability = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "priority" ) ) target.mPriority = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "speed" ) ) target.mSpeed = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "cost" ) ) target.mCost = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "tracking" ) ) target.mTracking = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "session" ) ) target.mSession = ((Integer)param.getValue()).intValue();
      if ( tagName.equals( "delay" ) ) target.mDelay = ((Integer)param.getValue()).intValue();

      tempEl = DOMUtils.getNextSiblingElement (tempEl);
    }

    // The Bean pairs the cached MessageInfo Class with the filled instance, which is how the
    // registry learns the resulting Java type.
    return (new Bean((messageInfoClass == null? (messageInfoClass = loadClass("oracle.panama.messaging.common.MessageInfo"))
                                                  : messageInfoClass ), target));
  }

  //----------------------------------------------------------------------------
  // Helper routines to load classes
  //----------------------------------------------------------------------------
  static Class loadClass(String className) {
    try {
      // A ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so
      // callers need not declare it.
      return Class.forName (className);
    } catch (ClassNotFoundException e) {
      // must trigger this if we can't load it! But
      // note the caller should ALREADY have the same
      // class loaded (or we couldn't invoke this code),
      // so something very strange is going on!
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

  //----------------------------------------------------------------------------
  // Members
  //----------------------------------------------------------------------------
  static Class parameterClass;
  /**
   * Cached MessageInfo Class, shared by the instantiation and the returned Bean in unmarshall;
   * null until first loaded.
   */
  static Class messageInfoClass;

}
