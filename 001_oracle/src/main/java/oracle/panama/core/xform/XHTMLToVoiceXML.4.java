package oracle.panama.core.xform;

import java.util.HashMap;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML
   implements RtTransformer
{
  /**
   * Rendering settings passed down the transform. copy() duplicates the fields, and the setters
   * return this so they can be chained.
   */
  static class Environment {
      public String mode = null;
      public String value = null;
      public String target_uid = null;
      public String header = null;
      public boolean serverPlayed = false;
 
      public Environment copy() {
	  Environment new_e = new Environment();
	    new_e.mode = mode;
	    new_e.value = value;
	    new_e.target_uid = target_uid;
	    new_e.header = header;
	    new_e.serverPlayed = serverPlayed;
	    return new_e;
      }
      public Environment setMode(String m) { mode=m; return this; }
      public Environment setValue(String v) { value=v; return this; }
      public Environment setTargetUID(String r) { target_uid=r; return this; }
      public Environment setHeader(String h) { header=h; return this; }
      public Environment setServerPlayed(boolean b) { serverPlayed=b; return this; }
    }

  /**
   * Handles xhtml a and xforms trigger/submit children. Non-block xhtml children are searched
   * recursively. Nested block-level elements are skipped here; they are reached when
   * processLinkElements climbs from inside them.
   */
  private void linkElementApp(Element element, Element focus, State state)
    throws Exception {
    NodeList children = element.getChildNodes();
    String name;
    Element child;

    if (children == null) return;
    for(int i = 0; i < children.getLength(); i++) {
      Node childNode = children.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE) {
          child = (Element)childNode;
          name = child.getLocalName();
          if (child.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")) {
              if (name.equals("a")) {
                  linkElementHandlerTemplate(child, focus, state);
              }
              else if (! blockLevel(child))
                  linkElementApp(child, focus, state);
          }
          else if (child.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr")
            && (name.equals("trigger") || name.equals("submit")))
            linkElementHandlerTemplate(child, focus, state);
        }
    }
  }

  /**
   * Climbs from node to the xhtml html element and collects links from every block-level ancestor,
   * so links of enclosing blocks stay in scope. Non-element nodes just step to their parent.
   */
  private void processLinkElements(Node node, Element focus, State state)
    throws Exception {
    Element element;

    while (node != null) {
      if (node.getNodeType() != Node.ELEMENT_NODE) node = node.getParentNode();
      else {
        element = (Element)node;
        if (
          element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
            && element.getLocalName().equals("html")
        ) break;
        if (blockLevel(element)) linkElementApp(element, focus, state);
        node = element.getParentNode();
      }
    }
  }

  /**
   * Only the nearest nl counts. If it has no uid the result is null, and outer nl elements are not
   * consulted.
   */
  private String nlUID(Node n) {
    do {
      if (n.getNodeType() == Node.ELEMENT_NODE
        && n.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
        && n.getLocalName().equals("nl"))
        if (
          ((Element)n).hasAttributeNS(
            "urn:oracle:iasw-internal:mxml.1.0", "uid"
          )
        ) return ((Element)n).getAttributeNS(
          "urn:oracle:iasw-internal:mxml.1.0", "uid"
        );
        else return null;
      n = n.getParentNode();
    } while (n != null);
    return null;
  }

  /**
   * Appends eight catch handlers to one dialog, each turning a VoiceXML event into a dispatch for
   * uid. jump is null for group/repeat forms and the event-handler form anchor for menus.
   */
  private void addDispatchCatchs(
    String uid, String jump, Element focus, State state
  ) {
    focus.appendChild(
      makeDispatchCatch("help", "xforms-help", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("noinput", "xforms-hint", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("nomatch", "vxml-nomatch", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("cancel", "vxml-cancel", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("exit", "vxml-exit", uid, "false", jump, state)
    );
    // error.badfetch is appended before the plain error catch. A VoiceXML catch for error also
    // matches error.badfetch by prefix, and among matching catches the first in document order is
    // chosen.
    focus.appendChild(
      makeDispatchCatch(
        "error.badfetch", "vxml-error.badfetch", uid, "false", jump, state
      )
    );
    focus.appendChild(
      makeDispatchCatch("error", "vxml-error", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("main-menu", "vxml-main-menu", uid, "false", jump, state)
    );
  }

  /**
   * Builds a catch whose prompt speaks preamble and then each choice's _prompt, with a small break
   * after each. The catch has no parent yet, so the prompt search stops at the catch itself.
   */
  private Element autoPromptCatch(
    String event, String preamble, String cond, Element element, State state
  ) throws Exception {
    Element msg, enumerate, Break, Catch, value;
    Environment inlineEnv = (new Environment()).setMode("inline");

    Break = state.document.createElement("break");
    Break.setAttribute("size", "small");
    Catch = state.document.createElement("catch");
    Catch.setAttribute("event", event);
    if (cond != null) Catch.setAttribute("cond", cond);
    msg = conditionalNewStyle(
      element, conditionalNewPrompt(element, Catch, inlineEnv, state), state
    );
    Catch.appendChild(msg);
    msg.appendChild(state.document.createTextNode(preamble));
    enumerate = state.document.createElement("enumerate");
    value = state.document.createElement("value");
    value.setAttribute("expr", "_prompt");
    enumerate.appendChild(value);
    enumerate.appendChild(Break.cloneNode(false));
    msg.appendChild(enumerate);
    return Catch;
  }

  private void addDefaultChoiceOptionCatchs(
    String cond, Element element, Element focus, State state
  ) throws Exception {
    focus.appendChild(
      autoPromptCatch(
        "help", "%local stylesheet.help% %local stylesheet.choose% ", cond,
          element, state
      )
    );
    focus.appendChild(
      autoPromptCatch(
        "noinput", "%local stylesheet.options% ", cond, element, state
      )
    );
    focus.appendChild(
      autoPromptCatch(
        "nomatch", "%local stylesheet.choose% ", cond, element, state
      )
    );
  }

  /**
   * Fills a new dialog with links from enclosing blocks, then with event handling. Clearing
   * staleScope lets later prompts reuse this dialog.
   */
  private void createScope(Node node, Element focus, State state)
    throws Exception {
    processLinkElements(node, focus, state);
    if (((XMLElement)focus).getExpandedName().equals("form")) {
      // A deep clone gives each form its own copy of the shared handler block.
      focus.appendChild(state.eventHandlerBlock.cloneNode(true));
    }
    else if (((XMLElement)focus).getExpandedName().equals("menu")) {
      String nlUID = nlUID(node);
      // A menu gets dispatch catches only when it lies inside an nl that has a uid.
      if (nlUID != null) 
        addDispatchCatchs(
          nlUID, "#" + state.eventHandlerForm, focus, state
        );
    }
    state.staleScope = false;
  }

  /**
   * An nl becomes a menu and anything else a form. A uid on the source element is recorded against
   * the new dialog id in focusDialogs.
   */
  private Element makeNewDialog(Element element, State state) throws Exception {
    Element dialog = null;
    String name = element.getLocalName();

    if (name.equals("nl")) dialog = state.document.createElement("menu");
    else {
      dialog = state.document.createElement("form");
      if (
        element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
          && (name.equals("group") || name.equals("repeat"))
      ) addDispatchCatchs(
        element.getAttributeNS(
          "urn:oracle:iasw-internal:mxml.1.0", "uid"
        ), null, dialog, state
      );
    }
    dialog.setAttribute("id", newDialogId(element, state));
    createScope(element, dialog, state);
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"))
      state.focusDialogs.put(
        element.getAttributeNS(
          "urn:oracle:iasw-internal:mxml.1.0", "uid"
        ), dialog.getAttribute("id")
      );
    return dialog;
  }

  /**
   * Builds the guard cond for a dialog item. With a uid, the item runs only while the control is
   * relevant, not readonly, and empty or invalid, and only when no event is being handled.
   */
  private void addNormalSelectorCond(
    String selectorTest, String uid, Element e, State state
  ) {
    if (uid == null)
      e.setAttribute(
        "cond",
        "("+selectorTest+") && ("+"!"+state.handlingEventsVar+")"
      );
    else {
      // For uid u1 and test s == '' this gives isRelevant('u1') && (!isReadonly('u1')) &&
      // ((getValue('u1') == null) || (getValue('u1') == '') || (!isValid('u1'))) && (s == '') &&
      // (!h), where h is handlingEventsVar. The uid goes between single quotes as is.
      e.setAttribute(
        "cond",
          "isRelevant('"+uid+"') && (!isReadonly('"+uid+"'))"
	    +" && ((getValue('"+uid+"') == null) || (getValue('"+uid+"') == '')"
	    +" || (!isValid('"+uid+"')))" 
        + " && ("+selectorTest+")" + " && ("+"!"+state.handlingEventsVar+")"
      );
    }
  }

  private void addNormalCond(String uid, Element e, State state) {
    addNormalSelectorCond(state.selectorVar+"  == ''", uid, e, state);
  }

  /**
   * Walks up from focus to the nearest form or vxml; focus must lie under one of them.
   */
  private Element newDialog(Element element, Element focus, State state) 
    throws Exception {
    Element dialog, block;
    String newId, name;

    while (true) {
      name = ((XMLElement)focus).getExpandedName();
      if (name.equals("vxml")) {
        dialog = makeNewDialog(element, state);
        focus.appendChild(dialog);
        return dialog;
      }
      else if (name.equals("form")) {
        // Because forms cannot nest, the current form gets a block that jumps to the new dialog,
        // and the dialog is placed beside the form.
        dialog = makeNewDialog(element, state);
        newId = dialog.getAttribute("id");
        block = state.document.createElement("block");
        addNormalCond(null, block, state);
        block.appendChild(makeGoto("#"+newId, state));
        focus.appendChild(block);
        focus = (Element)focus.getParentNode();
        focus.appendChild(dialog);
        return dialog;
      }
      focus = (Element)focus.getParentNode();
    }
  }

  private Element conditionalNewDialog(
    Element element, Element focus, Environment env, State state
  ) throws Exception {
    if (needNewDialog(element, env)) return newDialog(element, focus, state);
    return focus;
  }

  /**
   * Returns a name-to-value map of xhtml param children that carry both name and value, restricted
   * to the names in params. A later duplicate param overwrites an earlier one. An XPath failure
   * yields an empty map.
   */
  private HashMap getParamAttributes(String params[], Element object) {
    NodeList objectChildren=null;
    Element param;
    HashMap method_params = new HashMap();
    int i, j;
    try {
	objectChildren = ((XMLNode)object).selectNodes("*" + 
		 "[local-name(.)='param'" +
		 " and namespace-uri(.)='http://www.w3.org/1999/xhtml'" +
		 " and @name and @value]");
    } catch (XSLException e) {
        return method_params;
    }
    
    for (i=0; i<objectChildren.getLength(); i++) {
	param = (Element)objectChildren.item(i);
	for (j=0; j<params.length; j++) {
	    if (param.getAttribute("name").equals(params[j]))
		method_params.put(param.getAttribute("name"), 
		  param.getAttribute("value"));
	}
    }
    return method_params;
  }

  /**
   * VoiceXML 1.0 keeps caching. Later versions use maxage, mapping caching="safe" to maxage="0"
   * only when no maxage is given; other caching values are dropped.
   */
  private void addCachingParamAttributes(HashMap attrs, Element element) {
    if (VoiceXMLVersion().equals("1.0")) {
	if (attrs.containsKey("caching") 
	  && attrs.get("caching") != null) {	
            element.setAttribute("caching", (String)attrs.get("caching"));
	}
    } else {
	if (attrs.containsKey("maxage") && attrs.get("maxage") != null) 
	    element.setAttribute("maxage", (String)attrs.get("maxage"));
	else if (attrs.containsKey("caching") 
		 && attrs.get("caching") != null
		 && ((String)attrs.get("caching")).equals("safe"))
	    element.setAttribute("maxage", "0");
	if (attrs.containsKey("maxstale") 
	    && attrs.get("maxstale") != null)
	    element.setAttribute("maxstale", (String)attrs.get("maxstale"));
    }

    if (attrs.containsKey("fetchhint") && attrs.get("fetchhint") != null) {
	String fetchhint = (String)attrs.get("fetchhint");	
	// fetchhint="streamed" is written only for 1.0.
	if (!fetchhint.equals("streamed") || VoiceXMLVersion().equals("1.0"))
            element.setAttribute("fetchhint", fetchhint);
    }
    if (attrs.containsKey("fetchtimeout") 
      && attrs.get("fetchtimeout") != null)
        element.setAttribute(
          "fetchtimeout", (String)attrs.get("fetchtimeout")
        );
  }

  /**
   * Grammar attributes other than scope are written only for versions after 1.0.
   */
  private void addGrammarParamAttributes(HashMap attrs, Element grammar) {
    if (!VoiceXMLVersion().equals("1.0")) {
	if (attrs.containsKey("mode") && attrs.get("mode") != null)
	    grammar.setAttribute("mode", (String)attrs.get("mode"));
	if (attrs.containsKey("root") && attrs.get("root") != null)
	    grammar.setAttribute("root", (String)attrs.get("root"));
	if (attrs.containsKey("xml:lang") && attrs.get("xml:lang") != null)
	    grammar.setAttribute("xml:lang", (String)attrs.get("xml:lang"));
	if (attrs.containsKey("version") && attrs.get("version") != null)
	    grammar.setAttribute("version", (String)attrs.get("version"));
	if (attrs.containsKey("xml:base") && attrs.get("xml:base") != null)
	    grammar.setAttribute("xml:base", (String)attrs.get("xml:base"));
	if (attrs.containsKey("tag-format") && attrs.get("tag-format") != null)
	    grammar.setAttribute("tag-format", (String)attrs.get("tag-format"));
    }
    if (attrs.containsKey("scope") && attrs.get("scope") != null)
        grammar.setAttribute(
          "scope", (String)attrs.get("scope")
        );
  }

  /**
   * Returns a form to put output in: null under a menu, the enclosing form, or a new form added
   * under vxml.
   */
  private Element deadEndDialog(Element focus, State state) {
    String name;

    while (true) {
      name = ((XMLElement)focus).getExpandedName();
      if (name.equals("menu")) return null;
      else if (name.equals("vxml")) {
        Element form = state.document.createElement("form");
        form.setAttribute("id", makeScreech("DeadEndDialog", state));
        focus.appendChild(form);
        return form;
      }
      else if (name.equals("form")) return focus;
      focus = (Element)focus.getParentNode();
    }
  }

  /**
   * At top level, values equal to the default (none, default, 0ms or 0s) become "" so no markup is
   * emitted. Nested values are kept, so an explicit none can still override an inherited value.
   */
  private String effectiveStyle(
    String property, String value, boolean topLevel
  ) {
    if (
      (topLevel && (
        ((property.equals("speak-numeral") || property.equals("stress")
          || property.equals("pause-before") || property.equals("pause-after"))
          && value.equals("none"))
	     || ((property.equals("volume") || property.equals("pitch")
	      || property.equals("pitch-range") || property.equals("speech-rate"))
	      && value.equals("default"))
	     || ((property.equals("_orcl-duration") || property.equals("pause-before")
	          || property.equals("pause-after"))
	        && (value.equals("0ms") || value.equals("0s")))
      ))
    ) return "";
    return value;
  }

  /**
   * Inherited lookup: the nearest ancestor-or-self carrying the property wins; "" if none does.
   */
  private String getStyle(String property, Node node) {
    do {
      if (node.getNodeType() == Node.ELEMENT_NODE
        && ((Element)node).hasAttributeNS("urn:oracle:iasw-internal:style.1.0",
        property)
      ) return ((Element)node).getAttributeNS(
        "urn:oracle:iasw-internal:style.1.0",
        property);
      node = node.getParentNode();
    } while (node != null);
    return "";
  }

  private String getStyle(String property, Node node, boolean topLevel) {
    if (topLevel) return effectiveStyle(property, getStyle(property, node), topLevel);
    // Below the top level only the node's own attribute counts, so inherited values are not
    // repeated inside nested markup.
    if (
      node.getNodeType() == Node.ELEMENT_NODE
        && ((Element)node).hasAttributeNS("urn:oracle:iasw-internal:style.1.0",
        property)
    ) return effectiveStyle(property, 
        ((Element)node).getAttributeNS("urn:oracle:iasw-internal:style.1.0",
        property),
        topLevel);
    return "";
  }

  private boolean underPromptOrChoice(Node node) {
    String name;
    do {
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        name = ((XMLElement)node).getExpandedName();
        if (name.equals("prompt") || name.equals("choice")) return true;
        if (name.equals("vxml")) return false;
      }
      node = node.getParentNode();
    } while (node != null);
    return false;
  }

  private Element context(Element focus) {
    String name;
    while (true) {
      name = ((XMLElement)focus).getExpandedName();
      if (
        name.equals("field") || name.equals("subdialog")
          || name.equals("record") || name.equals("transfer")
          || name.equals("form") || name.equals("menu")
          || name.equals("catch") || name.equals("vxml") || name.equals("if")
      ) return focus;
      focus = (Element)focus.getParentNode();
    }
  }

  /**
   * Adds a dummy digits field whose only job is to speak. The returned empty prompt is where the
   * caller puts its output.
   */
  private Element addSpeakingField(
    Element form, Node node, Environment env, State state
  ) {
    Element field, Catch, prompt;

    field = state.document.createElement("field");
    String textDummyVar = makeScreech("Text", state);
    field.setAttribute("name", textDummyVar);
    field.setAttribute("type", "digits");
    addNormalCond(null, field, state);

    // On noinput the field variable is set to '', so the field counts as filled and the form moves
    // on instead of asking again.
    Catch = state.document.createElement("catch");
    Catch.setAttribute("event", "noinput");
    Catch.appendChild(makeAssign(textDummyVar, "''", state));
    Catch.appendChild(state.document.createElement("reprompt"));
    field.appendChild(Catch);

    // A 50ms timeout makes noinput fire almost as soon as the prompt ends.
    prompt = state.document.createElement("prompt");
    prompt.setAttribute("timeout", "50ms");
    String bargein = getStyle("_orcl-bargein", node);
    if (!(bargein.equals("")))
        prompt.setAttribute("bargein", bargein);
    field.appendChild(prompt);

    form.appendChild(field);
    return prompt;
  }

  /**
   * Returns a prompt that output for node can be appended to, opening a new form when the current
   * scope is stale.
   */
  private Element newPrompt(
    Node node, Element focus, Environment env, State state
  ) throws Exception {
    Element form, context, prompt;
    String newId;

    context = context(focus);
    while (true) {
      if (((XMLElement)context).getExpandedName().equals("vxml")) {
        form = state.document.createElement("form");
        form.setAttribute("id", makeScreech("Dialog", state));
        createScope(node, form, state);
        prompt = addSpeakingField(form, node, env, state);
        context.appendChild(form);
        return prompt;
      }
      else if (((XMLElement)context).getExpandedName().equals("form")) {
        // With no mode and a stale scope, the current form gets a guarded goto block. The new form
        // goes to the top-level vxml, because forms cannot nest.
        if (env.mode == null && state.staleScope) {
          newId = makeScreech("Dialog", state);
          Element block = state.document.createElement("block");
          addNormalCond(null, block, state);
          block.appendChild(makeGoto("#"+newId, state));
          context.appendChild(block);
          form = state.document.createElement("form");
          form.setAttribute("id", newId);
          createScope(node, form, state);
          prompt = addSpeakingField(form, node, env, state);
          state.vxml.appendChild(form);
          return prompt;
        }
        prompt = addSpeakingField(context, node, env, state);
        return prompt;
      }
      else if (
        ((XMLElement)context).getExpandedName().equals("field")
          || ((XMLElement)context).getExpandedName().equals("subdialog")
          || ((XMLElement)context).getExpandedName().equals("record")
          || ((XMLElement)context).getExpandedName().equals("transfer")
      ) {
        // Inside an input item, inline mode or a fresh scope keeps the prompt here. Otherwise
        // climb to the enclosing element and decide there.
        if (env.mode != null || !state.staleScope) break;
        // context is set to the raw parent and not recomputed with context(). A parent that is not
        // one of the handled names ends in returning focus.
        context = (Element)context.getParentNode();
      }
      else if (((XMLElement)context).getExpandedName().equals("menu")
        || ((XMLElement)context).getExpandedName().equals("catch")
        || ((XMLElement)context).getExpandedName().equals("if")) break;
      else return focus;
    }
    prompt = state.document.createElement("prompt");
    String bargein = getStyle("_orcl-bargein", node);
    if (!(bargein.equals("")))
        prompt.setAttribute("bargein", bargein);
    context.appendChild(prompt);
    return prompt;
  }

  /**
  Called by the conditionalNewPrompt method below.
  */
  private boolean needNewPrompt(
    Element focus, Environment env, State state
  ) {
    // A new prompt is needed when the scope is stale outside any mode, or when focus is not yet
    // under a prompt or choice.
    return (env.mode == null && state.staleScope) || !(underPromptOrChoice(focus));
  }

  private Element conditionalNewPrompt(
    Node node, Element focus, Environment env, State state
  ) throws Exception {
    if (needNewPrompt(focus, env, state)) {
      return newPrompt(node, focus, env, state);
    }
    return focus;
  }

  /**
   * size, medium and large become size. Any other value is a duration: 1.0 needs msecs, so 250ms
   * gives 250 and 2s gives 2000; later versions take time as given.
   */
  private Element makeBreak(String pause, State state) {
    Element Break = state.document.createElement("break");
    if (!pause.equals("")) {
      if (!pause.equals("small") && !pause.equals("medium")
        && !pause.equals("large")) {
        if (VoiceXMLVersion().equals("1.0")) {
          if (pause.endsWith("ms"))
            Break.setAttribute("msecs", pause.substring(0, pause.length()-2));
          else
            Break.setAttribute(
              "msecs", pause.substring(0, pause.length()-1) + "000"
            );
        }
        else Break.setAttribute("time", pause);
      }
      else Break.setAttribute("size", pause);
    }
    return Break;
  }

  private Element addPause(
    String property, Element element, Element focus, Environment env, State state
  ) throws Exception {
    String pause = getStyle(property, element, true);
    if (!pause.equals("")
      && (!property.equals("pause-after") || element != state.body)) {
      focus = conditionalNewPrompt(element, focus, env, state);
      focus.appendChild(makeBreak(pause, state));
    }
    return focus;
  }

  /**
   * Maps speak styles to a say-as type, or null when none applies. In 1.0, date with no other
   * settings gives date. After 1.0, speak date with _orcl-date-format dmy gives date:dmy.
   */
  private String sayasType(Node node, boolean topLevel) {
    String speak = getStyle("speak", node, topLevel);
    String speakNumeral = getStyle("speak-numeral", node, topLevel);
    if (VoiceXMLVersion().equals("1.0")) {
	if ((speak.equals("") || speak.equals("normal"))
	  && (speakNumeral.equals("digits")
	  || speakNumeral.equals("continuous"))
	  || speak.equals("date") || speak.equals("time")
	  || speak.equals("telephone") || speak.equals("currency")) {
	    if ((speak.equals("") || speak.equals("normal"))) {
              return speakNumeral.equals("digits") ? "digits" : "number";
            }
	    else if (speak.equals("telephone")) return "phone";
            return speak;
	}
    }
    else {
	String dateFormat = getStyle("_orcl-date-format", node, topLevel);
	String timeFormat = getStyle("_orcl-time-format", node, topLevel);
	String durationFormat = 
	    getStyle("_orcl-duration-format", node, topLevel);
	String netFormat = getStyle("_orcl-net-format", node, topLevel);
	if ((!speak.equals("") && !speak.equals("normal"))
	    || (speak.equals("") || speak.equals("normal"))
	          && !speakNumeral.equals("")
	    || (speak.equals("date") && !dateFormat.equals(""))
	    || (speak.equals("time") && !timeFormat.equals(""))
	    || (speak.equals("duration") && !durationFormat.equals(""))
	    || (speak.equals("net") && !netFormat.equals(""))) {
	    if ((speak.equals("") || speak.equals("normal"))) {
              return speakNumeral.equals("digits") ? "number:digits" : "number";
            }
	    else if (speak.equals("spell-out")) return "acronym";
	    else if (speak.equals("date"))
		return !dateFormat.equals("") ? "date:" + dateFormat : "date";
	    else if (speak.equals("time"))
		return !timeFormat.equals("") ? "time:" + timeFormat : "time";
	    else if (speak.equals("duration"))
		return !durationFormat.equals("") ? 
		  "duration:" + durationFormat : "duration";
	    else if (speak.equals("net"))
		return !netFormat.equals("") ? "net:" + netFormat : "net";
            return speak;
        }
    }

    return null;
  }

  /**
   * A prompt focus means top level and a focus nested in a prompt or choice does not. Anywhere
   * else no say-as is produced.
   */
  private String sayasType(Node node, Element focus) {
    boolean topLevel;
    if (((XMLElement)focus).getExpandedName().equals("prompt"))
      topLevel = true;
    else if (underPromptOrChoice(focus)) topLevel = false;
    else return null;
    return sayasType(node, topLevel); 
  }
}
