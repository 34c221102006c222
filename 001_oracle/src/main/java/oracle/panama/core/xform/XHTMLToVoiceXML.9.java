package oracle.panama.core.xform;

import java.io.PrintWriter;
import java.io.Writer;

import oracle.panama.PanamaException;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// This file is an excerpt of the XHTMLToVoiceXML class. It holds the later helpers that build
// the VoiceXML document: event handling, client action dispatch, aural property parsing,
// and the top-level HTML-to-VXML template and transform entry point.
// Members used here but declared elsewhere in the class:
//   static class State
//   private void headTemplate(Element element, Element focus, State state) throws Exception
//   private Element makeProperty(String name, String value, State state)
//   private Element makeIf(String cond, State state)
//   private Element makeElseIf(String cond, State state)
//   private Element makeElse(State state)
//   private Element makeCatch(String event, State state)
//   private Element makeSubmit(String next, String namelist, String method, State state)
//   private Element makePrompt(String text, State state)
//   private Element makeAssign(String name, String expr, State state)
//   private String makeScreech(String type, State state)
//   protected String VoiceXMLVersion()
//   private Element makeVoiceGrammar(String text, Element focus, State state)
//   private void addDispatchCatchs(String uid, String jump, Element focus, State state)
//   private Element deadEndDialog(Element focus, State state)
//   private Element bodyTemplate(Element element, Element focus, Environment env, State state) throws Exception
//   private Element makeVar(String name, String expr, State state)
//   private Element makeVar(String name, State state)
//   private Element makeDisconnect(State state)
//   private Element makeExit(State state)
//   private void globalPass(String oldFocus, String oldSelector, boolean[] foundOldFocus, Node html, Element vxml, State state) throws Exception
//   private void createEventHandlerBlock(State state)
//   private Element makeFocusChange(State state)
//   private Element focusChangeScript(State state)
//   private void addDefaultEventAction(String event, Element focus, State state)
//   private void addSayMessage(NodeList elements, String event, Element focus, State state) throws Exception
public class XHTMLToVoiceXML implements RtTransformer
{

  // per-element environment (copied, modified and passed down the tree)
  static class Environment
  {
    public String mode;
    public String value;

    public String target_uid;
   
    // heading identifier
    public String header;

    public boolean serverPlayed;

    /**
     * This is a field-by-field copy. Callers copy before calling a setter so the parent's
     * environment stays unchanged.
     */
    public Environment copy()
    {
      Environment new_e = new Environment ();

      new_e.mode        = this.mode;
      new_e.value       = this.value;
      new_e.target_uid  = this.target_uid;
      new_e.header      = this.header;
      new_e.serverPlayed= this.serverPlayed;

      return new_e;
    }

    /**
     * Setters return this so a copy can be adjusted in one chained expression.
     */
    public Environment setMode (String m)
    { mode = m;
      return this;
    }
    public Environment setValue (String v)
    { value = v;
      return this;
    }
    public Environment setTargetUID (String r)
    { target_uid = r;
      return this;
    }
    public Environment setHeader (String h)
    { header = h;
      return this;
    }
    public Environment setServerPlayed (boolean b)
    { serverPlayed = b;
      return this;
    }
  }

  // syntactic sugar helper for creating nodes
  static class NodeMaker
  {
    public Document doc;
    public Node node;

    private NodeMaker ()
    {
      doc = null;
      node= null;
    }

    public NodeMaker (Document d)
    {
      doc = d;
      node= null;
    }
    public NodeMaker (Node n)
    { doc = null;
      node= n;
    }

    /**
     * Only a maker built from a Document can create nodes. Makers returned by element, text and
     * clone hold a null doc and serve only as node holders.
     */
    public NodeMaker element (String name)
    {
      NodeMaker nm = new NodeMaker ();
      nm.doc = null;
      nm.node = doc.createElement (name);
      return nm;
    }
    public NodeMaker text (String text)
    {
      NodeMaker nm = new NodeMaker ();
      nm.doc = null;
      nm.node = doc.createTextNode (text);
      return nm;
    }
    public NodeMaker set (String attr, String value)
    {
      ((Element)node).setAttribute (attr, value);
      return this;
    }
    public NodeMaker child (NodeMaker nm)
    {
      this.node.appendChild (nm.node);
      return this;
    }
    public NodeMaker clone (boolean deep)
    {
      NodeMaker nm = new NodeMaker ();
      nm.doc = null;
      nm.node = node.cloneNode (deep);
      return nm;
    }
  }

