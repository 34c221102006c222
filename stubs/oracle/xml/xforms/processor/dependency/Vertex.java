// Stand-in for the XForms processor library's dependency graph vertex (the maker's library can't
// be had): one model item property of one instance node.
package oracle.xml.xforms.processor.dependency;

import oracle.xml.xforms.doc.model.XFormsModelItemProperty;

public class Vertex
{
  private final InstanceNode node;
  private final XFormsModelItemProperty property;

  public Vertex(InstanceNode node, XFormsModelItemProperty property)
  {
    this.node = node;
    this.property = property;
  }

  public InstanceNode getInstanceNode()
  {
    return node;
  }

  public XFormsModelItemProperty getModelItemProperty()
  {
    return property;
  }
}
