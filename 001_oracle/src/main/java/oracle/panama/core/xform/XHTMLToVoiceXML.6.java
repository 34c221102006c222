package oracle.panama.core.xform;
import java.util.Arrays;
import java.util.StringTokenizer;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {
  /**
   * Index i here and in builtinDTMFGrammars names the same grammar with the same suffix after the
   * prefix. convertBuiltin relies on that: "builtin:grammar/date" pairs with "builtin:dtmf/date".
   */
  private String[] builtinVoiceGrammars = { "builtin:grammar/boolean",
                                            "builtin:grammar/date",
                                            "builtin:grammar/digits",
                                            "builtin:grammar/currency",
                                            "builtin:grammar/number",
                                            "builtin:grammar/phone",
                                            "builtin:grammar/time" };

  private String[] builtinDTMFGrammars = { "builtin:dtmf/boolean",
                                           "builtin:dtmf/date",
                                           "builtin:dtmf/digits",
                                           "builtin:dtmf/currency",
                                           "builtin:dtmf/number",
                                           "builtin:dtmf/phone",
                                           "builtin:dtmf/time" };

/**
 * A class representing the context in which a speech document element is to
 * be processed.
 * <p>
 *
 * An environment keeps track of a set of state variables. When not provided
 * default values for the variable are asumed.
 */
  static class Environment {

    /**
     * The shown code only ever compares this to "inline". Null means block context, the only case
     * in which tableTemplate and th_tdTemplate mark the scope stale.
     */
    public String mode = null;

    public String value = null;

    public String target_uid = null;

    /**
     * Id of the one table cell to render while replaying a header. Null means every cell renders
     * normally.
     */
    public String header = null;

    public boolean serverPlayed = false;

    /**
     * Callers copy before changing a value so the change stays inside one subtree and never leaks
     * back into the caller's environment.
     */
    public Environment copy()  {
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return new_e;
    } 

    /**
     * The setters change this instance and return it for chaining, so they are meant to be called
     * on a copy().
     */
    public Environment setMode(String m) {
      mode = m;
      return this;
    }

    public Environment setValue(String v) {
      value = v;
      return this;
    }

    public Environment setTargetUID(String r) {
      target_uid = r;
      return this;
    }

    public Environment setHeader(String h) {
      header = h;
      return this;
    }

    public Environment setServerPlayed(boolean b) {
      serverPlayed = b;
      return this;
    }
  }

//
// Templates.
//

  private Element preTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    // Only text and inline elements, including links and line breaks, are kept. Block elements
    // inside are not rendered.
    return newDialogTemplate("text()|*[((local-name(.)='br' or local-name(.)='a') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')]",true,element,focus,env,state);
  }

  private Element bodyTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    // Unlike blockquoteTemplate, this pattern has no text(), so text lying directly in the body is
    // not rendered.
    return newDialogTemplate("*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,focus,env,state);
  }

  private Element blockquoteTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("text()|*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,focus,env,state);
  }

  private Element tableTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    focus = conditionalNewDialog(element,focus,env,state);
    focus = addPause("pause-before",element,focus,env,state);
    Element styleFocus = conditionalNewStyle(element,focus,state);
    Element endFocus = styleFocus;
    // Only the first caption is rendered.
    NodeList captions = ((XMLNode) element).selectNodes("*[local-name(.)='caption' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    if (captions != null && captions.getLength() > 0) {
      endFocus = h_p_address_label_captionTemplate((Element) captions.item(0),styleFocus,env,state);
    }
    endFocus = applyTemplates("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']",true,element,endFocus,env,state);
    // Focus moves only if the caption or rows changed it. An empty table keeps the focus it had
    // before the style wrapper.
    if (endFocus != styleFocus) focus = endFocus;
    focus = addPause("pause-after",element,focus,env,state);
    if (env.mode == null && blockLevel(element) && needNewScope(element)) {
      state.staleScope = true;
    }
    return focus;
  }

  private Element trTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("*[(local-name(.)='th' or local-name(.)='td') and namespace-uri(.)='http://www.w3.org/1999/xhtml']",true,element,focus,env,state);
  }

  private Element replaySingleHeader(Element element, Element focus, Environment env, State state) throws Exception {
    // element is the cell's grandparent. Every row is walked, and th_tdTemplate renders only the
    // cell whose id equals env.header.
    NodeList rows = ((XMLNode) element).selectNodes("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    for (int i = 0; i < rows.getLength(); ++i) {
      // Unlike elsewhere, th and td are matched here in any namespace.
      focus = applyTemplates("*[local-name(.)='th' or local-name(.)='td']",true,(Element) rows.item(i),
                             focus,env,state);
    }
    return focus;
  }

  private Element replayHeaders(String headers, Element element, Element focus, Environment env, State state) throws Exception {
    // headers is a whitespace-separated list of ids, replayed in order: "a b" makes two passes
    // over the table. An empty or blank list replays nothing.
    StringTokenizer headerTokens = new StringTokenizer(headers," \t\r\n");
    while (headerTokens.hasMoreTokens()) {
      focus = replaySingleHeader(element, focus, env.copy().setHeader(headerTokens.nextToken()), state);
    }
    return focus;
  }

  private Element th_tdTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    // When replaying, every cell but the one whose id matches is skipped, and focus is returned
    // unchanged.
    if (env.header == null || (element.hasAttribute("id") && element.getAttribute("id").equals(env.header))) {
      focus = conditionalNewDialog(element,focus,env,state);
      focus = addPause("pause-before",element,focus,env,state);
      // Replay only on a normal pass. A replayed header runs with header set, so it never replays
      // its own headers, which stops the recursion.
      if (env.header == null && element.hasAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header") && element.getAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header").equals("always") && element.hasAttribute("headers")) {
        // Cell, then row, then the container whose rows replaySingleHeader walks. Replayed headers
        // are spoken inline.
        focus = replayHeaders(element.getAttribute("headers"),(Element) element.getParentNode().getParentNode(),focus,env.copy().setMode("inline"),state);
      }
      Element styleFocus = conditionalNewStyle(element,focus,state);
      Element endFocus = applyTemplates("text()|*[(local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,styleFocus,env,state);
      if (endFocus != styleFocus) focus = endFocus;
      focus = addPause("pause-after",element,focus,env,state);
      if (env.mode == null && blockLevel(element) && needNewScope(element)) {
        state.staleScope = true;
      }
    }

    return focus;
  }

  private Element br_hrTemplate(Element element, Element focus, Environment env, State state) throws Exception {
      // Only a block-level element may open a new dialog. The pauses are added either way, with
      // nothing between them.
      if (blockLevel(element)) {
        focus = conditionalNewDialog(element,focus,env,state);
      }
      focus = addPause("pause-before",element,focus,env,state);
      focus = addPause("pause-after",element,focus,env,state);
      return focus;
  }

  private boolean hasChoices(Element element) throws Exception {
    NodeList choicess = ((XMLNode) element).selectNodes("*[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    // True only when at least one XForms choices child exists. A null result counts as none.
    return (choicess != null && choicess.getLength() > 0);
  }

  private Element groupTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("*[((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='group' or local-name(.)='label' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')))]" ,true,element,focus,env,state);
  }

  private Element repeatTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    // The repeated items sit inside an internal repeat-block wrapper, so these are grandchildren
    // of the repeat.
    return newDialogTemplate("*[local-name(.)='repeat-block' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml'))]",true,e,focus,env,state);
  }

