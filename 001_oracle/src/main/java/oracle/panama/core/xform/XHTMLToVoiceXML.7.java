package oracle.panama.core.xform;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {

  /**
   * Caching-related attributes copied from a uiobject onto its subdialog.
   */
  private final String[] cachingParamName = {"caching", "fetchhint", "fetchtimeout", "maxage", "maxstale"};

  private Element makeOption(String value, String text, State state) {
    Element option = state.document.createElement("option");
    option.setAttribute("value", value);
    option.appendChild(state.document.createTextNode(text));
    return option;
  }

  private String schemaType(Element element) {
    // Returns null rather than an empty string when pType is absent. Null disables both conversion
    // checks.
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","pType")) {
      return element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","pType");
    } else {
      return null;
    }
  }

  /**
   * uid u1 gives getValue('u1'). The uid is inserted as is inside the quotes.
   */
  private String instanceDatum(String uid) {
    return new StringBuffer().append("getValue('")
                             .append(uid)
                             .append("')")
                             .toString();
  }

  private String VoiceXMLDatum(String expr, String schemaType, String sayasType, State state) {
    return schemaTypeNeedsConversion(schemaType,sayasType)
           ? new StringBuffer().append(state.SchemaToVXMLConversionFnc)
                               .append("(")
                               .append(expr)
                               .append(",'")
                               .append(schemaType)
                               .append("')")
                               .toString()
           : expr;
  }

  private boolean schemaTypeNeedsConversion(String type, String sayasType) {
    if (type==null || sayasType==null) {
      return false;
    } else {
      // Conversion happens only when the sayas type equals the schema type and is boolean, date or
      // time. Example: expr getValue('u1') with date and date gives fnc(getValue('u1'),'date').
      return type.equals(sayasType)
             &&
             (type.equals("boolean")
              ||
              type.equals("date")
              ||
              type.equals("time"));
    }
  }

  /**
   * Unlike the outgoing direction, boolean is not converted when reading back; only date and time
   * are.
   */
  private boolean VXMLTypeNeedsConversion(String type, String schemaType) {
    if (type==null || schemaType==null) {
      return false;
    } else {
      return type.equals(schemaType)
             &&
             (type.equals("date")
              ||
              type.equals("time"));
    }
  }

  /**
   * The uid is wrapped in quotes because these assigns take script expressions. Activation points
   * target and focus at uid, resets focusSet and submit, and sets initial and handlingEvents to
   * true.
   */
  private void addUpdateActivation(String uid, Element focus, State state) {
    focus.appendChild(makeAssign(state.targetVar,new StringBuffer().append("'").append(uid).append("'").toString(),state));
    focus.appendChild(makeAssign(state.focusVar,new StringBuffer().append("'").append(uid).append("'").toString(),state));
    focus.appendChild(makeAssign(state.focusSetVar,"false",state));
    focus.appendChild(makeAssign(state.submitVar,"false",state));
    focus.appendChild(makeAssign(state.initialVar,"true",state));
    focus.appendChild(makeAssign(state.handlingEventsVar,"true",state));
  }

  private String instanceVXML(String expr, String type, String schemaType, State state) {
    if (XHTMLToVoiceXML.this.VXMLTypeNeedsConversion(type,schemaType)) {
      return new StringBuffer().append(state.VXMLToSchemaConversionFnc)
                               .append("(")
                               .append(expr)
                               .append(",'")
                               .append(type)
                               .append("')")
                               .toString();
    } else {
      return expr;
    }
  }

  private void addFillHandler(String uid,
                              String formControlUid,
                              String inputDummy,
                              String VXMLType,
                              String formControlSchemaType,
                              boolean setSelector,
                              NodeList alerts,
                              boolean subdialog,
                              NodeList outParams,
                              Element focus,
                              State state) throws Exception {

    Environment inlineEnv = new Environment().setMode("inline");

    // A subdialog with no out params gets no fill handler at all. Nothing is validated or stored,
    // and activation variables stay unchanged.
    if (subdialog
        &&
        (outParams==null || outParams.getLength()==0)) {
      return;
    }

    Element ifSVFC = state.document.createElement("if");
    if (subdialog) {
      StringBuffer validationTest = new StringBuffer();
      boolean first = true;
      for (int i=0; i<outParams.getLength(); i++) {
        Element outParam = (Element)outParams.item(i);
        String schemaType = schemaType(outParam);
        String sayasType = sayasType(outParam,false);
        String paramUid = outParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");
        String paramName = outParam.getAttribute("name");
        if (paramName!=null
            &&
            paramUid!=null) {
          if (first) {
            first = false;
          } else {
            validationTest.append(" && ");
          }
          // For a subdialog, all out params must validate together. For example, params p and q
          // give "schemaValidateFormControl('u1',d.p) && schemaValidateFormControl('u2',d.q)".
          // Params missing a name or uid are left out of the test.
          validationTest.append(new StringBuffer().append("schemaValidateFormControl('")
                                                  .append(paramUid)
                                                  .append("',")
                                                  .append(instanceVXML(new StringBuffer().append(inputDummy)
                                                                                         .append(".")
                                                                                         .append(paramName)
                                                                                         .toString(),
                                                                       sayasType,
                                                                       schemaType,
                                                                       state))
                                                  .append(")")
                                                  .toString());
        }
      }
      ifSVFC.setAttribute("cond",validationTest.toString());
    } else {
      ifSVFC.setAttribute("cond",
                          new StringBuffer().append("schemaValidateFormControl('")
                                            .append(formControlUid)
                                            .append("',")
                                            .append(instanceVXML(inputDummy,VXMLType,formControlSchemaType,state))
                                            .append(")")
                                            .toString());
    }
    if (setSelector) {
      // A successful fill clears the selector, so no choices field keeps matching its cond
      // afterwards.
      ifSVFC.appendChild(makeAssign(state.selectorVar,"''",state));
    }

    if (subdialog) {
      for (int i=0; i<outParams.getLength(); i++) {
        Element outParam = (Element)outParams.item(i);
        String schemaType = schemaType(outParam);
        String sayasType = sayasType(outParam,false);
        String paramUid = outParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");
        String paramName = outParam.getAttribute("name");
        Element ifUSI = state.document.createElement("if");
        if (paramName!=null
            &&
            paramUid!=null) {
          ifUSI.setAttribute("cond",
                             new StringBuffer().append("updateSingleInstance('")
                                               .append(paramUid)
                                               .append("',")
                                               .append(instanceVXML(new StringBuffer().append(inputDummy)
                                                                                      .append(".")
                                                                                      .append(paramName)
                                                                                      .toString(),
                                                                    sayasType,
                                                                    schemaType,
                                                                    state))
                                               .append(")")
                                               .toString());
          // This if has no children, so its only effect is the updateSingleInstance call made
          // while its cond is evaluated. Each out param whose name and uid are non-null gets one
          // such call, in document order.
          ifSVFC.appendChild(ifUSI);
        }
      }
    } else {
      Element ifUSI = state.document.createElement("if");
      ifUSI.setAttribute("cond",
                         new StringBuffer().append("updateSingleInstance('")
                                           .append(formControlUid)
                                           .append("',")
                                           .append(instanceVXML(inputDummy,VXMLType,formControlSchemaType,state))
                                           .append(")")
                                           .toString());
      ifSVFC.appendChild(ifUSI);
    }

    // Activation must be appended before the else marker so target, focus and flags change only
    // after a value has validated and been stored.
    addUpdateActivation(uid,ifSVFC,state);

    // This empty else element splits the if. Everything appended to ifSVFC before it runs when
    // validation passes; the clear and alerts appended after it run when validation fails. Moving
    // an append across this line moves it into the other branch.
    ifSVFC.appendChild(state.document.createElement("else"));

    Element Clear = state.document.createElement("clear");
    Clear.setAttribute("namelist",inputDummy);
    ifSVFC.appendChild(Clear);

    // Each alert template returns the focus for the next one, so alerts chain instead of all
    // attaching to ifSVFC.
    if (alerts!=null) {
      Element alertFocus = ifSVFC;
      for (int i=0; i<alerts.getLength(); i++) {
        alertFocus = XHTMLToVoiceXML.this.label_message_help_hint_alertTemplate((Element)alerts.item(i),
                                                                                alertFocus,
                                                                                inlineEnv,
                                                                                state);
      }
    }
    focus.appendChild(ifSVFC);
  }

  private void addFilled(String uid,
                         String formControlUid,
                         String inputDummy,
                         String VXMLType,
                         String formControlSchemaType,
                         Element element,
                         Element focus,
                         Environment env,
                         State state) throws Exception {
    Element filled = state.document.createElement("filled");
    focus.appendChild(filled);
    Element focusInFilled = filled;
    boolean setSelector = env.value!=null || hasChoices(element);
    boolean isUIObject = element.getLocalName().equals("uiobject");
    if (setSelector) {
      // Here focus is the field or subdialog just built, so this reads the options that
      // itemTemplate and choicesTemplate appended to it. For example, options A and B accepted by
      // isScreech give "(d == 'A') || (d == 'B')".
      NodeList options = ((XMLNode)focus).selectNodes("option");
      StringBuffer choicesTest = null;
      for (int i=0; i<options.getLength(); i++) {
        String value = ((Element)options.item(i)).getAttribute("value");
        if (isScreech(value,state)) {
          if (choicesTest == null) {
            choicesTest = new StringBuffer("(");
            choicesTest.append(inputDummy);
            choicesTest.append(" == '");
            choicesTest.append(value);
            choicesTest.append("')");
          } else {
            choicesTest.append(" || (");
            choicesTest.append(inputDummy);
            choicesTest.append(" == '");
            choicesTest.append(value);
            choicesTest.append("')");
          }
        }
      }
      if (choicesTest!=null) {
        focusInFilled = state.document.createElement("if");
        filled.appendChild(focusInFilled);
        focusInFilled.setAttribute("cond",choicesTest.toString());
        focusInFilled.appendChild(makeAssign(state.selectorVar,inputDummy,state));
        // The empty else splits this if. When the input equals a choices option, only the selector
        // is set; the fill handler appended later to focusInFilled lands after this else, so it
        // runs only for ordinary values.
        focusInFilled.appendChild(state.document.createElement("else"));
      }
    }
    // Without both uids there is no instance slot to write, so the filled element gets no fill
    // handler, only the choices test if any.
    if (uid!=null
        &&
        formControlUid!=null) {
      addFillHandler(uid,
                     formControlUid,
                     inputDummy,
                     VXMLType,
                     formControlSchemaType,
                     setSelector,
                     ((XMLNode)element).selectNodes("*[local-name(.)='alert' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"),
                     isUIObject,
                     isUIObject
                     ?
                     ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='out']")
                     :
                     null,
                     focusInFilled,
                     state);
    }
  }

  /**
   * expr_or_value names the attribute that receives s, normally "expr" or "value".
   */
  private Element makeParam(String name, String expr_or_value, String s, State state) {
    Element param = state.document.createElement("param");
    param.setAttribute("name",name);
    param.setAttribute(expr_or_value,s);
    return param;
  }

  private Element makeVar(String name, String expr, State state) {
    Element var = state.document.createElement("var");
    var.setAttribute("name",name);
    var.setAttribute("expr",expr);
    return var;
  }

  private Element makeVar(String name, State state) {
    Element var = state.document.createElement("var");
    var.setAttribute("name",name);
    return var;
  }

  private boolean inNl(Node focus) {
    for (; focus != null; focus = focus.getParentNode()) {
      if (focus.getNodeType() == Node.ELEMENT_NODE) {
        String name = focus.getLocalName();
        if (name.equals("nl")) {
          return true;
        } else if (name.equals("html")) {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * The walk stops at the vxml root. A form or menu outside it is never returned.
   */
  private Element enclosingDialog(Node focus) {
    for (; focus != null; focus = focus.getParentNode()) {
      if (focus.getNodeType() == Node.ELEMENT_NODE) {
        String name = ((XMLElement)focus).getExpandedName();
        if (name.equals("form")
            ||
            name.equals("menu")) {
          return (Element)focus;
        } else if (name.equals("vxml")) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * The walk starts at nd itself, so a select passed in is returned as is.
   */
  private Element enclosingSelect(Node nd) {
    for (;nd!=null;nd=nd.getParentNode()) {
      if (nd.getNodeType()==Node.ELEMENT_NODE) {
        String name = ((Element)nd).getLocalName();
        if (name.equals("select")
            ||
            name.equals("select1")) {
          return (Element)nd;
        } else if (name.equals("html")) {
          return null;
        }
      }
    }
    return null;
  }

  // VoiceXML Default Catch check
  protected boolean supportsDefaultCatch() {
    // Any version string other than "1.0" counts as supporting a catch without an event.
    // VoiceXMLVersion() must not return null.
    return !VoiceXMLVersion().equals("1.0");
  }

  private final String[] VoiceXMLEvent = {
    "cancel",
    "connection",
    "exit",
    "help",
    "noinput",
    "nomatch",
    "maxspeechtimeout",
    "error",
    "main-menu",
  };

  /**
   * Same version split as addIgnoreCatchs. Under 1.0 only the events in VoiceXMLEvent are
   * dispatched, so an event added to that list changes 1.0 output only.
   */
  private void addDefaultCatchs(String event, String target, Element focus, State state) {
    if (!supportsDefaultCatch()) {
      for (int i=0;i<VoiceXMLEvent.length;i++) {
        focus.appendChild(makeDispatchCatch(VoiceXMLEvent[i],event,target,"false",null,state));
      }
      return;
    }
    focus.appendChild(makeDispatchCatch(null,event,target,"false",null,state));
  }

  private Element uieventmapTemplate(Element element,
                                     Element focus,
                                     Environment env,
                                     State state) {
    // With an in attribute only that one event is mapped to out; without it every event is mapped
    // through addDefaultCatchs.
    if (element.hasAttribute("in")) {
      focus.appendChild(makeDispatchCatch(element.getAttribute("in"),
                                          element.getAttribute("out"),
                                          env.target_uid,
                                          "false",
                                          null,
                                          state));
    } else {
      addDefaultCatchs(element.getAttribute("out"),
                       env.target_uid,
                       focus,
                       state);
    }
    return focus;
  }

  /**
   * These catches are active only while handlingEventsVar is false. VoiceXML 1.0 needs one catch
   * per listed event; later versions use a single catch with no event attribute, which matches any
   * event.
   */
  private void addIgnoreCatchs(Element focus, State state) {
    if (!supportsDefaultCatch()) {
      for (int i=0;i<VoiceXMLEvent.length;i++) {
        Element Catch = state.document.createElement("catch");
        Catch.setAttribute("event",VoiceXMLEvent[i]);
        Catch.setAttribute("cond",new StringBuffer().append("!(")
                                                    .append(state.handlingEventsVar)
                                                    .append(")")
                                                    .toString());
        focus.appendChild(Catch);
      }
      return;
    }
    Element Catch = state.document.createElement("catch");
    Catch.setAttribute("cond",new StringBuffer().append("!(")
                                                .append(state.handlingEventsVar)
                                                .append(")")
                                                .toString());
    focus.appendChild(Catch);
  }

  private Element input_secret_textarea_upload_select_choices_uiobjectTemplate(Element element,
                                                                               Element focus,
                                                                               Environment env,
                                                                               State state)
                                                                               throws Exception {

    // The walk stops at html, so an nl outside html has no effect. Names are compared by local
    // name only.
    if (inNl(element)) {
      // Don't process inside <nl> fragment.
      return focus;
    }
    boolean isUIObject = element.getLocalName().equals("uiobject");
    // Only uiobjects of type text/x-vxml become subdialogs. Any other uiobject is passed over with
    // the focus unchanged.
    if (isUIObject
        &&
        (!element.hasAttribute("type")
         ||
         element.getAttribute("type")==null
         ||
         !element.getAttribute("type").equals("text/x-vxml"))) {
      // Don't process non-VoiceXML uiobjects.
      return focus;
    }
    boolean isChoices = element.getLocalName().equals("choices");
    boolean isUpload = element.getLocalName().equals("upload");
    boolean isSelect = element.getLocalName().equals("select") || element.getLocalName().equals("select1");
    // Choices reuse the dialog passed in by choicesTemplate. Every other control opens its own
    // dialog.
    if (!isChoices) {
        focus = newDialog(element,focus,state);
    }
    Element enclosingSelect = isChoices
                              ?
                              enclosingSelect(element)
                              :
                              null;

    // inlineEnv may be the same object as env. Later changes must go through copy(), as at the
    // uieventmap call, or the caller's environment is altered.
    Environment inlineEnv = env;
    if (env.mode==null
        ||
        !env.mode.equals("inline")) {
      inlineEnv = env.copy().setMode("inline");
    }

    if (!isChoices) {
      addPause("pause-before",element,focus,inlineEnv,state);
    }

    // One-element arrays act as out-parameters that voiceType fills. They stay null for choices,
    // upload, select and uiobject, so those get grammars or no type instead of a built-in type.
    String[] VXMLType = {null};
    String[] VXMLConversionType = {null};

    if (!isChoices
        &&
        !isUpload
        &&
        !isSelect
        &&
        !isUIObject) {
      voiceType(VXMLType,VXMLConversionType,element,state);
    }

    Element input = null;
    if (isUpload) {
      input = state.document.createElement("record");
      if (element.hasAttribute("modal")) {
        input.setAttribute("modal",element.getAttribute("modal"));
      }
    } else if (isUIObject) {
      input = state.document.createElement("subdialog");
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata")) {
        input.setAttribute("src",element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata"));
      }
      copyAttr("enctype",element,input);
      copyAttr("method",element,input);
      addCachingParamAttributes(getParamAttributes(cachingParamName,element),input);
      // Each submit param with a uid becomes a var in the dialog, and its name is added to a
      // space-separated namelist. For example, a and b give "a b". The vars are appended before
      // the subdialog, so they precede it in the dialog.
      StringBuffer submitNamelist = null;
      NodeList submitParams = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='submit' and @name]");
      if (submitParams!=null
          &&
          submitParams.getLength()>0) {
        for (int i=0; i<submitParams.getLength(); i++) {
          Element submitParam = (Element)submitParams.item(i);
          boolean used = false;
          if (submitParam.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")) {
            focus.appendChild(makeVar(submitParam.getAttribute("name"),
                                      VoiceXMLDatum(instanceDatum(submitParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")),
                                                    schemaType(submitParam),
                                                    sayasType(submitParam,false),
                                                    state),
                                      state));
            used = true;
          }
          if (used) {
            if (submitNamelist==null) {
              submitNamelist = new StringBuffer(submitParam.getAttribute("name"));
            } else {
              submitNamelist.append(" ");
              submitNamelist.append(submitParam.getAttribute("name"));
            }
          }
        }
        if (submitNamelist!=null) {
          input.setAttribute("namelist",submitNamelist.toString());
          // Set only when at least one submit var was emitted.
          state.staleScope = true;
        }
      }
      NodeList inParams = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='in' and @name]");
      if (inParams!=null
          &&
          inParams.getLength()>0) {
        for (int i=0; i<inParams.getLength(); i++) {
          Element inParam = (Element)inParams.item(i);
          if (inParam.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")) {
            input.appendChild(makeParam(inParam.getAttribute("name"),
                                        "expr",
                                        VoiceXMLDatum(instanceDatum(inParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")),
                                                      schemaType(inParam),
                                                      sayasType(inParam,false),
                                                      state),
                                        state));
          }
        }
      }
    } else {
      input = state.document.createElement("field");
      if (element.hasAttribute("modal")) {
        input.setAttribute("modal",element.getAttribute("modal"));
      }
    }
    focus.appendChild(input);

    String inputDummy = makeScreech("DummyInput",state);
    input.setAttribute("name",inputDummy);
    if (VXMLType[0]!=null) {
      input.setAttribute("type",VXMLType[0]);
    } else if (!isUIObject) {
      // Choices use the grammars of their enclosing select, since they write to that select's
      // instance.
      insertFormControlGrammars(isChoices ? enclosingSelect : element,input,state);
    }
    String uid = getUID(element);
    String formControlUid = isChoices ? getUID(enclosingSelect) : uid;
    String formControlSchemaType = schemaType(isChoices ? enclosingSelect : element);
    if (uid!=null) {
      // Records which dialog holds the control, keyed by uid. A later control with the same uid
      // overwrites the entry.
      state.focusDialogs.put(uid,focus.getAttribute("id"));
    }

    if (isChoices) {
      // A choices field is active only while the selector holds its own option value, which is
      // state.screech + "Choices_" + uid, set by choicesTemplate. The filled handler of the
      // enclosing select stores that value in the selector when the caller picks the choices
      // option.
      addNormalSelectorCond(new StringBuffer().append(state.selectorVar)
                                              .append(" == '")
                                              .append(env.value)
                                              .append("'")
                                              .toString(),
                            null,
                            input,
                            state);
    } else if (isUIObject) {
      // The subdialog runs only while event handling is off. addUpdateActivation turns event
      // handling on after a successful fill.
      input.setAttribute("cond",
                         new StringBuffer().append("!").append(state.handlingEventsVar).toString());
    } else {
      addNormalCond(formControlUid,input,state);
    }

    applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                   true,
                   element,
                   input,
                   inlineEnv,
                   state);
    if (uid!=null) {
      if (isUIObject) {
        applyTemplates("*[local-name(.)='uieventmap' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @out]",
                       false,
                       element,
                       input,
                       inlineEnv.copy().setTargetUID(uid),
                       state);
        addIgnoreCatchs(input,state);
      } else {
        addDispatchCatchs(uid,null,input,state);
      }
    }
    if (isSelect
        ||
        isChoices) {
      // Options must exist before addFilled runs, because it reads the option children of the
      // input to build the choices test. Reordering these calls would leave choicesTest null.
      applyTemplates("*[local-name(.)='item' or local-name(.)='choices' or local-name(.)='itemset']",
                     false,
                     element,
                     input,
                     inlineEnv,
                     state);
    }
    addFilled(uid,formControlUid,inputDummy,VXMLConversionType[0],formControlSchemaType,element,input,inlineEnv,state);

    if (!isChoices) {
      addPause("pause-after",element,focus,inlineEnv,state);
    }

    return focus;
  }

  private Element itemTemplate(Element element,
                               Element focus,
                               Environment env,
                               State state)
                               throws Exception {
    String value = null;
    String text = null;
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","value")) {
      value = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","value");
    }
    NodeList labels = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (labels.getLength()>0) {
      text = extractText((Element)labels.item(0));
    } else {
      text = "";
    }
    // An item without a value produces no option. A missing label gives an option with empty text.
    if (value!=null) {
      focus.appendChild(makeOption(value,text,state));
    }
    return focus;
  }

  private Element choicesTemplate(Element element,
                                  Element focus,
                                  Environment env,
                                  State state)
                                  throws Exception {
    String value = new StringBuffer().append(state.screech)
                                     .append("Choices_")
                                     .append(getUID(element))
                                     .toString();
    String text = null;
    NodeList labels = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (labels.getLength()>0) {
      text = extractText((Element)labels.item(0));
    } else {
      text = "";
    }
    focus.appendChild(makeOption(value,text,state));
    // The focus is the field of the enclosing select. The nested field for these choices is built
    // in the same dialog, and the call opens no new dialog because the element is a choices
    // element.
    Element form = (Element)focus.getParentNode();
    input_secret_textarea_upload_select_choices_uiobjectTemplate(element,form,env.copy().setValue(value),state);
    return focus;
  }

  private Element outputTemplate(Element element,
                                 Element focus,
                                 Environment env,
                                 State state)
                                 throws Exception {
    String uid = getUID(element);
    StringBuffer inlineValue = null;
    // Server-played outputs speak the element's own text instead of reading the instance. Text
    // nodes are joined, so "12" and "34" give '1234', escaped and quoted as a literal.
    if (env.serverPlayed) {
      NodeList texts = ((XMLNode)element).selectNodes("text()");
      if (texts != null) {
	  for (int i=0; i<texts.getLength(); i++) {
	      if (inlineValue==null) {
		  inlineValue = new StringBuffer(texts.item(i).getNodeValue());
	      } else {
		  inlineValue.append(texts.item(i).getNodeValue());
	      }
	  }
      }
    }

    Environment inlineEnv = env.copy().setMode("inline");
    focus = addPause("pause-before",element,focus,inlineEnv,state);
    focus = applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                           true,
                           element,
                           focus,
                           inlineEnv,
                           state);

    // With neither a uid nor inline text, only the label and pauses are emitted.
    if (uid != null
        ||
        inlineValue != null) {
      focus = conditionalNewPrompt(element,focus,inlineEnv,state);
      String type = schemaType(element);
      String sayasType = sayasType(element,focus);
      Element innerFocus = focus;
      if (inlineValue != null) {
        // The literal path always wraps in the say-as element regardless of version. Only the
        // instance path below uses the class attribute under 1.0.
        if (sayasType != null) {
          innerFocus = state.document.createElement(state.sayasElement);
          innerFocus.setAttribute(state.sayasTypeAttr,sayasType);
          focus.appendChild(innerFocus);
        }
        innerFocus.appendChild(makeValue(VoiceXMLDatum(new StringBuffer().append("'")
                                                                         .append(escapeExpr(inlineValue.toString()))
                                                                         .append("'")
                                                                         .toString(),
                                                       type,
                                                       sayasType,
                                                       state),
                                         state));
      } else {
        Element val = makeValue(VoiceXMLDatum(instanceDatum(uid),type,sayasType,state),state);
        if (sayasType != null) {
          if (VoiceXMLVersion().equals("1.0")) {
            val.setAttribute("class",sayasType);
          } else {
            innerFocus = state.document.createElement(state.sayasElement);
            innerFocus.setAttribute(state.sayasTypeAttr,sayasType);
            focus.appendChild(innerFocus);
          }
        }
        innerFocus.appendChild(val);
      }
    }
    focus = addPause("pause-after",element,focus,inlineEnv,state);
    return focus;
  }

  static class Environment {
    public String mode = null;
    public String value = null;
    public String target_uid = null;
    public String header = null;
    public boolean serverPlayed = false;
    /**
     * Copies field by field. The setters mutate and return this, so calling setMode or setValue
     * without copy() first changes the environment shared with the caller.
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

}