  private void addDefaultAction (Element focus, State state) throws Exception
  {
    // The targets are XForms controls and containers, MobileXML uiobject elements and XHTML nl
    // elements. Their help, hint and nomatch messages are spoken from this chain.
    NodeList actionTargets = (NodeList) ((XMLNode) state.body).selectNodes (".//*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or ((local-name(.)='choices' or local-name(.)='group' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='nl' and namespace-uri(.)='http://www.w3.org/1999/xhtml')]");

    // The action array holds the client action kind at [0]. For eventDefault, [1] is the target id
    // and [2] the event name. This chain branches on the event name.
    Element root = makeIf (state.actionVar + "[2] == 'xforms-help'", state);
    addSayMessage (actionTargets, "help", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'xforms-hint'", state));
    addSayMessage (actionTargets, "hint", root, state);

    /* When a focus event is received, record new focus */
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'xforms-focus'", state));
    // A focus event records the new focus target from [1] and clears the selector, so a stale
    // choice list is not reused.
    root.appendChild (makeAssign (state.focusSetVar, "true", state));
    root.appendChild (makeAssign (state.focusVar, state.actionVar + "[1]", state));
    root.appendChild (makeAssign (state.selectorVar, "''", state));

    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-nomatch'", state));
    addSayMessage (actionTargets, "nomatch", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-cancel'", state));
    addDefaultEventAction ("cancel", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-exit'", state));
    addDefaultEventAction ("exit", root, state);

    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-error'", state));
    addDefaultEventAction ("error", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-error-badfetch'", state));
    addDefaultEventAction ("badFetch", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-main-menu'", state));
    addDefaultEventAction ("mainMenu", root, state);

    focus.appendChild (root);
  }

  private Element eventHandlingFinisher (State state)
  {
    Element fEHC = makeCatch (state.finishEventHandlingEvent, state);

    // Help, hint, nomatch, cancel and exit are excluded from the reprompt. Every other dispatched
    // event reprompts before the state is reset.
    Element ifNotVXMLEvent = makeIf ("(" + state.dispatchVar + " != 'xforms-help') && (" + state.dispatchVar + " != 'xforms-hint') && (" + state.dispatchVar + " != 'vxml-nomatch') && (" + state.dispatchVar + " != 'vxml-cancel') && (" + state.dispatchVar + " != 'vxml-exit')", state);
    ifNotVXMLEvent.appendChild (state.document.createElement ("reprompt"));
    fEHC.appendChild (ifNotVXMLEvent);

    // Action, dispatch, initial flag and handling flag are all reset before the focus change is
    // emitted, so the focus change sees no pending event.
    fEHC.appendChild (makeAssign (state.actionVar, "null", state));
    fEHC.appendChild (makeAssign (state.dispatchVar, "''", state));
    fEHC.appendChild (makeAssign (state.initialVar, "true", state));
    fEHC.appendChild (makeAssign (state.handlingEventsVar, "false", state));
    fEHC.appendChild (makeFocusChange (state));

    return fEHC;
  }

  private Element clientActionHandler (State state) throws Exception
  {
    // handlers for Client Actions (actions interpreted at the client)
    Element cAC = makeCatch (state.clientActionEvent, state);
    // A null action means there is nothing to dispatch, so only the focus change runs.
    Element ifNoAction = makeIf (state.actionVar + " == null", state);
    ifNoAction.appendChild (makeFocusChange (state));
    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'activateMessage'", state));

    addSayMessage ((NodeList) ((XMLNode) state.head).selectNodes ("*[local-name(.)='messages' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[local-name(.)='message']"),
                   "message",
                   ifNoAction,
                   state);

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'alert'", state));

    addSayMessage ((NodeList) ((XMLNode) state.body).selectNodes (".//*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"),
                   "alert",
                   ifNoAction,
                   state);

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'eventDefault'", state));

    addDefaultAction (ifNoAction, state);

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'performDisconnect'", state));
    ifNoAction.appendChild (makeDisconnect (state));

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'processorSubmit'", state));

    // submit the event data together with the current focus and selector
    ifNoAction.appendChild (makeAssign ("XF_sct", state.actionVar + "[1]", state));
    // Array positions 1 to 4 of a processorSubmit action map to XF_sct, XF_sce, XF_sci and XF_scc.
    // These names must match the namelist passed to makeSubmit.
    ifNoAction.appendChild (makeAssign ("XF_sce", state.actionVar + "[2]", state));
    ifNoAction.appendChild (makeAssign ("XF_sci", state.actionVar + "[3]", state));
    ifNoAction.appendChild (makeAssign ("XF_scc", state.actionVar + "[4]", state));

    ifNoAction.appendChild (makeAssign ("PATfocus", state.focusVar, state));
    // The selector is submitted without the screech+"Choices_" prefix, which the dialog variable
    // setup adds back on re-entry. A selector "<screech>Choices_city" is posted as "city" and
    // restored as "<screech>Choices_city".
    ifNoAction.appendChild (makeAssign ("PATselector", state.selectorVar + ".replace(/^" + state.screech + "Choices_/,'')", state));

    ifNoAction.appendChild (makeSubmit (state.submitURL,
                                        "XF_sct XF_sce XF_sci XF_scc PATfocus PATselector",
                                        "post",
                                        state));

    // Any unrecognised action kind plays a fatal message and exits the session.
    ifNoAction.appendChild (makeElse (state));
    ifNoAction.appendChild (makePrompt ("Fatal event handling error.", state));
    ifNoAction.appendChild (makeExit (state));

    cAC.appendChild (ifNoAction);

    return cAC;
  }

  // States of the aural property parser
  private final short PROP_START = 0;
  private final short PROP_NAME  = 1;
  private final short PROP_VALUE = 2;
  private void addVXMLProperties (Element element, Element focus, State state)
  {
    if (element.hasAttributeNS ("urn:oracle:iasw-internal:style.1.0", "_orcl-aural-props"))
    {
      String localProperties = element.getAttributeNS ("urn:oracle:iasw-internal:style.1.0", "_orcl-aural-props");

      // Parses a list of name(value) entries; values may hold nested parentheses.
      short control = PROP_START;
      int depth = 0;
      int nameStart = -1, nameEnd = -1;
      int valueStart = -1;

      for (int i = 0; i < localProperties.length (); ++i)
      {
        char c = localProperties.charAt (i);

        switch (control)
        {
          case PROP_START:
            if (c != ',' && !Character.isWhitespace (c))
            {
              nameStart = i;
              control = PROP_NAME;
            }
            break;
          case PROP_NAME:
            if (c == '(')
            {
              nameEnd = i;
              valueStart = i + 1;
              control = PROP_VALUE;
              depth = 1;
            }
            break;
          case PROP_VALUE:
            if (c == '(')
              ++depth;
            else if (c == ')')
            {
              --depth;
              // Depth returns to zero only at the ')' matching the '(' that ended the name. Inner
              // parentheses stay inside the value.
              if (depth == 0)
              {
                // Generate property element.
                focus.appendChild (makeProperty (localProperties.substring (nameStart, nameEnd),
                                                 localProperties.substring (valueStart, i),
                                                 state));
                control = PROP_START;
              }
            }
            break;
        }
      }
    }
  }

  private Element htmlTemplate (Element htmlElement, State state) throws Exception
  {
    NodeMaker d = state.factory;

    state.submitURL = htmlElement.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "iaswhref");

    Element vxml = state.document.createElement ("vxml");
    state.vxml = vxml;
    vxml.setAttribute ("version", VoiceXMLVersion ());
    // The VoiceXML namespace is declared for every version except 1.0.
    if (!VoiceXMLVersion ().equals ("1.0"))
      vxml.setAttribute ("xmlns", "http://www.w3.org/2001/vxml");
    vxml.appendChild (state.document.createComment (" Base Transformer version: 2.33 "));

    // Only the first head child is used. state.head stays unset when there is none.
    NodeList heads = ((XMLNode) htmlElement).selectNodes ("*[local-name(.)='head']");
    if (heads != null && heads.getLength () > 0)
      state.head = (Element) heads.item (0);

    // Pages count as re-entered unless the newdoc attribute is exactly "true" or the PAT
    // parameters are incomplete.
    boolean re_entering = true;
    String oldFocus = null, oldSelector = null;

    if (htmlElement.hasAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "newdoc")
        && htmlElement.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "newdoc").equals ("true"))
      re_entering = false;

    // Determine if server played messages exist
    boolean existServerPlayedMessages = false;
    // Only message elements carrying a mid attribute count as server-played.
    if ( state.head != null )
    {
      // Are there any server played messages coming down?
      NodeList serverPlayedMessages = ((XMLNode)state.head).selectNodes ("*[local-name(.)='messages' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[local-name(.)='message' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and @mid]");
      if ( serverPlayedMessages != null && serverPlayedMessages.getLength () > 0 )
      {
        existServerPlayedMessages = true;
      }
    }

    if (re_entering)
    {
      NodeList PATnamesAndValues = (NodeList) ((XMLNode) state.head).selectNodes ("*[local-name(.)='patparams' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[local-name(.)='patparam' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and (local-name(.)='name' or local-name(.)='value')]/text()");

      if (PATnamesAndValues != null)
      {
        String name = null, value = null;
        for (int i=0; i<PATnamesAndValues.getLength (); ++i)
        {
          // Values arrive as a flat list of text nodes in document order, so even positions are
          // names and odd positions are values. Pairing holds only while every patparam yields
          // exactly one name text followed by one value text.
          if (i%2==0)
            name = PATnamesAndValues.item (i).getNodeValue ();
          else
          {
            value = PATnamesAndValues.item (i).getNodeValue ();
            if (name.equals ("PATfocus"))
              oldFocus = value;
            else if (name.equals ("PATselector"))
              oldSelector = value;
          }
        }
      }

      // Re-entry needs both PATfocus and PATselector. If either is absent, the page is built as a
      // new document.
      if (oldFocus == null || oldSelector == null)
        re_entering = false;
    }

    // globalPass fills this array. Index 0 means the old focus was found and index 1 the old
    // selector. Both only count when re-entering.
    final boolean foundOldFocus[] = {false, false};
    globalPass (oldFocus, oldSelector, foundOldFocus, htmlElement, vxml, state);

    final boolean needInitialFocusSet   = re_entering && foundOldFocus[0];
    final boolean needInitialSelectorSet = re_entering && foundOldFocus[1];

    // Get the URL where submission takes place
    state.submitURL = htmlElement.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "iaswhref");

    addVXMLProperties (htmlElement, vxml, state);
    // This must run after addVXMLProperties. The default universals=all is added only when the
    // aural properties did not already set universals.
    NodeList universals = ((XMLNode) vxml).selectNodes ("property[@name='universals']");
    if (universals == null || universals.getLength () == 0)
      vxml.appendChild (makeProperty ("universals", "all", state));

    // ------------------------------------------------
    // set up session variables: (beware of name coll'n)
    // ------------------------------------------------

    state.selectorVar = state.screech + "Selector";
    state.submitVar = state.screech + "Submit";
    state.handlingEventsVar = state.screech + "HandlingEvents";
    state.VXMLToSchemaConversionFnc = state.screech + "VXMLToSchemaConvert";
    state.SchemaToVXMLConversionFnc = state.screech + "SchemaToVXMLConvert";
    state.focusDialogFnc = state.screech + "FocusDialog";
    state.dispatchVar = state.screech + "Dispatch";
    state.initialVar = state.screech + "Initial";
    state.targetVar = state.screech + "Target";
    state.focusVar = state.screech + "Focus";
    state.focusSetVar = state.screech + "FocusSet";
    state.actionVar = state.screech + "Action";
    state.clientActionEvent = state.screech + "ClientAction";
    state.finishEventHandlingEvent = state.screech + "FinishEventHandling";

    state.eventHandlerForm = state.screech + "EventHandlerForm";

    // Core event handler
    createEventHandlerBlock (state);

    // Process resources
    if (state.head != null)
    {
      // Get references to all grammar elements
      state.grammars = ((XMLNode) state.head).selectNodes ("*[local-name(.)='grammar' and namespace-uri(.)='http://www.w3.org/2001/06/grammar']");

      headTemplate (state.head, vxml, state);
    }

    // Set up transformer library
    vxml.appendChild (
      d.element ("script").child (
        d.text ("function setUIValid(x,y) {}\n" +
                "function setUIRelevant(x,y) {}\n" +
                "function setUIRequired(x,y) {}\n" +
                "function setUIReadonly(x,y) {}\n" +
                "function setUIValue(x,y) {}\n" +
                "function " + state.VXMLToSchemaConversionFnc + "(val,type)\n" +
                "{\n" +
                "if (type == 'date') return val.replace(/^(....)(..)(..).*$/,'$1-$2-$3');\n" +
                "else if (type == 'time')\n" +
                "{\n" +
                "if (val.search(/^....p/) != -1)\n" +
                "{\n" +
                "hr = parseInt(val.substring(0,2)) + 12;\n" +
                "return (hr.toString() + val.replace(/^..(..).*$/,':$1:00'));\n" +
                "}\n" +
                "else\n" +
                "return val.replace(/^(..)(..).*$/,'$1:$2:00');\n" +
                "}\n" +
                "else return val;\n" +
                "}\n" +

                "function " + state.SchemaToVXMLConversionFnc + "(val,type)\n" +
                "{\n" +
                "if (type == 'boolean')\n" +
                "{\n" +
                "if (val == '0') return 'false';\n" +
                "else if (val == '1') return 'true';\n" +
                "else return val;\n" +
                "}\n" +
                "else if (type == 'date')\n" +
                "{\n" +
                "return val.replace(/^(....)-(..)-(..).*$/,'$1$2$3');\n" +
                "}\n" +
                "else if (type == 'time')\n" +
                "{\n" +
                "hr = parseInt(val.substring(0,2));\n" +
                "if (hr > 12)\n" +
                "{\n" +
                "hr = hr - 12;\n" +
                "return (hr.toString() + val.replace(/^..:(..).*$/,'$1p'));\n" +
                "}\n" +
                "else\n" +
                "{\n" +
                "return val.replace(/^(..):(..).*$/,'$1$2a');\n" +
                "}\n" +
                "}\n" +
                "else return val;\n" +
                "}\n")).node);

    // Create dialog state variables.
    vxml.appendChild (makeVar (state.selectorVar, (needInitialSelectorSet) ? ("'" + state.screech + "Choices_" + scriptStringContent (oldSelector) + "'") : "''", state));
    vxml.appendChild (makeVar (state.submitVar, "false", state));
    vxml.appendChild (makeVar (state.dispatchVar, "''", state));
    vxml.appendChild (makeVar (state.initialVar, "false", state));
    vxml.appendChild (makeVar (state.targetVar, "''", state));

    vxml.appendChild (makeVar ("PATfocus", state));
    vxml.appendChild (makeVar ("PATselector", state));

    vxml.appendChild (makeVar ("XF_scc", state));
    vxml.appendChild (makeVar ("XF_sce", state));
    vxml.appendChild (makeVar ("XF_sci", state));
    vxml.appendChild (makeVar ("XF_sct", state));

    Element ehf = state.document.createElement ("form");
    ehf.setAttribute ("id", state.eventHandlerForm);
    // A deep copy is used, so the form owns its subtree and state.eventHandlerBlock itself stays
    // unattached.
    ehf.appendChild (state.eventHandlerBlock.cloneNode (true));

    // Event handling starts active whenever the event handler form is placed first.
    vxml.appendChild (makeVar (state.handlingEventsVar, (re_entering || existServerPlayedMessages) ? "true" : "false", state));
    vxml.appendChild (makeVar (state.focusSetVar, (needInitialFocusSet) ? "true" : "false", state));

    vxml.appendChild (makeVar (state.focusVar, (needInitialFocusSet) ? ("'" + scriptStringContent (oldFocus) + "'") : "''", state));
    vxml.appendChild (makeVar (state.actionVar, state));
    // the event handler form comes first when re-entering or when server messages are pending
    if (re_entering || existServerPlayedMessages )
    {
      vxml.appendChild (ehf);
    }
    NodeList bodies = ((XMLNode) htmlElement).selectNodes ("*[local-name(.)='body']");
    if (bodies != null && bodies.getLength () > 0)
      state.body = (Element) bodies.item (0);
    if (state.body != null && state.body.hasAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "uid"))
      state.bodyUID = state.body.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "uid");

