package oracle.panama.core.xform;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each template takes a source node, the output element to write into, the environment and the
 * shared state. It returns the output element that the following siblings should be appended to.
 */
public class XHTMLToVoiceXML implements RtTransformer {

    /**
     * Per-call rendering settings. Templates that need a different mode pass env.copy() with the
     * change, so the caller's environment keeps its own values after the nested call returns.
     */
    static class Environment {
        public String  mode          = null;
        public String  value         = null;
        public String  target_uid    = null;
        public String  header        = null;
        public boolean serverPlayed  = false;

        /**
         * Field-by-field copy. Every setter mutates and returns this, so chains such as
         * env.copy().setMode("inline") affect only the copy.
         */
        public Environment copy() {
            Environment new_e          = new Environment();
            new_e.mode                 = mode;
            new_e.value                = value;
            new_e.target_uid           = target_uid;
            new_e.header               = header;
            new_e.serverPlayed         = serverPlayed;
            return new_e;
        }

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

    /**
     * Wraps the current context in emphasis, then prosody, then say-as, each nested in the
     * previous one, and returns the innermost. Returns v_parent unchanged when it is neither a
     * prompt nor under a prompt or choice. Callers must append styled content to the returned
     * element, not to v_parent.
     */
    private Element conditionalNewStyle(Node e, Element v_parent, State state) {

        // Handle the case that this is a block level style setting
        boolean block;
        // A prompt parent means block-level style lookup. Any other parent gets inline lookup.
        // v_parent must be an XMLElement or the cast throws.
        if (((XMLElement) v_parent).getExpandedName().equals("prompt")) {
            block = true;
        } else {
            if (!underPromptOrChoice(v_parent))
                return v_parent;
            block = false;
        }

        // Select stress ("em")
        String stress = getStyle("stress", e, block);
        // An empty string from getStyle means the style is unset. A null would throw here.
        if (!stress.equals("")) {
            Element elem = state.document.createElement(state.emphasisElement);
            elem.setAttribute("level", stress);
            v_parent.appendChild(elem);
            v_parent = elem;
        }

        // Select volume, pitch, pitch_range, speech_rate ("prosody")
        String volume        = getStyle("volume", e, block);
        String pitch         = getStyle("pitch", e, block);
        String pitch_range   = getStyle("pitch-range", e, block);
        String speech_rate   = getStyle("speech-rate", e, block);
        String pitch_contour = getStyle("_orcl-pitch-contour", e, block);
        String duration      = getStyle("_orcl-duration", e, block);
        // All six prosody properties share a single element, and only the non-empty ones become
        // attributes.
        if (!volume.equals("") || !pitch.equals("") || !pitch_range.equals("") || !speech_rate.equals("") ||
            !pitch_contour.equals("") || !duration.equals("")) {
            // create a new voiceXML prosody element and append to current prosody element
            Element prosody_elem = state.document.createElement(state.prosodyElement);

            // set prosody "volume" attribute
            if (!volume.equals(""))
                prosody_elem.setAttribute("volume", volume);

            // set prosody "pitch" attribute
            if (!pitch.equals(""))
                prosody_elem.setAttribute("pitch", pitch);

            // set prosody duration attribute
            if (!duration.equals(""))
                prosody_elem.setAttribute("duration", duration);
            // set prosody contour attribute
            if (!pitch_contour.equals(""))
                prosody_elem.setAttribute("contour", pitch_contour);

            // set prosody "range" attribute
            if (!pitch_range.equals(""))
                prosody_elem.setAttribute("range", pitch_range);

            // set prosody "rate" attribute
            if (!speech_rate.equals(""))
                prosody_elem.setAttribute("rate", speech_rate);

            // append to current element
            v_parent.appendChild(prosody_elem);
            v_parent = prosody_elem;
        }

        // Select sayas
        String sa_final = sayasType(e, v_parent);
        // sayasType sees the context after emphasis and prosody were added. A null result means no
        // say-as wrapper.
        if (sa_final != null) {
            // Then we have one to write.
            Element elem = state.document.createElement(state.sayasElement);
            elem.setAttribute(state.sayasTypeAttr,sa_final);
            v_parent.appendChild(elem);
            v_parent = elem;
        }


        // If there is a new style context, it is now the current v_context
        return v_parent;
    }