//  case in switch
  private Element switchTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    // Matches case children in any namespace. caseTemplate decides which of them produce output.
    return newDialogTemplate("*[local-name(.)='case']",true,e,focus,env,state);
  }
  
//  selected case in switch
  private Element caseTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    // Only a case whose selected attribute is exactly "true" is rendered. Any other case adds
    // nothing.
    if (e.hasAttribute("selected") && e.getAttribute("selected").equals("true")) {
      return newDialogTemplate("*[(local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')))]" ,true,e,focus,env,state);
    } else {
      return focus;
    }

  }
  
  private Element itemsetTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    // Items go through applyTemplates, not newDialogTemplate, so an itemset opens no dialog of its
    // own.
    return applyTemplates("*[local-name(.)='item']",true,e,focus,env,state);
  }

  private Element label_message_help_hint_alertTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    // These elements always render inline. A copy is made only when needed, so the caller's
    // environment is never changed.
    if (env.mode == null || !env.mode.equals("inline")) env = env.copy().setMode("inline");
    return newDialogTemplate("text()|*[((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,focus,env,state);
  }

  /**
   * Mode 0 means builtin is a voice grammar and turns it into its DTMF twin; any other mode goes
   * the other way. The input must carry the prefix for its mode, e.g. mode 0 turns
   * "builtin:grammar/time" into "builtin:dtmf/time".
   */
  private String convertBuiltin(String builtin, int mode) {
    if (mode == 0) {
      return "builtin:dtmf/" + builtin.substring("builtin:grammar/".length());
    } else {
      return "builtin:grammar/" + builtin.substring("builtin:dtmf/".length());
    }
  }

  // Collects the builtin grammars of the element's grammar objects; true when a grammar is
  // not a builtin one or conflicts with one already found.
  private boolean noType(Element element, String[] builtins, State state) throws Exception {
    // Slot 0 of builtins holds the voice grammar found so far and slot 1 the DTMF one. Both slots
    // are shared across calls and across the recursion.
    NodeList objects = ((XMLNode) element).selectNodes("*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    for (int i = 0; i < objects.getLength(); ++i) {
      Element object = (Element) objects.item(i);
      if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type") && object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type").equals("grammar")) {
        if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported") && object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported").equals("true") ||
            object.hasAttribute("type") &&
            (object.getAttribute("type").equals("application/vnd.oracle.srgs+xml") ||
             object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar"))) {
          String data = null;
          if (object.hasAttribute("data")) {
            data = object.getAttribute("data");
          }
          if (data != null && object.hasAttribute("type") &&
              object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") &&
              (Arrays.asList(builtinVoiceGrammars).contains(data) || Arrays.asList(builtinDTMFGrammars).contains(data))) {
            // m is 0 for a voice grammar and 1 for a DTMF one.
            int m = !Arrays.asList(builtinVoiceGrammars).contains(data) ? 1 : 0;
            // Accept only if this kind's slot is empty or already equal, and the other slot is
            // empty or holds the twin. For example, "builtin:grammar/date" after
            // "builtin:dtmf/date" is kept, but after "builtin:dtmf/time" it is a conflict.
            if ((builtins[m] == null || data.equals(builtins[m])) &&
                (builtins[1 - m] == null || convertBuiltin(data,m).equals(builtins[1 - m]))) {
              builtins[m] = data;
            } else {
              return true;
            }
          } else {
            return true;
          }
        } else if (noType(object,builtins,state)) {
          return true;
        }
      }
    }
    return false;
  }

  private void voiceType(String[] VXMLType, String[] VXMLConversionType, Element element, State state) throws Exception {
    // Collected across every extension; see noType for the meaning of each slot.
    String[] builtins = new String[2];
    builtins[0] = null;
    builtins[1] = null;
    NodeList extensions = ((XMLNode) element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    for (int i = 0; i < extensions.getLength(); ++i) {
      Element extension = (Element) extensions.item(i);
      // On the first non-builtin or conflicting grammar both outputs become null. builtins may be
      // half filled then, but it is discarded.
      if (noType(extension,builtins,state)) {
        VXMLType[0] = null;
        VXMLConversionType[0] = null;
        return;
      }
    }
    // The outputs are one-element arrays used as out-parameters and always hold the bare suffix.
    // Voice only: type null, conversion "digits" from "builtin:grammar/digits". DTMF only: the
    // same from the DTMF prefix. Both: noType already made the suffixes equal, so both outputs get
    // it. Neither: both null.
    if (builtins[0] != null && builtins[1] == null) {
      VXMLType[0] = null;
      VXMLConversionType[0] = builtins[0].substring("builtin:grammar/".length());
    } else if (builtins[0] == null && builtins[1] != null) {
      VXMLType[0] = null;
      VXMLConversionType[0] = builtins[1].substring("builtin:dtmf/".length());
    } else if (builtins[0] != null && builtins[1] != null) {
      VXMLType[0] = builtins[0].substring("builtin:grammar/".length());
      VXMLConversionType[0] = VXMLType[0];
    } else {
      VXMLType[0] = null;
      VXMLConversionType[0] = null;
    }
  }

  private void insertFormControlGrammars(Element element, Element focus, State state) throws Exception {
    NodeList extensions = ((XMLNode) element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    // Grammars are inserted for each XForms extension in document order, all at the same focus.
    for (int i = 0; i < extensions.getLength(); ++i) {
      insertGrammars((Element)extensions.item(i), focus, state);
    }
  }
}
