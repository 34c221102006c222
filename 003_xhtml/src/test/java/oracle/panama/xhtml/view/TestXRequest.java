/*
 * Stands in for an XRequest in view tests: a test passes name/value pairs to the constructor,
 * getXFormsParameters resolves XForms parameters from them afresh on each call, and the vector a
 * test sets with setTypeMismatchedTargets decides whether a facet validation error is reported.
 */
package oracle.panama.xhtml.view;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.xforms.RtXFormsParameter;

/**
 * Test-only XRequest: the parameters a test gives it, and the type-mismatched targets set on it.
 */
class TestXRequest implements XRequest
{
  private final Map<String, String> params = new HashMap<String, String>();
  private Vector mismatched;

  /**
   * Takes alternating names and values, so an odd count reads past the array and throws
   * ArrayIndexOutOfBoundsException; a repeated name keeps its last value.
   */
  TestXRequest(String... nameValuePairs)
  {
    for (int i = 0; i < nameValuePairs.length; i += 2)
      params.put(nameValuePairs[i], nameValuePairs[i + 1]);
  }

  public Enumeration getParameterNames()
  {
    return Collections.enumeration(params.keySet());
  }

  public String getParameter(String name)
  {
    return params.get(name);
  }

  public String[] getParameterValues(String name)
  {
    // Each name holds one value, so the array has at most one element; an unknown name gives null
    // rather than an empty array.
    return params.containsKey(name) ? new String[] { params.get(name) } : null;
  }

  public XFormsParameter[] getXFormsParameters()
  {
    // A new vector per call, so repeated calls do not pile up parameters from earlier calls.
    Vector v = new Vector();
    for (Map.Entry<String, String> p : params.entrySet())
      RtXFormsParameter.resolveXFormsParameter(p.getKey(), p.getValue(), v);
    return (XFormsParameter[])v.toArray(new XFormsParameter[v.size()]);
  }

  public void setTypeMismatchedTargets(Vector targetIds)
  {
    mismatched = targetIds;
  }

  public Vector getTypeMismatchedTargets()
  {
    return mismatched;
  }

  public boolean hasXFormsFacetValidationError()
  {
    // Null and an empty vector both count as no error.
    return mismatched != null && !mismatched.isEmpty();
  }
}