    /**
     * The pause before is appended outside the style wrapper, so it is not styled. The pause after
     * goes to whatever context the children left behind.
     */
    private Element newStyleTemplate(String select, boolean hackAttributes, Element e, Element v_parent, Environment env, State state)
        throws Exception {

        // Determine pause before style begins
        v_parent = addPause("pause-before", e, v_parent, env, state);

        // Set up context for nested style elements
        Element effected_element = null;
        effected_element = conditionalNewStyle(e, v_parent, state);

        // Recursively process style environment
        Element v_new_context = applyTemplates(select,hackAttributes,e,effected_element,env,state);
        // If the children ended in the styled element itself, keep the outer parent so the pause
        // after and later siblings fall outside the style. If they moved to a new element, such as
        // a new dialog or prompt, follow it.
        if (v_new_context != effected_element) v_parent = v_new_context;

        // Determine pause after style ends
        v_parent = addPause("pause-after", e, v_parent, env, state);

        // Return current v_context
        return v_parent;
    }



    /**
     * Only block-level elements may open a new dialog. Styling and children are handled the same
     * way in both cases.
     */
    private Element newDialogTemplate(String select, boolean hackAttributes, Element e, Element v_parent, Environment env, State state)
        throws Exception {

        // Create new dialog, if appropriate
        if (blockLevel(e)) v_parent = conditionalNewDialog(e, v_parent, env, state);

        // Create new style context, if appropriate
        v_parent = newStyleTemplate(select,hackAttributes,e,v_parent,env,state);

        // If we are forming a new dialog, set stale_scope dirty bit, if appropriate
        if (env.mode == null && blockLevel(e) && needNewScope(e))
            state.staleScope = true;

        // Return current v_context
        return v_parent;
    }

    private Element h_p_address_label_captionTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        // Selects text and inline children only (form controls, links, br, object, phrase
        // elements). Block elements inside these are not rendered.
        return newDialogTemplate("text()|*[(((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))]", true, e, v_parent, env, state);
    }

