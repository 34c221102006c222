package oracle.panama.core.xform;
import java.util.Iterator;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer
{
    /**
     * Names of object parameters that are copied onto a generated audio element as attributes.
     */
    private final String[] cachingParamName =
        { "caching", "fetchhint", "fetchtimeout", "maxage", "maxstale" };

    static class Environment
    {
        public String  mode           = null;
        public String  value          = null;
        public String  target_uid     = null;
        public String  header         = null;
        public boolean serverPlayed   = false;
        
        /**
         * Setters change this object and return it, so callers copy before changing a shared
         * environment.
         */
        public Environment copy()
        {
            Environment new_e = new Environment();
            new_e.mode = mode;
            new_e.value = value;
            new_e.target_uid = target_uid;
            new_e.header = header;
            new_e.serverPlayed = serverPlayed;
            return new_e;
        }
        
        public Environment setMode(String m)
        {
            mode = m;
            return this;
        }

        public Environment setValue(String v)
        {
            value = v;
            return this;
        }
        
        public Environment setTargetUID(String r)
        {
            target_uid = r;
            return this;
        }
        
        public Environment setHeader(String h)
        {
            header = h;
            return this;
        }
        
        public Environment setServerPlayed(boolean b)
        {
            serverPlayed = b;
            return this;
        }
    }

    /**
     * Small tree builder. element and text need a maker built from a Document, because the makers
     * they return hold only a node and a null doc. set requires the node to be an Element. set and
     * child return this, so a tree can be built in one chained expression and read out through
     * node.
     */
    static class NodeMaker
    {
        public Document doc = null;
        public Node     node = null;
        
        private NodeMaker() {}
        
        public NodeMaker(Document d) {doc = d;}
        public NodeMaker(Node n) {node = n;}
        
        public NodeMaker element(String name)
        {
            NodeMaker nm = new NodeMaker();
            nm.node = doc.createElement(name);
            return nm;
        }

        public NodeMaker text(String text)
        {
            NodeMaker nm = new NodeMaker();
            nm.node = doc.createTextNode(text);
            return nm;
        }
        
        public NodeMaker set(String attr, String value)
        {
            ((Element) node).setAttribute(attr, value);
            return this;
        }

        public NodeMaker child(NodeMaker nm)
        {
            this.node.appendChild(nm.node);
            return this;
        }
        
        public NodeMaker clone(boolean deep)
        {
            NodeMaker nm = new NodeMaker();
            nm.node = node.cloneNode(deep);
            return nm;
        }
    }

    /**
     * Passes only text and inline-level children of the anchor to newDialogTemplate.
     */
    private Element aTemplate(Element element, Element focus,
        Environment env, State state) throws Exception
    {
        return newDialogTemplate(
            "text()|*[(local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')]",
            true, element, focus, env, state);
    }

    /**
     * Grammar objects produce no output and leave focus unchanged. A supported audio object with
     * an absdata attribute becomes an audio element inside a prompt, and its children render
     * inside that audio element in inline mode. Any other object only gets its style wrapper.
     */
    private Element objectTemplate(Element element, Element focus,
        Environment env, State state) throws Exception
    {

        //
        // grammar elements are ignored
        //

        if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type")
        &&  element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("grammar"))
            return focus;

        Element innerFocus;
        // newEnv stays the caller's env unless the audio branch needs inline mode. In that case a
        // copy is changed, so the caller's environment is untouched.
        Environment newEnv = env;

        // The pause is added before the prompt or style wrapper is created, so it precedes the
        // object's content.
        focus = addPause("pause-before", element, focus, env, state);

        //
        // audio objects are converted to prompt/audio combinations
        //
        
        if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type")
        &&  element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("audio")
        &&  element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "supported")
        &&  element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "supported").equals("true")
        &&  element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata"))
        {
            String data = null;          
            data = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata");
            //
            // create the enclosing prompt if necessary
            //
            focus = conditionalNewPrompt(element, focus, env, state);
            //
            // if there's a styleclass, generate the styles
            //
            innerFocus = conditionalNewStyle(element, focus, state);
            //
            // add the audio
            //
            Element audio = state.document.createElement("audio");
            innerFocus.appendChild(audio);
            audio.setAttribute("src", data);
            // Copies the parameters named in cachingParamName from the object onto the audio
            // element.
            addCachingParamAttributes(getParamAttributes(cachingParamName, element), audio);
            // Children of the object are rendered inside the audio element, not after it.
            innerFocus = audio;
            //
            // change the output environment to 'inline'
            //
            if (env.mode == null || !env.mode.equals("inline"))
                newEnv = env.copy().setMode("inline");
        }
        else
        {
            //
            // if there's a styleclass, generate the styles
            //
            innerFocus = conditionalNewStyle(element, focus, state);
        }

        Element endFocus = applyTemplates(
            "text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
            true, element, innerFocus, newEnv, state);

        // The caller gets the new focus only if the child templates moved it. Otherwise the
        // original focus comes back, never the style or audio element.
        if (endFocus != innerFocus)
            focus = endFocus;

        return focus;
    }


    /**
     * Passes form controls, anchors and inline markup, but no block-level elements, to
     * newDialogTemplate.
     */
    private Element inlineElementTemplate(Element element, Element focus,
        Environment env, State state) throws Exception
    {
		return newDialogTemplate(
        		"text()|*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
        		true, element, focus, env, state);
    }

    //
    // helper methods for adding remaining global things to the template
    //
    
    private Element makeDisconnect(State state)
    {
        return state.document.createElement("disconnect");
    }

    private Element makeExit(State state)
    {
        return state.document.createElement("exit");
    }
    
    private Element makeValue(String name, State state)
    {
        Element value = state.document.createElement("value");
        value.setAttribute("expr", name);
        return value;
    }

    //
    // generate a fresh state variable name
    //
    
    private void avoid(String s, State state)
    {
        // we pick 'xxxxx', then append x's if necessary
        while (s.indexOf(state.screech.toString()) != -1)
            state.screech.append("x");
    }
    
    /**
     * Walks the source tree once, growing state.screech and setting flags. foundOldFocus[0] is set
     * when an element's internal uid equals oldFocus, and foundOldFocus[1] when it equals
     * oldSelector. The array needs at least two slots. Flags are only ever set, never cleared, so
     * the caller must reset them. Comments and processing instructions are not examined.
     */
    private void globalRecurse(String oldFocus, String oldSelector,
        boolean foundOldFocus[], Node n, State state) throws Exception
    {
        switch (n.getNodeType())
        {
            case Node.ELEMENT_NODE :
                Element e = (Element) n;
                if (oldFocus != null
                && e.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                && e.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                    .equals(oldFocus))
                    foundOldFocus[0] = true;
                if (oldSelector != null
                && e.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                && e.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                    .equals(oldSelector))
                    foundOldFocus[1] = true;
                // Attribute nodes go through the recursion so that their values reach avoid via
                // the ATTRIBUTE_NODE case.
                NamedNodeMap attrs = n.getAttributes();
                for (int i = 0; i < attrs.getLength(); i ++)
                    globalRecurse(oldFocus, oldSelector, foundOldFocus,
                        attrs.item(i), state);
                NodeList children = n.getChildNodes();
                for (int i = 0; i < children.getLength(); i ++)
                    globalRecurse(oldFocus, oldSelector, foundOldFocus,
                        children.item(i), state);
                break;
            case Node.ATTRIBUTE_NODE :
                avoid(n.getNodeValue(), state);
                break;
            case Node.TEXT_NODE :
                avoid(n.getNodeValue(), state);
                break;
            case Node.CDATA_SECTION_NODE :
                avoid(n.getNodeValue(), state);
                break;
        }
    }

    private void globalPass(String oldFocus, String oldSelector,
        boolean foundOldFocus[],
        Node html, Element vxml, State state) throws Exception
    {
        // Every generated variable and event name starts with this buffer. It begins as five x's,
        // and avoid lengthens it until it occurs in no attribute, text or CDATA value of the
        // source. If some text holds seven x's in a row, the prefix ends up as eight.
        state.screech = new StringBuffer ("xxxxx");
        globalRecurse(oldFocus, oldSelector, foundOldFocus, html, state);
    }

    //
    // Builds the block that, while events are being handled, dispatches
    // the pending event, submit, instance update or queued action.
    //

    private void createEventHandlerBlock(State state)
    {
        NodeMaker d = state.factory;
        // The prefix keeps the block's name apart from any value in the source document.
        String ehbname = state.screech + "EventHandlerBlockName";
        // The block runs only while handlingEventsVar is true. Clearing its own form item variable
        // first lets the interpreter select it again on a later pass. On the first pass
        // (initialVar) it dispatches in priority order: a pending event, then a submit, then an
        // instance update. Any handler returning true throws finishEventHandlingEvent. On later
        // passes continueActionProcessing decides instead. If nothing was thrown, the next action
        // is popped into actionVar and clientActionEvent is thrown.
        state.eventHandlerBlock = (Element) d.element("block")
        .set("name", ehbname)
        .set("cond", state.handlingEventsVar)
        .child(d.element("clear")
            .set("namelist", ehbname))
        .child(d.element("if")
            .set("cond", state.initialVar)
            .child(d.element("assign")
                .set("name", state.initialVar)
                .set("expr", "false"))
            .child(d.element("if")
                .set("cond", state.dispatchVar + " != ''")
                .child(d.element("if")
                    .set("cond", "handleEvent(" + state.targetVar + "," +
                        state.dispatchVar + ")")
                    .child(d.element("throw")
                        .set("event", state.finishEventHandlingEvent)))
                .child(d.element("elseif")
                    .set("cond", state.submitVar))
                .child(d.element("if")
                    .set("cond", "processSubmitPressed(" + state.targetVar + ")")
                    .child(d.element("throw")
                        .set("event", state.finishEventHandlingEvent)))
                .child(d.element("else"))
                .child(d.element("if")
                    .set("cond", "processInstanceUpdate()")
                    .child(d.element("throw")
                        .set("event", state.finishEventHandlingEvent))))
            .child(d.element("else"))
            .child(d.element("if")
                .set("cond", "continueActionProcessing()")
                .child(d.element("throw")
                    .set("event", state.finishEventHandlingEvent))))
        .child(d.element("assign")
            .set("name", state.actionVar)
            .set("expr", "actionStackPop()"))
        .child(d.element("throw")
            .set("event", state.clientActionEvent))
        .node;
    }

    //
    // Auxiliary methods for delayed refocusing
    //
    private Element makeFocusChange(State state)
    {
        // When focusSetVar is true, jumps to the dialog that the generated lookup function returns
        // for focusVar, as a '#'-prefixed local target.
        Element ifFocusSet = makeIf(state.focusSetVar, state);
        ifFocusSet.appendChild(
            makeGotoExpr("'#' + " + state.focusDialogFnc + "(" +
            state.focusVar + ")", state));
        return ifFocusSet;
    }

    private Element focusChangeScript(State state)
    {
        // Generates a script function mapping an id to its dialog name. For example, focusDialogs
        // {f1 -> d3} gives "if (id == 'f1') return 'd3';". Tests follow the map's iteration order,
        // and an unknown id yields null.
        Element script = state.document.createElement("script");
        StringBuffer code = new StringBuffer();
        code.append("function ");
        code.append(state.focusDialogFnc);
        code.append("(id) { ");
        Iterator XHTMLids = state.focusDialogs.keySet().iterator();
        while (XHTMLids.hasNext())
        {
            String XHTMLid = (String) XHTMLids.next();
            code.append("if (id == '");
            code.append(XHTMLid);
            code.append("') return '");
            code.append((String) state.focusDialogs.get(XHTMLid));
            code.append("'; ");
        }
        code.append("return null; }");
        script.appendChild(state.document.createTextNode(code.toString()));
        return script;
    }

    /**
     * exit, error and badFetch speak a message and then end the session with exit. mainMenu and
     * unrecognised events add nothing.
     */
    private void addDefaultEventAction(String event, Element focus,
        State state)
    {
        if (event.equals("help"))
            focus.appendChild(makePrompt(
            "%local stylesheet.nohelp%", state));
        else if (event.equals("hint"))
            focus.appendChild(makePrompt(
            "%local stylesheet.noinput%", state));
        else if (event.equals("nomatch"))
            focus.appendChild(makePrompt(
            "%local stylesheet.nomatch%", state));
        else if (event.equals("exit"))
        {
            focus.appendChild(makePrompt(
            "%local stylesheet.goodbye%.", state));
            focus.appendChild(makeExit(state));
        }
        else if (event.equals("error"))
        {
            focus.appendChild(makePrompt(
            "%local stylesheet.error%.", state));
            focus.appendChild(makeExit(state));
        }
        else if (event.equals("badFetch"))
        {
            focus.appendChild(makePrompt(
            "%local stylesheet.badfetch%.", state));
            focus.appendChild(makeExit(state));
        }
        else if (event.equals("mainMenu"))
        {
        }
    }
    
    /**
     * Builds a prompt that reads out the options. With options A, B and C it reads A, pause, B,
     * pause, "or" C, pause. With a single option it reads only A and a pause. env.mode must be
     * non-null on entry.
     */
    private void addAutoPrompt(Element element, String event, Element focus,
        Environment env, State state) throws Exception
    {
        String name = element.getLocalName();
        String ns   = element.getNamespaceURI();

        if (!env.mode.equals("inline"))
            env = env.copy().setMode("inline");
        
        Element prompt = state.document.createElement("prompt");
        // Only help, hint and nomatch get an introductory phrase; other events get just the option
        // list.
        if (event.equals("help"))
            prompt.appendChild(state.document.createTextNode(
            "%local stylesheet.help% %local stylesheet.choose% "));
        else if (event.equals("hint") || event.equals("nomatch"))
        {
            if (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml"))
                prompt.appendChild(state.document.createTextNode(
                    "%local stylesheet.options% "));
            else
                prompt.appendChild(state.document.createTextNode(
                    "%local stylesheet.selectone% "));
        }
        NodeList options = null;
        if (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml"))
            options = ((XMLNode) element).selectNodes(
                "*[local-name(.)='li' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
        else
            options = ((XMLNode) element).selectNodes(
                "*[local-name(.)='item' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr'] | *[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr'] | *[local-name(.)='itemset' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='item' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");

        if (options != null)
        {
            for (int i = 0; i < options.getLength(); i ++)
            {
                if (i != 0)
                {
                    if (i == options.getLength()-1)
                    {
                        prompt.appendChild(makeBreak("small", state));
                        prompt.appendChild(state.document.createTextNode(
                            "%local stylesheet.or% "));
                    }
                    else
                        prompt.appendChild(makeBreak("small", state));
                }
                Element option = (Element) options.item(i);
                // xhtml nl options are li elements and go through niTemplate; xforms options are
                // labels and go through the label template.
                if (option.getLocalName().equals("li"))
                    niTemplate((Element) options.item(i), prompt, env, state);
                else
                    label_message_help_hint_alertTemplate((Element) options.item(i),
                    prompt, env, state);
            }
            prompt.appendChild(makeBreak("small", state));
        }
        focus.appendChild(prompt);
    }

    /**
     * Emits one branch per element that carries an identifier, keyed on actionVar[1]. The first
     * such element opens an if and focus moves into it. Later elements therefore add an elseif,
     * with their content, inside that same if. Elements without an identifier are skipped, and if
     * none has one nothing is added. A null event or list also adds nothing.
     */
    private void addSayMessage(NodeList elements, String event,
        Element focus, State state) throws Exception
    {
        boolean first = true;
        if (event == null || elements == null)
            return;
        
        Environment clientPlayedEnv = new Environment();
        clientPlayedEnv.setMode("inline");
        Environment serverPlayedEnv = clientPlayedEnv.copy().setServerPlayed(true);

        for (int i = 0; i < elements.getLength(); i ++)
        {
            Element element = (Element) elements.item(i);
            String  name    = element.getLocalName();
            String  ns      = element.getNamespaceURI();
            String  uid     = null;
            Environment env = clientPlayedEnv;
            
            // Identifier priority is the body's stored UID, then the internal uid attribute, then
            // mid. Only a mid match switches to the server-played environment.
            if (element == state.body && state.bodyUID != null)
                uid = state.bodyUID;
            else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"))
                uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
            else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "mid"))
            {
                uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "mid");
                env = serverPlayedEnv;
            }
            
            if (uid != null)
            {
                if (first)
                {
                    Element ifUid = makeIf(state.actionVar + "[1] == '" + uid + "'", state);
                    focus.appendChild(ifUid);
                    focus = ifUid;
                    first = false;
                }
                else
                    focus.appendChild(makeElseIf(
                        state.actionVar + "[1] == '" + uid + "'", state));
                if (event.equals("message"))
                    label_message_help_hint_alertTemplate(element, focus, env, state);
                else if (event.equals("alert"))
                {
                    applyTemplates(
                        "*[local-name(.)='alert' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                        false, element, focus, env, state);
                }
                else if (event.equals("help") || event.equals("hint") || event.equals("nomatch"))
                {
                    NodeList subElements = null;
                    String pattern = null;
                    // subElements is filled only for help and hint. So nomatch never takes the
                    // first branch below and falls to the auto prompt or the default action.
                    if (event.equals("help") || event.equals("hint"))
                    {
                        pattern = "*[local-name(.)='" + event +
                        "' and namespace-uri(.)='" +
                         "http://www.w3.org/2002/xforms/cr" + "']";
                        subElements = ((XMLNode) element).selectNodes(pattern);
                    }
                    // A form control with its own help or hint children speaks those. Selection
                    // lists and xhtml nl get a generated option list, and everything else gets the
                    // stock prompt for the event.
                    if ((name.equals("input") || name.equals("textarea") ||
                        name.equals("secret") || name.equals("upload") ||
                        name.equals("select1") || name.equals("select") ||
                        name.equals("uiobject"))
                    && ns.equals("http://www.w3.org/2002/xforms/cr") &&
                        (event.equals("help") || event.equals("hint")) &&
                        subElements != null && subElements.getLength() > 0)
                    {
                        applyTemplates(pattern, false, element, focus, env, state);
                    }
                    else if ((name.equals("select") || name.equals("select1") || name.equals("choices")) &&
                        ns.equals("http://www.w3.org/2002/xforms/cr")
                    ||  (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml")))
                        addAutoPrompt(element, event, focus, env, state);
                    else
                    {
                        addDefaultEventAction(event, focus, state);
                    }
                }
            }
        }
    }
}