    // Set up default main-menu event link handler.
    Element mainMenuLink = state.document.createElement ("link");
    vxml.appendChild (mainMenuLink);
    mainMenuLink.setAttribute ("event", "main-menu");
    mainMenuLink.appendChild (makeVoiceGrammar (XSLJava.getLocalizedMessage ("stylesheet.mainmenu"), mainMenuLink, state));

    // Set up catches for page-oblivious event dispatching, starting with the
    // main-menu event catch.
    if (state.bodyUID != null)
    {
      // Dispatch catches exist only for a body with a uid. The main-menu catch is then limited to
      // the time while events are being handled; without a uid it is unconditional.
      addDispatchCatchs (state.bodyUID, "#" + state.eventHandlerForm, vxml, state);
      Element Catch = makeCatch ("main-menu", state);
      vxml.appendChild (Catch);
      Catch.setAttribute ("cond", state.handlingEventsVar);
    }
    else
    {
      Element Catch = makeCatch ("main-menu", state);
      vxml.appendChild (Catch);
    }

    /* Set up chain of dialogs */
    Element startFocus = vxml;
    // Body dialogs hang off the event handler form in two cases: a new document with server-played
    // messages, or a re-entry whose old focus was not found. staleScope records this. Otherwise
    // the chain starts at the vxml root.
    if( (!re_entering && existServerPlayedMessages) ||
        (re_entering && !needInitialFocusSet ) )
    {
      startFocus = ehf;
      state.staleScope = true;
    }

