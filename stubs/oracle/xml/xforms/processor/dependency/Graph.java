// Stand-in for the XForms processor library's dependency graph (the maker's library can't be
// had): the vertices of a model, ordered so that a calculation comes after the calculations of
// the nodes its expression names.
package oracle.xml.xforms.processor.dependency;

import java.util.Vector;

import oracle.xml.xforms.doc.model.XFormsModelItemPropertyType;

public class Graph
{
  private final Vector ordered = new Vector();

  public Graph(Vector vertices)
  {
    Vector calculations = new Vector();
    for (Object o : vertices)
      if (((Vertex)o).getModelItemProperty().getType() == XFormsModelItemPropertyType.CALCULATE)
        calculations.add(o);
    // a calculation whose expression names another calculated node's element comes after it
    while (!calculations.isEmpty())
    {
      Vertex next = (Vertex)calculations.get(0);
      for (Object o : calculations)
      {
        Vertex v = (Vertex)o;
        boolean waits = false;
        for (Object p : calculations)
          if (p != v && ((String)v.getModelItemProperty().getXPathExpr())
              .contains(((Vertex)p).getInstanceNode().getLocalName()))
            waits = true;
        if (!waits)
        {
          next = v;
          break;
        }
      }
      calculations.remove(next);
      ordered.add(next);
    }
    for (Object o : vertices)
      if (!ordered.contains(o))
        ordered.add(o);
  }

  public Vector getOrderedVertices()
  {
    return ordered;
  }
}
