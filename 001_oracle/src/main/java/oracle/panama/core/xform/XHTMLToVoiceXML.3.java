package oracle.panama.core.xform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {

  // builtin grammars accepted for application/vnd.oracle.builtin+grammar objects
  private String[] builtinVoiceGrammars =
  { "builtin:grammar/boolean", "builtin:grammar/date",
    "builtin:grammar/digits", "builtin:grammar/currency",
    "builtin:grammar/number", "builtin:grammar/phone",
    "builtin:grammar/time" };

  /**
   * Same grammars as the voice list, in the DTMF form. Both lists are searched linearly in
   * addExternalGrammar.
   */
  private String[] builtinDTMFGrammars =
  { "builtin:dtmf/boolean", "builtin:dtmf/date", "builtin:dtmf/digits",
    "builtin:dtmf/currency", "builtin:dtmf/number", "builtin:dtmf/phone",
    "builtin:dtmf/time" };
  
  // grammar, caching and fetching attributes read from the <param>
  // elements of an object-level grammar
  private final String[] grammarParamName =
  { "mode", "root", "scope", "tag-format",
    "xml:base", "version", "xml:lang",
    "caching", "fetchhint", "fetchtimeout", "maxage", "maxstale" };
  
  /* represents all of the state that has to be passed through a recursive
     descent through the XForms Core page
     */
  static class Environment {
    public String mode = null;
    public String value = null;
    public String target_uid = null;
    public String header = null;
    public boolean serverPlayed = false;
    
    /**
     * Field-by-field copy, so a nested descent can change mode, value and the other fields without
     * affecting the caller's environment.
     */
    public Environment copy() {
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return new_e;
    }
    
    /**
     * The setters return this so calls can be chained on a copy.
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
  };
  
  /* valid characters anywhere in this array will be escaped in ecmascript expressions */
  private final char[] ECMAScriptToEscape =
  { '\b', '\f', '\n', '\r', '\t', '\'', '\"', '\\', };

  private String escapeExpr(String rawText) {
    int[] indices = new int[ECMAScriptToEscape.length];
    StringBuffer escaped = new StringBuffer();
    int next_pos = 0;
    
    while (next_pos < rawText.length()) {
      
      /* find the minimal occurance of such a character in the rawText
         after position next_pos */
      int next_occurance = rawText.length();
      for (int i = 0; i < ECMAScriptToEscape.length; ++i) {
        
        /* note, indexOf returns -1 if not found */
        
        indices[i] = rawText.indexOf( ECMAScriptToEscape[i], next_pos );
        
        if ((indices[i] != -1) && (indices[i] < next_occurance)) {
          next_occurance = indices[i];
        }
      }
      
      /* copy from next_pos up to next_occurance (exclusive) into destination */
      escaped.append( rawText.substring( next_pos, next_occurance ) );
      
      /* if next_occurance exists within rawText, insert a \\uXXXX escape
         sequence and skip past the escaped character */
      for (int i = 0; i < ECMAScriptToEscape.length; ++i) {
        // This only matches a real occurrence. Indices are -1 or below the length, so the
        // end-of-text position never matches.
        if (next_occurance == indices[i]) {
          String hex = Integer.toHexString( ECMAScriptToEscape[i] );
          // Pads the hex digits to four places, e.g. "a" becomes "000a" because
          // "0000".substring(1) is "000".
          escaped.append( "\\u" ).append( "0000".substring( hex.length() ) ).append( hex );
          ++next_occurance;
          break;
        }
      }
      
      // When no escapable character is left, next_occurance equals rawText.length(), which ends
      // the loop after the tail has been copied.
      next_pos = next_occurance;
    }
    
    return escaped.toString();
  }
  
  private Element makeAssign(String name, String expr, State state) {
    Element assign = state.document.createElement("assign");
    assign.setAttribute( "name", name );
    assign.setAttribute( "expr", expr );
    return assign;
  }

  private Element makeClear(String namelist, State state) {
    Element e = state.document.createElement("clear");
    e.setAttribute( "namelist", namelist );
    return e;
  }

  private String makeScreech(String type, State state) {
    // Appends the counter and then increments it, so each call on the same State yields a distinct
    // id, e.g. screech + "Grammar" + "0" and then screech + "Grammar" + "1".
    return state.screech + type + (state.uint++);
  }
  
  private boolean isScreech(String identifier, State state) {
    // Matches the screech text anywhere in the identifier, not only as a prefix.
    return identifier.indexOf(state.screech.toString()) != -1;
  }
  
  /**
   * An existing id is reused so that links to it still resolve. Otherwise a fresh id is generated.
   */
  private String newDialogId(Element element, State state) {
    if (element.hasAttribute("id")) {
      return element.getAttribute("id");
    }
    return makeScreech("Dialog", state);
  }
  
  /* 
     Returns true if the element has an 'id' attribute and it is marked as
     'targeted' by the MXML Serializer.
     */
  private boolean targetable(Element element) {
    // The element must carry both an id and the MXML targeted flag with the value "true".
    return element.hasAttribute("id") &&
      element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "targeted") &&
      element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "targeted").equals("true");
  }
  
  private boolean blockLevel(Element element) {
    String localName = element.getLocalName();

    return (
            ( ( element.getNamespaceURI().equals( "http://www.w3.org/1999/xhtml" ) ) &&
              ( localName.equals("body") ||
                localName.equals("h1") ||
                localName.equals("h2") ||
                localName.equals("h3") ||
                localName.equals("h4") ||
                localName.equals("h5") ||
                localName.equals("h6") ||
                localName.equals("p") ||
                localName.equals("div") ||
                localName.equals("pre") ||
                localName.equals("blockquote") ||
                localName.equals("address") ||
                localName.equals("hr") ||
                localName.equals("table") ||
                localName.equals("ul") ||
                localName.equals("ol") ||
                localName.equals("dl") ||
                localName.equals("nl")
              )
            ) || 
            ( ( element.getNamespaceURI().equals( "http://www.w3.org/2002/xforms/cr" ) ) &&
              ( localName.equals("group") ||
                localName.equals("switch") ||
                localName.equals("repeat") 
              )
            )
    );
  }
  
  /**
   * Descent stops at block-level children. A link inside a nested block belongs to that block's
   * own scope and does not count here. The search returns at the first link found.
   */
  private boolean linkElementsInScope(Element element) {
    NodeList children = element.getChildNodes();
    Element child;
    Node childNode;
    
    if( children != null ) {
      for( int i = 0; i < children.getLength(); ++i ) {
        childNode = children.item(i);
        if( childNode.getNodeType() == Node.ELEMENT_NODE ) {
          child = (Element)childNode;

          if( ( ( child.getNamespaceURI().equals( "http://www.w3.org/1999/xhtml" ) ) && 
                child.getLocalName().equals("a")
              ) ||
              ( ( child.getNamespaceURI().equals( "http://www.w3.org/2002/xforms/cr" ) ) && 
                ( child.getLocalName().equals("trigger") || 
                  child.getLocalName().equals("submit") ) 
              ) ) {
            return true;
          } else if( ! blockLevel( child ) ) {
            if( linkElementsInScope( child ) ) {
              return true;
            }
          }
        }
      }
      return false;
    }
    return false;
  }
  
  private boolean needNewScope(Element element) {
    return linkElementsInScope(element);
  }
  
  
  /* A new Dialog must be created for a xhtml:body
     or an xforms:<container> when we are not nested
     within another Dialog and they have a uid attribute,
     for any MXML targeted element, or for an element
     with link elements in its scope. */
  private boolean needNewDialog(Element element, Environment env) {
    // Only an element outside any existing dialog (env.mode null) can open a new dialog. Nested
    // containers stay in the dialog of their ancestor.
    return (env.mode == null) &&
      ( (
         ( element.getLocalName().equals("body") ) &&
         ( element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml") ) &&
         ( element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid") )
        ) ||
        (
         ( element.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr") ) &&
         ( element.getLocalName().equals("group") ||
           element.getLocalName().equals("repeat") ||
           element.getLocalName().equals("switch") ) &&
         ( element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid") )
        ) ||
        ( targetable(element) ) ||
        ( needNewScope(element) )
      );
  }

  /* For VoiceXML 1.0, tel: URIs are rewritten as phone:// URIs */
  protected String destURI(String telURI) {
    if (VoiceXMLVersion().equals("1.0")) {
      if (telURI.startsWith("tel:+")) {
        return "phone://" + telURI.substring("tel:+".length());
      } else {
        return "phone://" + telURI.substring("tel:".length());
      }
    } else {
      return telURI;
    }
  }
  
  private String href(Element element) {
    String uri = null;

    if (element.hasAttribute("type") &&
        (! element.getAttribute("type").equals("application/vnd.oracle.xhtml+xforms"))) {
      // For other types, the absolute href from MXML is preferred over the raw href.
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "abshref")) {
        uri = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "abshref");
      } else if (element.hasAttribute("href")) {
        uri = element.getAttribute("href");
      }
    } else { // assume linking to an xhtml+xforms page
      // For xhtml+xforms pages, a fragment href is kept as written so it stays within the
      // document. Otherwise the MXML iaswhref is preferred over the plain href.
      if (element.hasAttribute("href") && element.getAttribute("href").startsWith("#")) {
        uri = element.getAttribute("href");
      } else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "iaswhref")) {
        uri = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "iaswhref");
      } else if (element.hasAttribute("href")) {
        uri = element.getAttribute("href");
      }
    }
    
    if (uri != null) {
      // A null result makes the caller skip the link entirely.
      if (uri.startsWith("mailto:")) {
        // mailto links are not rendered
        uri = null;
      }
    }
    return uri;
  }
  
  /**
   * The binding jumps to a generated form holding the transfer. That form is added at document
   * level, and when the transfer ends it returns to the dialog that encloses focus.
   */
  private void linkTelURI(String telURI, Element element,
                          Element binding, Element focus, State state) {
    String xferID = makeScreech("TransferForm", state);
    binding.setAttribute("next", "#" + xferID);

    Element transferForm = state.document.createElement("form");
    state.vxml.appendChild(transferForm);
    transferForm.setAttribute("id", xferID);
    
    Element transfer = state.document.createElement("transfer");
    transferForm.appendChild(transfer);
    transfer.setAttribute("dest", destURI(telURI));
    transfer.setAttribute("bridge", "true");
    transfer.setAttribute("name", "transferDummy"); // not in XHTML -- supply
    addCachingAttributes(element, transfer);
    
    String here = enclosingDialog(focus).getAttribute("id");
    Element block = state.document.createElement("block");
    transferForm.appendChild(block);
    block.appendChild(makeGoto("#" + here, state));
  }
  
  private void addGrammarAttributes(Element headGrammar, Element grammar) {
    // mode is not copied for VoiceXML 1.0, where DTMF grammars are a <dtmf> element.
    if (! VoiceXMLVersion().equals("1.0")) {
      copyAttr("mode", headGrammar, grammar);
    }
    copyAttr("type", headGrammar, grammar);
    copyAttr("root", headGrammar, grammar);
  }
  
  /**
   * The defaults below target plain VoiceXML 1.0. Subclasses override them for a particular
   * platform.
   */
  protected String GatewayName() {
    return "";
  }

  protected String VoiceXMLVersion() {
    return "1.0";
  }
  
  /* Generates the MIME type used in the VoiceXML script will actually retrieve
     the grammar. It is based on the MIME type of the document we're translating
     from and the language we're targeting.
     This is a virtual method that should be specialized for a particular
     platform.
     */
  protected String TranslatedMIMEType(String mode, String type) {
    return type;
  }
  
  /* The MIME type of grammars generated in oracle.panama.core.xform.XSLJava. */
  protected String GeneratedGrammarMIMEType(String source, String mode) {
    // null means that no type attribute is set on generated grammars.
    return null;
  }
  
  /**
   * Generates a grammar from a literal string.
   * This is a virtual method that should be specialized for a particular
   * platform.
   */
  protected Element TextToGrammar(String text, String context, String mode,
                                String uid, Document doc) {
    Element grammar = null;

    // mode must be non-null. The context and uid arguments are not used in this default.
    if ( VoiceXMLVersion().equals("1.0") && mode.equals("dtmf") ) {
      grammar = doc.createElement("dtmf");
    } else {
      grammar = doc.createElement("grammar");
      grammar.setAttribute("mode", mode);
    }
    grammar.appendChild(doc.createTextNode(text));
    return grammar;
  }
  
  /**
   * Generates a grammar from an XML XForms grammar.
   * This is a virtual method that should be specialized for a particular
   * platform.
   */
  protected Element XMLToGrammar(String name, String context, String uid,
                                 String placement, Element inGrammar,
                                 Document document) throws Exception {
    Element grammar = null;
    if ( VoiceXMLVersion().equals("1.0") && 
         inGrammar.hasAttribute("mode") &&
         inGrammar.getAttribute("mode").equals("dtmf") ) {
      grammar = document.createElement("dtmf");
    } else {
      grammar = document.createElement("grammar");
    }
    addGrammarAttributes(inGrammar, grammar);
    NodeList grammarContents = inGrammar.getChildNodes();
    // Only text, CDATA and element children are deep-copied. Comments and processing instructions
    // are dropped. The copy leaves the source grammar in place.
    for (int j = 0; j < grammarContents.getLength(); ++j) {
      Node grammarChild = grammarContents.item(j);
      if (grammarChild.getNodeType() == Node.TEXT_NODE ||
          grammarChild.getNodeType() == Node.CDATA_SECTION_NODE ||
          grammarChild.getNodeType() == Node.ELEMENT_NODE) {
        grammar.appendChild(grammarChild.cloneNode(true));
      }
    }
    return grammar;
  }
  
  private Element makeGrammar(String name, String context,
                              Element inputGrammar, State state) throws Exception {
    return XMLToGrammar(name, context, makeScreech("Grammar", state),
                        "inline", inputGrammar, state.document);
  }
  

  /* (grammars, focus, document) -> has Grammar */
  private boolean addGrammar(String id, Element focus, State state)
                             throws Exception {
    // Look through the list of grammars for a grammar with 'id'
    if (state.grammars != null) {
      // The first head grammar with a matching id wins. Returns false when none matches or when
      // there are no grammars.
      for (int i = 0; i < state.grammars.getLength(); ++i) {
        Element headGrammar = (Element)state.grammars.item(i);
        if (headGrammar.hasAttribute("id") &&
            headGrammar.getAttribute("id").equals(id)) {
          String name = null;
          String context = ((XMLElement)(focus)).getExpandedName();
          // Only field, record and transfer have a name that the grammar is associated with. Other
          // contexts get an empty name.
          if ( context.equals("field") ||
               context.equals("record") ||
               context.equals("transfer") ) {
            name = focus.getAttribute("name");
          } else {
            name = "";
          }
          
          focus.appendChild(makeGrammar(name, context, headGrammar, state));
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /* Search for xml:lang in the nearest ancestor that has it. */
  private String getLang(Node node) {
    // The search starts at node itself, so node must be non-null. It returns "" when no ancestor
    // has xml:lang.
    do {
      if ( (node.getNodeType() == Node.ELEMENT_NODE) &&
           ((Element)node).hasAttribute("xml:lang") ) {
        return ((Element)node).getAttribute("xml:lang");
      }
      node = node.getParentNode();
    } while (node != null);
    
    return "";
  }
  
  /**
   * Builds a <grammar> or <dtmf> using a <param> for description
   * caching and fetching attributes.
   */
  private boolean addExternalGrammar(String name, String context,
                                     Element object, Element focus,
                                     State state) {
    String uid = makeScreech("Grammar", state);
    String mode = null;
    HashMap paramGrammarAttributes = getParamAttributes(grammarParamName, object);

    // The mode defaults to voice unless a mode param says dtmf.
    if ( paramGrammarAttributes.containsKey("mode") &&
         paramGrammarAttributes.get("mode").equals("dtmf") ) {
      mode = "dtmf";
    } else {
      mode = "voice";
    }
    
    Element grammar = null;
    
    // VoiceXML 1.0 uses a separate <dtmf> element instead of a mode attribute.
    if ( VoiceXMLVersion().equals("1.0") &&
         mode.equals("dtmf") ) {
      grammar = state.document.createElement("dtmf");
    } else {
      grammar = state.document.createElement("grammar");
    }

    addCachingParamAttributes(paramGrammarAttributes, grammar);
    addGrammarParamAttributes(paramGrammarAttributes, grammar);
    
    if ( object.hasAttribute("type") &&
         object.getAttribute("type").equals( "application/vnd.oracle.srgs+xml" ) ) {
      // Render XML style into text style.
      String type = GeneratedGrammarMIMEType("external", mode);
      // A null or empty generated MIME type leaves the type attribute off.
      if ( type != null &&
           ! type.equals("") ) {
        grammar.setAttribute("type", type);
      }
      
      grammar.setAttribute("src",
			   XSLJava.processGrammar(object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "absdata"),
						  "xml",
						  "application/vnd.oracle.srgs+xml",
						  GatewayName(),
						  GeneratedGrammarMIMEType("external", mode),
						  name, context, uid,
						  "1.0", getLang(object),
						  mode, "",
						  "semantics/1.0", ""));
    } else if ( object.hasAttribute("type") &&
                object.getAttribute("type").equals( "application/vnd.oracle.builtin+grammar" ) ) {
      String data = object.getAttribute("data");
      
      // the builtin grammar lists are not sorted, so search them linearly
      if ( ( ! Arrays.asList(builtinVoiceGrammars).contains(data) ) &&
           ( ! Arrays.asList(builtinDTMFGrammars).contains(data) ) ) {
        return false;
      }
      
      grammar.setAttribute("src", data);
    } else {

      /* 
         The MXML applied attribute localtype, when present, gives the
         MIME type of the grammar data.
         */
      if ( object.hasAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "localtype") ) {
        String type = object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "localtype" );
        if ( type != null &&
             ! type.equals("") ) {
          grammar.setAttribute("type", type);
        }
      }
      grammar.setAttribute("src", object.getAttribute("absdata"));
    }
    
    // Add the grammar to the document association
    focus.appendChild(grammar);
    
    return true;
  }
  
  private boolean insertGrammars(Element element, Element focus, State state)
                                 throws Exception {
    // For every grammar <object> child of the element ..
    boolean gotGrammars = false;
    
    // Only direct xhtml:object children are examined. Nested objects are reached only through the
    // unsupported-object recursion below.
    NodeList objects =
      ((XMLNode)element).selectNodes("*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    
    for (int i = 0; i < objects.getLength(); ++i) {
      Element object = (Element)objects.item(i);
      if ( object.hasAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "type") &&
           object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "type").equals("grammar") ) {
        // .. make sure it was included in the document and supported ..
        if ( ( object.hasAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "supported") &&
               object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "supported").equals("true") ) ||
             ( object.hasAttribute("type") &&
               ( ( object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") ) ||
                 ( object.getAttribute("type").equals("application/vnd.oracle.srgs+xml") ) 
               )
             ) ) {
          
          if (object.hasAttribute("data")) {
            String data = object.getAttribute("data");
            // A "#id" reference is resolved only for srgs+xml objects. Other fragment references
            // add nothing.
            if (data.startsWith("#")) {
              /* Add the inline grammar with this id from the document's
                 grammars. */
              if ( object.hasAttribute("type") &&
                   object.getAttribute("type").equals( "application/vnd.oracle.srgs+xml") ) {
                if (addGrammar(data.substring(1), focus, state)) {
                  gotGrammars = true;
                }
              }
            } else {
              /* External grammar referenced by the object's data. */
              String name = null;
              String context = ((XMLElement)(focus)).getExpandedName();
          
              if ( context.equals("field") ||
                   context.equals("record") ||
                   context.equals("transfer") ) {
                name = focus.getAttribute("name");
              } else {
                name = "";
              }
          
              if ( addExternalGrammar(name, context,
                                      object, focus, state) ) {
                gotGrammars = true;
              }
            }
          }
        } else { // Look for grammars nested in the unsupported object
          // An object that is not supported is searched for nested fallback grammar objects.
          if (insertGrammars(object, focus, state)) {
            gotGrammars = true;
          }
        }
      }
    }
    // Returns true if at least one grammar was appended to focus.
    return gotGrammars;
  }

  private Element makeVoiceGrammar(String text, Element focus, State state) {
    return TextToGrammar(text, focus.getNodeName(), "voice",
                         makeScreech("TextToGrammar", state), state.document );
  }
  
  /**
   * Text is collected depth-first from text nodes only, so CDATA is skipped. For example, <a>Call
   * <b>home</b></a> gives "Call home".
   */
  private String extractText(Element element) {
    String text = "";
    
    NodeList children = element.getChildNodes();
    Node childNode;
    
    if( children != null ) {
      for( int i = 0; i < children.getLength(); ++i ) {
        childNode = children.item(i);
        if( childNode.getNodeType() == Node.TEXT_NODE ) {
          text += childNode.getNodeValue();
        } else if( childNode.getNodeType() == Node.ELEMENT_NODE ) {
          text += extractText( (Element)childNode );
        }
      }
    }
    return text;
  }
  
  private Element makeDispatchCatch( String VXMLEvent, String XFormsEvent,
                                     String uid,
                                     String submit, String jump, State state) {
    Element Catch = state.document.createElement("catch");
    if ( VXMLEvent != null ) {
      Catch.setAttribute("event", VXMLEvent);
    }
    // The catch is skipped while handlingEventsVar is already true, so an event raised during
    // handling is not dispatched twice.
    Catch.setAttribute( "cond", "!("+state.handlingEventsVar+")" );
    if ( XFormsEvent == null ) {
      // A null XFormsEvent is dispatched as the empty string.
      Catch.appendChild( makeAssign( state.dispatchVar, "''", state ) );
    } else {
      Catch.appendChild( makeAssign( state.dispatchVar,
                                     "'"+XFormsEvent+"'", state ) );
    }
    Catch.appendChild( makeAssign( state.targetVar, "'"+uid+"'", state ) );
    Catch.appendChild( makeAssign( state.focusVar, "'"+uid+"'", state ) );
    Catch.appendChild( makeAssign( state.focusSetVar,
                                   (jump==null) ? "false" : "true", state ) );
    Catch.appendChild( makeAssign( state.submitVar, submit, state ) );
    // handlingEventsVar is set after the other assignments, and the goto comes last. The
    // assignments are therefore made before control leaves the catch.
    Catch.appendChild( makeAssign( state.initialVar, "true", state ) );
    Catch.appendChild( makeAssign( state.handlingEventsVar, "true", state ) );
    if( jump != null ) {
      Catch.appendChild(makeGoto(jump, state));
    }
    return Catch;
  }
  
  private void addCachingAttributes(Element xel, Element vel) {
    if (xel.hasAttribute("rel")) {
      addCachingAttributes(xel.getAttribute("rel"), vel);
    }
  }
  
  /**
   * The rel value is split on whitespace. A later token of the same kind overwrites the attribute
   * set by an earlier one.
   */
  private void addCachingAttributes(String rel, Element vel) {
    if (rel != null) {
      
      String name = ((XMLElement)(vel)).getExpandedName();
      
      // default values to use, if set, at the end of the loop over tokens
      String explicitMaxAge = null;
      String implicitMaxAge = null;
      
      StringTokenizer attrs = new StringTokenizer(rel);
      while (attrs.hasMoreElements()) {
        String attr = (String)attrs.nextToken();
        // A <transfer> receives only connecttimeout. The caching and fetch tokens below never
        // reach it.
        if (name.equals("transfer")) {
          // Only support connecttimeout translation into transfer elements
          if (attr.startsWith("connecttimeout-")) {
            vel.setAttribute("connecttimeout",
                             attr.substring("connecttimeout-".length()));
          }
        } else {
          // these are available on other objects
          if ( VoiceXMLVersion().equals("1.0") ) {
            if (attr.startsWith("caching-")) {
              vel.setAttribute("caching",
                               attr.substring("caching-".length()));
            }
          } else {
            if (attr.startsWith("caching-")) {
              String caching = attr.substring("caching-".length());
              if (caching.equals("safe")) {
                // set maxage to 0, so a fresh copy is always fetched
                implicitMaxAge = "0";
              }
            } else if (attr.startsWith("maxage-")) {
              explicitMaxAge = attr.substring("maxage-".length());
            } else if (attr.startsWith("maxstale-")) {
              vel.setAttribute("maxstale", attr.substring("maxstale-".length()));
            }
          }
          
          if (attr.startsWith("fetchtimeout-")) {
            vel.setAttribute("fetchtimeout",
                             attr.substring("fetchtimeout-".length()));
          } else if (attr.equals("next")) {
            vel.setAttribute("fetchhint", "prefetch");
          }
        }
      } // while
      
      // An explicit maxage- token wins over the caching-safe default, whatever order the tokens
      // come in. For example, rel "caching-safe maxage-60" gives maxage="60", while "caching-safe"
      // alone gives maxage="0".
      if (explicitMaxAge != null) {
        vel.setAttribute("maxage", explicitMaxAge);
      } else {
        if (implicitMaxAge != null) {
          vel.setAttribute("maxage", implicitMaxAge);
        }
      }
    }
  }
  
  private void linkElementHandlerTemplate(Element element, Element focus, State state)
                                          throws Exception {

    String name = element.getLocalName();
    Element binding = null;

    /* a link inside a form, a choice inside a menu */

    if ( ((XMLElement)(focus) ).getExpandedName().equals("form") ) {
      binding = state.document.createElement("link");
    } else if ( ((XMLElement) ( focus ) ).getExpandedName().equals("menu") ) {
      binding = state.document.createElement("choice");
    }
    
    if (binding == null) {
      return;
    }
    
    if (name.equals("a")) {
      String href = href(element);
      // An anchor without a usable href (none, or mailto) adds no binding.
      if (href != null) {
        if (href.startsWith("tel:")) {
          linkTelURI(href, element, binding, focus, state);
        } else {
          binding.setAttribute("next", href);
          addCachingAttributes(element, binding);
        }

        // When the anchor has no grammar objects, the spoken text of the anchor becomes its
        // grammar.
        if (! insertGrammars(element, binding, state)) {
          binding.appendChild(makeVoiceGrammar(extractText(element), binding, state));
        }
        
        focus.appendChild(binding);
      }
    } else if (name.equals("trigger") || name.equals("submit")) {
      if ( ((XMLElement)(focus)).getExpandedName().equals("menu") ) {
        return; // not implemented in this mode
      }

      if (! element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
        return;
      }
      String uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
      // The first dialog recorded for a uid is kept. Later occurrences do not replace it.
      if (! state.focusDialogs.containsKey(uid)) {
        state.focusDialogs.put(uid, focus.getAttribute("id"));
      }
      
      if (! insertGrammars( element, binding, state)) {

        /* fall back to a grammar built from the text of the first label */
        NodeList labels = ((XMLNode)(element)).selectNodes(
                   "*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
        // With no label, the binding is appended without any grammar.
        if ((labels != null ) &&
            (labels.getLength() > 0)) {
          binding.appendChild(makeVoiceGrammar(extractText((Element)labels.item(0)),
                                               binding, state));
        }
      }
      
      // The generated event name ties this binding to the catch appended next.
      String event = makeScreech("TriggerSubmit", state);
      binding.setAttribute("event", event );
      focus.appendChild(binding);
      
      // A trigger dispatches xforms-activate with the submit flag false. A submit dispatches no
      // XForms event and sets the submit flag true.
      focus.appendChild(makeDispatchCatch(event, // VoiceXML event
                                          (name.equals("submit")) ? // XForms event
                                          null : "xforms-activate", 
                                          uid, // id of widget
                                          (name.equals("submit")) ? "true" : "false",
                                          null,
                                          state));
    }
  }
}
