// Stand-in for the XForms processor library's instance node (the maker's library can't be had):
// a node of instance data with its model item properties.
package oracle.xml.xforms.processor.dependency;

import org.w3c.dom.Node;

public interface InstanceNode extends Node
{
  /** A name unique in the document, usable as a script variable ("i" and the unique id). */
  String getInstanceId();

  boolean isReadOnly();

  boolean isRelevant();

  boolean isRequired();

  boolean isSatisfyConstraint();
}
