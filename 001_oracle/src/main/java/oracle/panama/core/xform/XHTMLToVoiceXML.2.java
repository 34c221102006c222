package oracle.panama.core.xform;
import java.util.HashMap;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {
  /**
   * XPath step for the block-level children of a body. It covers XForms switch/repeat/group, XHTML
   * table, headings, lists, and p/hr/address/div/pre/blockquote. Text nodes are not selected, and
   * each name counts only in its exact namespace URI.
   */
  private final String bodyContents = "*[((local-name(.)='switch' or " +
                                      "local-name(.)='repeat' or " +
                                      "local-name(.)='group') and " +
                                      "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "')" +
                                     " or " +
                                     "(local-name(.)='table' and " +
                                      "namespace-uri(.) = '" + "http://www.w3.org/1999/xhtml" + "')" +
                                     " or " +
                                     "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or " +
                                      "local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and " +
                                      "namespace-uri(.)= '" + "http://www.w3.org/1999/xhtml" + "') or " +
                                     "(((local-name(.)='ul' or local-name(.)='ol' or " +
                                         "local-name(.)='dl' or local-name(.)='nl') and " +
                                         "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                     " or " +
                                      "((local-name(.)='hr' or local-name(.)='p' or " +
                                      "local-name(.)='address' or local-name(.)='div' or " +
                                      "local-name(.)='pre' or local-name(.)='blockquote') and " +
                                      "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                    ")" +
                                  "]";
  /**
   * Predicate for the inline XHTML elements allowed inside pre: br, a and the phrase elements. It
   * is shared by preContents.
   */
  private final String preContentsCond = "((local-name(.)='br' or local-name(.)='a') and " +
                                      "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                    " or " +
                                     "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                           "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                           "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                           "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                           "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')";
  /**
   * Union of text nodes and the inline elements. An XPath union yields document order, so text and
   * markup are processed in source order.
   */
  private final String preContents = "text()|" + /* text */
                                    "*[" + /* element */
                                      preContentsCond +
                                    "]";
  /**
   * Matches label only in the XHTML namespace. The XForms label is handled elsewhere by the
   * dispatcher.
   */
  private final String labelPattern = "*[local-name(.)='label' and " +
                                     "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "'" +
                                    "]";
  private final String captionPattern = "*[local-name(.)='caption' and " +
                                     "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "'" +
                                    "]";
  /**
   * Children a group may hold: block elements, XForms group/label/switch/repeat, table, form
   * controls, uiobject, a, br, object and phrase elements. There is no text() branch, so bare text
   * directly inside a group is not selected by groupContents.
   */
  private final String groupContentsCond = "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or " +
                                          "local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and " +
                                          "namespace-uri(.)= '" + "http://www.w3.org/1999/xhtml" + "') or " +
                                         "(((local-name(.)='ul' or local-name(.)='ol' or " +
                                             "local-name(.)='dl' or local-name(.)='nl') and " +
                                             "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                         " or " +
                                          "((local-name(.)='hr' or local-name(.)='p' or " +
                                          "local-name(.)='address' or local-name(.)='div' or " +
                                          "local-name(.)='pre' or local-name(.)='blockquote') and " +
                                          "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                        ") or " +
                                        "((local-name(.)='group' or local-name(.)='label' or " +
                                        "local-name(.)='switch' or local-name(.)='repeat') and " +
                                        "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                       "(local-name(.)='table' and " +
                                       "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                       "((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or " +
                                            "local-name(.)='output' or " +
                                            "local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or " +
                                            "local-name(.)='submit' or local-name(.)='trigger') and " +
                                            "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                         "(local-name(.)='uiobject' and " +
                                         "namespace-uri(.)='" + "http://xmlns.oracle.com/2002/MobileXML" + "')) or " +
                                         "(local-name(.)='a' and namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                       "((local-name(.)='output' and " +
                                          "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                        "((local-name(.)='br' or local-name(.)='object') and " +
                                         "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                        "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                        "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                        "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                        "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                        "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                       ")" +
                                      ")";
  private final String groupContents = "*[" + /* element */
                                       groupContentsCond +
                                     "]";
  /**
   * Inline content for the default handler: XHTML br, a and object, XForms output, and phrase
   * elements.
   */
  private final String defaultHandlerContentsCond = "((local-name(.)='br' or local-name(.)='a' or " +
                                                      "local-name(.)='object') and " +
                                                    "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                                   " or " +
                                                   "(local-name(.)='output' and " +
                                                    "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "')" +
                                                  " or " +
                                                   "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                                      "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                                      "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                                      "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                                    "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')";
  /**
   * Text nodes plus the inline elements above, in document order.
   */
  private final String defaultHandlerContents = "text()|" + /* text */
                                                "*[" + /* element */
                                                  defaultHandlerContentsCond +
                                                "]";
  /**
   * This condition has no surrounding *[...]. A caller must wrap it before using it as a location
   * step. Text directly inside a repeat is not covered.
   */
  private final String repeatContentsCond = "((local-name(.)='repeat' or local-name(.)='group' or " +
                                                  "local-name(.)='switch') and namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or "+
                                              "(((local-name(.)='group' or local-name(.)='switch' or " +
                                                "local-name(.)='repeat') and " +
                                                "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "')" +
                                               " or " +
                                              "(local-name(.)='table' and " +
                                                "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                               " or " +
                                              "(((local-name(.)='ul' or local-name(.)='ol' or " +
                                                  "local-name(.)='dl' or local-name(.)='nl') and " +
                                                  "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                              " or " +
                                               "((local-name(.)='hr' or local-name(.)='p' or " +
                                               "local-name(.)='address' or local-name(.)='div' or " +
                                               "local-name(.)='pre' or local-name(.)='blockquote') and " +
                                               "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                             ") or " +
                                             "((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or " +
                                                 "local-name(.)='output' or " +
                                                 "local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or " +
                                                 "local-name(.)='submit' or local-name(.)='trigger') and " +
                                                 "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                              "(local-name(.)='uiobject' and " +
                                              "namespace-uri(.)='" + "http://xmlns.oracle.com/2002/MobileXML" + "')) or " +
                                              "(local-name(.)='a' and namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                            "((local-name(.)='output' and " +
                                               "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                             "((local-name(.)='br' or local-name(.)='object') and " +
                                              "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                             "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                               "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                               "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                               "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                               "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                            ")" +
                                          ")" +
                                        " or " +
                                            "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or " +
                                             "local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and " +
                                             "namespace-uri(.)= '" + "http://www.w3.org/1999/xhtml" + "'))";

  /**
   * Inherited context handed down the recursion. The setters change this instance in place and
   * return it for chaining. A caller that must not see a child's changes should call copy() first.
   */
  static class Environment {
    public String mode = null;
    public String value = null;
    public String target_uid = null;
    public String header = null;
    public boolean serverPlayed = false;

    /**
     * Field-by-field copy. The fields are Strings and a boolean, so changing the copy never
     * affects the original.
     */
    public Environment copy() {
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return(new_e);
    }

    public Environment setMode(String m) {
      mode = m;
      return(this);
    }

    public Environment setValue(String v) {
      value = v;
      return(this);
    }

    public Environment setTargetUID(String r) {
      target_uid = r;
      return(this);
    }

    public Environment setHeader(String h) {
      header = h;
      return(this);
    }

    public Environment setServerPlayed(boolean b) {
      serverPlayed = b;
      return(this);
    }
  }

  /**
   * Mutable state shared by every template during one transformation: the output document and its
   * main elements, configurable names, and counters.
   */
  static class State {
    public Document document = null;
    public NodeMaker factory = null;
    public NodeList grammars = null;
    public Element vxml = null;
    public Element head = null;
    public Element body = null;

    public String emphasisElement = null;
    public String prosodyElement = null;
    public String sayasElement = null;
    public String sayasTypeAttr = null;
    public String callProtocol = null;

    public StringBuffer screech = null;

    public String bodyUID = null;
    public String submitURL = null;
    public int uint = 0;
    public boolean staleScope = false;

    public String selectorVar = null;
    public String submitVar = null;
    public String handlingEventsVar = null;
    public String VXMLToSchemaConversionFnc = null;
    public String SchemaToVXMLConversionFnc = null;

    public String focusDialogFnc = null;
    public HashMap focusDialogs = new HashMap();

    public String dispatchVar = null;
    public String initialVar = null;
    public String targetVar = null;
    public String focusVar = null;
    public String focusSetVar = null;
    public String actionVar = null;
    public String clientActionEvent = null;
    public String finishEventHandlingEvent = null;
    public Element eventHandlerBlock = null;
    public String eventHandlerForm = null;
  }

  /**
   * Wraps either a document, acting as a factory, or a single node being built.
   */
  static class NodeMaker {
    public Document doc = null;
    public Node node = null;

    private NodeMaker() {
    }

    public NodeMaker(Document d) {
      doc = d;
    }

    public NodeMaker(Node n) {
      node = n;
    }

    /**
     * doc is only set by the Document constructor. element() and text() therefore work only on the
     * factory; calling them on a NodeMaker they return fails with a NullPointerException.
     */
    public NodeMaker element(String name) {
      NodeMaker nm = new NodeMaker();
      nm.node = doc.createElement(name);
      return(nm);
    }

    public NodeMaker text(String text) {
      NodeMaker nm = new NodeMaker();
      nm.node = doc.createTextNode(text);
      return(nm);
    }

    /**
     * The wrapped node must be an Element. On a NodeMaker from text() the cast throws a
     * ClassCastException.
     */
    public NodeMaker set(String attr, String value) {
      ((Element)node).setAttribute(attr, value);
      return(this);
    }

    /**
     * Returns the parent rather than the child, so chained child() calls append siblings in call
     * order.
     */
    public NodeMaker child(NodeMaker nm) {
      node.appendChild(nm.node);
      return(this);
    }

    /**
     * The result wraps only the cloned node and has no doc, so it cannot create nodes.
     */
    public NodeMaker clone(boolean deep) {
      NodeMaker nm = new NodeMaker();
      nm.node = node.cloneNode(deep);
      return(nm);
    }
  }

  // Dispatches each selected node to the template for its namespace and local name.
  private Element applyTemplates(String select,
                                 boolean updateFocus,
                                 Element e,
                                 Element focus,
                                 Environment env,
                                 State state) throws Exception
  {
    // selectNodes is the Oracle parser's XPath call, so e must be that parser's node type or the
    // cast fails. When nothing comes back, the focus is returned unchanged.
    NodeList appliees = ((XMLNode)e).selectNodes(select);
    if (appliees != null) {
      for (int i = 0; i < appliees.getLength(); i++) {
        // newFocus resets to the incoming focus for every node. Comments, processing instructions
        // and unmatched names therefore leave the focus where it was.
        Element newFocus = focus;
        Node n = appliees.item(i);
        short nt = n.getNodeType();
        if (nt == Node.TEXT_NODE) {
          newFocus = textTemplate(n, focus, env, state);
        } else if (nt == Node.ELEMENT_NODE) {
          Element el     = (Element)n;
          String  name   = el.getLocalName();
          String   ns    = el.getNamespaceURI();
          if (ns.equals("http://www.w3.org/1999/xhtml")) {
            // This is a separate if, not part of the else-if chain. An html element also runs
            // through the chain below, but no branch matches "html", so the focus stays unchanged
            // and htmlTemplate's result is not used.
            if (name.equals("html")){
                htmlTemplate(el, state);
            }
            // meta and head write into focus without returning a new focus, so the next sibling
            // keeps the same focus.
            if (name.equals("meta")) {
              metaTemplate(el, focus, state);
            } else if (name.equals("head")) {
              headTemplate(el, focus, state);
            } else if (name.equals("h1") || name.equals("h2") ||
                       name.equals("h3") || name.equals("h4") ||
                       name.equals("h5") || name.equals("h6") ||
                       name.equals("p")  || name.equals("address") ||
                       name.equals("label") || name.equals("caption")) {
              newFocus = h_p_address_label_captionTemplate(el, focus, env, state);
            } else if (name.equals("ul") || name.equals("ol")) {
              newFocus = ulolTemplate(el, focus, env, state);
            } else if (name.equals("li")) {
              // Only the parent's local name is checked, not its namespace. An li under any
              // element named nl takes the nl-item path.
              if (el.getParentNode().getLocalName().equals("nl")) {
                newFocus = niTemplate(el, focus, env, state);
              } else {
                newFocus = liTemplate(el, focus, env, state);
              }
            } else if (name.equals("dl")) {
              newFocus = dlTemplate(el, focus, env, state);
            } else if (name.equals("dt")) {
              newFocus = dtTemplate(el, focus, env, state);
            } else if (name.equals("dd")) {
              newFocus = ddTemplate(el, focus, env, state);
            } else if (name.equals("nl")) {
              newFocus = nlTemplate(el, focus, env, state);
            } else if (name.equals("div")) {
              newFocus = divTemplate(el, focus, env, state);
            } else if (name.equals("pre")) {
              newFocus = preTemplate(el, focus, env, state);
            } else if (name.equals("body")) {
              newFocus = bodyTemplate(el, focus, env, state);
            } else if (name.equals("blockquote")) {
              newFocus = blockquoteTemplate(el, focus, env, state);
            } else if (name.equals("table")) {
              newFocus = tableTemplate(el, focus, env, state);
            } else if (name.equals("tr")) {
              newFocus = trTemplate(el, focus, env, state);
            } else if (name.equals("th") || name.equals("td")) {
              newFocus = th_tdTemplate(el, focus, env, state);
            } else if (name.equals("br") || name.equals("hr")) {
              newFocus = br_hrTemplate(el, focus, env, state);
            } else if (name.equals("a")) {
              newFocus = aTemplate(el, focus, env, state);
            } else if (name.equals("object")) {
              newFocus = objectTemplate(el, focus, env, state);
            } else if (name.equals("span") || name.equals("em") || name.equals("strong") || name.equals("dfn") ||
                       name.equals("code") || name.equals("samp") || name.equals("kbd") || name.equals("var") ||
                       name.equals("cite") || name.equals("abbr") || name.equals("acronym") || name.equals("q")) {
              newFocus = inlineElementTemplate(el, focus, env, state);
            }
          } else if (ns.equals("http://www.w3.org/2002/xforms/cr")) {
            if (name.equals("input") || name.equals("secret") ||
                name.equals("textarea") || name.equals("upload") ||
                name.equals("select") || name.equals("select1")) {
              newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el, focus, env, state);
            } else if (name.equals("choices")) {
              newFocus = choicesTemplate(el, focus, env, state);
            } else if (name.equals("item")) {
              newFocus = itemTemplate(el, focus, env, state);
            } else if (name.equals("output")) {
              newFocus = outputTemplate(el, focus, env, state);
            } else if (name.equals("itemset")) {
              newFocus = itemsetTemplate(el, focus, env, state);
            } else if (name.equals("label") || name.equals("help") ||
                       name.equals("hint") || name.equals("alert")) {
              newFocus = label_message_help_hint_alertTemplate(el, focus, env, state);
            } else if (name.equals("repeat")) {
              newFocus = repeatTemplate(el, focus, env, state);
            } else if (name.equals("switch")) {
              newFocus = switchTemplate(el, focus, env, state);
            } else if (name.equals("case")) {
              newFocus = caseTemplate(el, focus, env, state);
            } else if (name.equals("group")) {
              newFocus = groupTemplate(el, focus, env, state);
            }
          } else if (ns.equals("http://xmlns.oracle.com/2002/MobileXML")) {
            if (name.equals("uiobject")) {
              newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el, focus, env, state);
            } else if (name.equals("uieventmap")) {
              newFocus = uieventmapTemplate(el, focus, env, state);
            }
          } else if (ns.equals("urn:oracle:iasw-internal:mxml.1.0")) {
            if (name.equals("script"))
              scriptTemplate(el, focus, state);
          } else if (ns.equals("http://www.w3.org/2001/06/grammar")) {
          }
        }
        // With updateFocus, the element a template returns becomes the focus for the next selected
        // sibling, so output chains from one node to the next. Without it, every node is handled
        // against the original focus. Either way the caller gets the focus left after the last
        // node.
        if (updateFocus) {
          focus = newFocus;
        }
      }
      return(focus);
    } else {
      return(focus);
    }
  }

  /**
   * An absent attribute stays absent rather than being set to an empty string.
   */
  private void copyAttr(String attr, Element src, Element targ) {
    if (src.hasAttribute(attr)) {
      targ.setAttribute(attr, src.getAttribute(attr));
    }
  }

  /**
   * Only name, content and http-equiv carry over, and each only when present.
   */
  private void metaTemplate(Element element, Element focus, State state) {
    Element meta = state.document.createElement("meta");
    copyAttr("name", element, meta);
    copyAttr("content", element, meta);
    copyAttr("http-equiv", element, meta);
    focus.appendChild(meta);
  }

  /**
   * src is copied only when present. Children are copied deep and in order.
   */
  private void scriptTemplate(Element element, Element focus, State state) {
    Element script = state.document.createElement("script");
    if (element.hasAttribute("src")) {
      script.setAttribute("src", element.getAttribute("src"));
    }
    NodeList children = element.getChildNodes();
    // Cloning leaves the source children untouched, so indexing this live list stays stable.
    for (int i = 0; i < children.getLength(); i++)
      script.appendChild(children.item(i).cloneNode(true));
    focus.appendChild(script);
  }

  private void headTemplate(Element element, Element focus, State state) throws Exception
  {
    // meta is selected by local name in any namespace, but the dispatcher only handles meta in the
    // XHTML namespace, so other meta elements are selected and dropped. All metas are emitted
    // before any script because the two passes run in this order.
    applyTemplates("*[local-name(.)='meta']", false, element, focus, null, state);
    // Scripts are only taken from the internal namespace. Each one gets a fresh Environment,
    // though scriptTemplate does not read it.
    applyTemplates("*[local-name(.)='script' and " +
                    "namespace-uri(.)='" + "urn:oracle:iasw-internal:mxml.1.0" + "']", false, element, focus, new Environment(), state);
  }

  /**
   * This and the make* helpers below create elements that are not yet attached. The caller must
   * append them.
   */
  private Element makeProperty(String name, String value, State state)
  {
    Element property = state.document.createElement("property");
    property.setAttribute("name", name);
    property.setAttribute("value", value);
    return(property);
  }

  /**
   * cond is stored verbatim and is evaluated as an expression by the voice browser.
   */
  private Element makeIf(String cond, State state)
  {
    Element e = state.document.createElement("if");
    e.setAttribute("cond", cond);
    return(e);
  }

  private Element makeElseIf(String cond, State state)
  {
    Element e = state.document.createElement("elseif");
    e.setAttribute("cond", cond);
    return(e);
  }

  private Element makeElse(State state)
  {
    Element e = state.document.createElement("else");
    return(e);
  }

  private Element makeCatch(String event, State state)
  {
    Element e = state.document.createElement("catch");
    e.setAttribute("event", event);
    return(e);
  }

  private Element makeThrow(String event, State state)
  {
    Element e = state.document.createElement("throw");
    e.setAttribute("event", event);
    return(e);
  }

  private Element makeGoto(String next, State state)
  {
    Element Goto = state.document.createElement("goto");
    Goto.setAttribute("next", next);
    return(Goto);
  }

  /**
   * next is always set. namelist and method are left off entirely when null.
   */
  private Element makeSubmit(String next, String namelist, String method, State state)
  {
    Element e = state.document.createElement("submit");
    e.setAttribute("next", next);
    if (namelist != null) {
      e.setAttribute("namelist", namelist);
    }
    if (method != null) {
      e.setAttribute("method", method);
    }
    return(e);
  }

  /**
   * Unlike makeGoto, the target is an expression evaluated at run time, not a literal URI.
   */
  private Element makeGotoExpr(String expr, State state)
  {
    Element Goto = state.document.createElement("goto");
    Goto.setAttribute("expr", expr);
    return(Goto);
  }

  /**
   * The text becomes one text node. On serialization, markup characters in it are escaped rather
   * than read as elements.
   */
  private Element makePrompt(String text, State state)
  {
    Element e = state.document.createElement("prompt");
    e.appendChild(state.document.createTextNode(text));
    return(e);
  }

  /**
   * Returns null when the internal uid attribute is missing. This keeps it distinct from an
   * attribute present with an empty value.
   */
  private String getUID(Element element)
  {
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
      return(element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"));
    } else {
      return(null);
    }
  }

  // Characters that need escaping in ECMAScript string literals, and their escape sequences.
  private final char[]   ECMAScriptToEscape = { '\b', '\f', '\n', '\r', '\t', '\'', '\"', '\\' };
  /**
   * Parallel to ECMAScriptToEscape: entry i replaces character i, so both arrays must keep the
   * same length and order. For example, index 2 maps a newline to a backslash followed by n.
   * Backslash is listed so that existing backslashes are doubled.
   */
  private final String[] ECMAScriptEscape   = {"\\b", "\\f", "\\n", "\\r", "\\t", "\\'", "\\\"", "\\\\" };

}