    private Element ulolTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        // Only li children are rendered, so other content directly inside ul/ol is dropped.
        return newDialogTemplate("*[local-name(.)=\'li\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']", true, e, v_parent, env, state);
    }

    /**
     * Same pause, style and children sequence as newStyleTemplate, but it never opens a dialog,
     * and it accepts block-level children as well as inline ones.
     */
    private Element liTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {

        // Set up recursive environments
        v_parent = addPause("pause-before", e, v_parent, env, state);

        Element effective_element = null;
        effective_element = conditionalNewStyle(e, v_parent, state);

        // When the children return the styled element, v_parent stays the outer context. The pause
        // after then lands outside the item's style.
        Element effective_context = applyTemplates("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, effective_element, env, state);
        if (effective_context != effective_element) v_parent = effective_context;

        v_parent = addPause("pause-after", e, v_parent, env, state);

        return v_parent;
    }

    private Element textTemplate(Node e, Element v_parent, Environment env, State state)
        throws Exception {
        // whitespace prompt normalization
        if (needNewPrompt(v_parent, env, state) && env.mode == null && ((XMLText) e).isWhiteSpaceNode())
            return v_parent;

        // Set up context for recursive prompt elements
        Element effective_element = null;
        // v_parent becomes the prompt, if one was opened. The style wrapper below applies only to
        // this text node, and the next text sibling gets its own wrapper.
        v_parent = conditionalNewPrompt(e, v_parent, env, state);

        Element v_new_context = conditionalNewStyle(e, v_parent, state);
        effective_element = v_new_context;

        // Append a copy of the text to the styled context
        effective_element.appendChild(e.cloneNode(true));

        // Return current v_context
        return v_parent;
    }

    private Element dlTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        // Only dt and dd children are rendered.
        return newDialogTemplate("*[(local-name(.)=\'dt\' or local-name(.)=\'dd\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']", true, e, v_parent, env, state);
    }

    private Element dtTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        // dt allows inline content only, while dd below also allows block-level content.
        return newDialogTemplate("text()|*[(((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))]", true, e, v_parent, env, state);
    }

    private Element ddTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, v_parent, env, state);
    }

    private Element nlTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        // Without a mode or in nestedMenu mode, the list becomes its own menu dialog. In any other
        // mode, only its label is spoken in the current context and the li items are not rendered.
        if (env.mode == null || env.mode.equals("nestedMenu")) {
            // Introduce new dialog (a menu dialog)
            Element v_dialog_parent = v_parent;
            // Items below are appended to this dialog, not to the styled label context.
            v_dialog_parent = newDialog(e, v_dialog_parent, state);

            // Start processing of new dialog
            Element v_new_context = v_dialog_parent;

            // Set up recursive environment
            v_new_context = addPause("pause-before", e, v_new_context, env, state);

            Element effective_element = null;
            effective_element = conditionalNewStyle(e, v_new_context, state);

            // Only the first label child is rendered, in inline mode so it cannot open dialogs of
            // its own.
            NodeList nll = ((XMLNode)e).selectNodes("*[local-name(.)=\'label\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']");
            if (nll != null && nll.getLength() > 0)
                h_p_address_label_captionTemplate((Element) nll.item(0), effective_element, env.copy().setMode("inline"), state);

            // The returned context is not kept. The choices below go to the dialog regardless.
            addPause("pause-after", e, v_new_context, env, state);

            // Rule processing in menu scope in which each menu item is a voiceXML choice element
            v_dialog_parent = applyTemplates("*[local-name(.)=\'li\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']", true, e,
                                             v_dialog_parent, env, state);

            // Pull back from sub-dialog if this is a root menu dialog
            if (env.mode == null) {
                // A root menu returns the vxml root, so following siblings are not placed inside
                // the menu. A nested menu returns the dialog itself, which niTemplate reads the id
                // from.
                v_dialog_parent = state.vxml;
                // Reset dirty bit for stale scope
                state.staleScope = false;
            }

            v_parent = v_dialog_parent;
        }

        // At this point we are in inline nl mode
        else {
            // Set up recursive environment
            Element v_new_context = addPause("pause-before", e, v_parent, env, state);

            Element effective_element = null;
            effective_element = conditionalNewStyle(e, v_new_context, state);

            NodeList nll = ((XMLNode)e).selectNodes("*[local-name(.)=\'label\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']");
            if (nll != null && nll.getLength() > 0)
                h_p_address_label_captionTemplate((Element) nll.item(0), effective_element, env.copy().setMode("inline"), state);

            // The caller's v_parent is returned unchanged in this branch.
            v_new_context = addPause("pause-after", e, v_new_context, env, state);
        }

        // Return current v_context
        return v_parent;
    }

    /**
     * Normalize a string by lower-casing its letters and replacing every other char with a space.
     *
     * @param str The string to be normalized
     * @return The normalized string
     */
    private String Normalized(String str) {
        // Output has the same length as the input. For example, "Tel: 555" becomes "tel" followed
        // by five spaces. A null str throws, and an empty str gives an empty result.
        String normStr = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // The check is per char, so each half of a surrogate pair becomes a space.
            if (Character.isLetter(ch)) {
                normStr = normStr + Character.toLowerCase(ch);
            } else {
                normStr = normStr + " ";
            }
        }
        return normStr;
    }

    private Element niTemplate(Element e, Element v_parent, Environment env, State state)
    throws Exception {

        // In inline mode the item's content is rendered into the current context
        if (env.mode != null && env.mode.equals("inline")) {
            // Set up applyTemplates recursion environment
            applyTemplates("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, v_parent, env, state);
            return v_parent;
        }
        // ... otherwise item is rendered into a menu choice
        else {
            // Set up menu choice element
            Element choice = null;

            // Case of follow link -- item is rendered as a voiceXML menu choice
            String href = href(e);
            // A link takes priority over a nested list. An item with an href never becomes a
            // submenu.
            if (href != null) {
                choice = state.document.createElement("choice");

                // If linking to a phone number, add tel: URI to choice
                if (href.startsWith("tel:")) {
                    linkTelURI(href, e, choice, v_parent, state);
                } else {

                    choice.setAttribute("next", href);

                    // Add caching attributes
                    addCachingAttributes(e, choice);
                }

            }

            // Case of item contains a nested menu...
            else {
                // An item without an href becomes a submenu only when it has exactly one nl child.
                // With none, or with several, choice stays null and the item produces no output.
                NodeList nls = ((XMLNode)e).selectNodes("*["+
                                                        "local-name(.)='nl' and "+
                                                        "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "']");

                if (nls.getLength() == 1) {
                    Element nl = (Element) nls.item(0);

                    // Generate nested menu as an independent voiceXML menu dialog target
                    Element nl_dialog_parent = nlTemplate(nl, v_parent, env.copy().setMode("nestedMenu"),
                                                          state);
                    
                    // Set up menu choice that points at the nested menu
                    String newID = nl_dialog_parent.getAttribute("id");

                    choice = state.document.createElement("choice");
                    // The choice jumps to the nested dialog by its id within the same document.
                    choice.setAttribute("next", "#"+newID);
                }
            }

            // Insert choice into voiceXML menu
            if (choice != null) {
                // Add grammars; if none were inserted, build the choice's content
                // from the item's children in "inline" mode
                if (!insertGrammars(e, choice, state))
                    applyTemplates("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e,
                                       choice, env.copy().setMode("inline"), state);

                // Append the menu choice as the next voiceXML menu item
                v_parent.appendChild(choice);
            }

            // Return current v_context
            return v_parent;
        }
    }

    private Element divTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        // div accepts both block-level and inline children, the same set as dd and li.
        return newDialogTemplate("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, v_parent, env, state);
    }

} // end of class XHTMLToVoiceXML