    Element endFocus = null;
    if (state.body != null)
      endFocus = bodyTemplate (state.body, startFocus, new Environment (), state);
    else
      endFocus = startFocus;

    // deadEndDialog may return null, and in that case no dead-end field is added.
    endFocus = deadEndDialog (endFocus, state);
    if( endFocus != null )
    {
      // Add an empty dead-end field
      Element deadEndField = state.document.createElement( "field" );
      String deadEndName = makeScreech("DeadEndField", state);
      deadEndField.setAttribute( "name", deadEndName );
      endFocus.appendChild(deadEndField);
    }

    // A new document gets the event handler form after the body dialogs. When it was already
    // appended at line 500, DOM appendChild moves it to the end rather than duplicating it.
    if (!re_entering)
      vxml.appendChild (ehf);
    vxml.appendChild (focusChangeScript (state));
    vxml.appendChild (eventHandlingFinisher (state));
    vxml.appendChild (clientActionHandler (state));
    return vxml;
  }

  // Escapes a value for use inside a quoted ECMAScript string literal.
  private static String scriptStringContent (String s)
  {
    StringBuffer sb = new StringBuffer (s.length ());
    for (int i = 0; i < s.length (); ++i)
    {
      char c = s.charAt (i);
      if (c == '\\' || c == '\'' || c == '"')
        sb.append ('\\').append (c);
      else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f)
      {
        String hex = Integer.toHexString (c);
        sb.append ("\\u");
        for (int k = hex.length (); k < 4; ++k)
          sb.append ('0');
        sb.append (hex);
      }
      else
        sb.append (c);
    }
    return sb.toString ();
  }

  public void transform (Element element, Writer out) throws PanamaException
  {
    try
    {
      State state = new State ();

      // Element names and the call protocol follow the VoiceXML version: 1.0 uses the short forms.
      state.emphasisElement = (VoiceXMLVersion ().equals ("1.0"))?"emp" :"emphasis";
      state.prosodyElement  = (VoiceXMLVersion ().equals ("1.0"))?"pros":"prosody";
      state.sayasElement    = (VoiceXMLVersion ().equals ("1.0"))?"sayas":"say-as";
      state.sayasElement    = (VoiceXMLVersion ().equals ("1.0"))?"class":"type";
      state.callProtocol    = (VoiceXMLVersion ().equals ("1.0"))?"phone://":"tel:+";

      // All new nodes are created in the input element's document, so they can be attached to it
      // without importing.
      state.document = element.getOwnerDocument ();
      state.factory = new NodeMaker (state.document);
      state.uint = 0;
      state.staleScope = false;

      Node vxml = htmlTemplate (element, state);
      ((XMLNode) vxml).print (new PrintWriter (out));
    }
    catch (Exception ex)
    {
      // Every failure, including DOM and XPath errors, reaches the caller as a PanamaException.
      throw new PanamaException (ex);
    }
  }
}
