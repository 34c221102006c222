// Stand-in for the XForms processor library's constants (the maker's library can't be had):
// element, attribute, action, event, method and namespace names. All are compile-time constants,
// so they are interned and the code may compare them with ==.
package oracle.xml.xforms;

public interface XFormsConstants
{
  // namespaces
  String XFORMS_NAMESPACE_URI = "http://www.w3.org/2002/xforms/cr";
  String XHTML_NAMESPACE_URI = "http://www.w3.org/1999/xhtml";
  String MXML_NAMESPACE_URI = "http://xmlns.oracle.com/2002/MobileXML";
  String EVENT_NAMESPACE_URI = "http://www.w3.org/2001/xml-events";
  String SRGS_NAMESPACE_URI = "http://www.w3.org/2001/06/grammar";
  String XML_SCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";
  String XML_SCHEMA_INSTANCE_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";

  // XHTML elements
  String HTML = "html";
  String BODY = "body";

  // XForms model elements
  String MODEL = "model";
  String INSTANCE = "instance";
  String SUBMISSION = "submission";
  String BIND = "bind";
  String EXTENSION = "extension";

  // XForms UI elements
  String INPUT = "input";
  String SECRET = "secret";
  String TEXTAREA = "textarea";
  String OUTPUT = "output";
  String UPLOAD = "upload";
  String RANGE = "range";
  String TRIGGER = "trigger";
  String SUBMIT = "submit";
  String SELECT = "select";
  String SELECT1 = "select1";
  String CHOICES = "choices";
  String ITEM = "item";
  String ITEMSET = "itemset";
  String VALUE = "value";
  String LABEL = "label";
  String HELP = "help";
  String HINT = "hint";
  String ALERT = "alert";
  String GROUP = "group";
  String SWITCH = "switch";
  String CASE = "case";
  String REPEAT = "repeat";

  // MobileXML elements
  String UIOBJECT = "uiobject";
  String UIPARAM = "uiparam";

  // XForms actions
  String ACTION = "action";
  String DISPATCH = "dispatch";
  String REBUILD = "rebuild";
  String RECALCULATE = "recalculate";
  String REVALIDATE = "revalidate";
  String REFRESH = "refresh";
  String SETFOCUS = "setfocus";
  String LOAD = "load";
  String SETVALUE = "setvalue";
  String SEND = "send";
  String RESET = "reset";
  String MESSAGE = "message";
  String TOGGLE = "toggle";
  String SETINDEX = "setindex";

  // attributes
  String ID = "id";
  String REF = "ref";
  String NODESET = "nodeset";
  String SRC = "src";
  String RESOURCE = "resource";
  String SHOW = "show";
  String TARGET = "target";
  String NAME = "name";
  String CONTROL = "control";
  String METHOD = "method";
  String REPLACE = "replace";
  String SEPARATOR = "separator";
  String TYPE = "type";
  String NAVINDEX = "navindex";
  String SELECTED = "selected";
  String READONLY = "readonly";
  String RELEVANT = "relevant";
  String REQUIRED = "required";
  String T_LENGTH = "tlength";

  // XML Events attributes and values
  String EVENT = "event";
  String OBSERVER = "observer";
  String PHASE = "phase";
  String EVENT_PROPAGATE = "propagate";
  String EVENT_DEFAULT_ACTION = "defaultAction";
  String EVENT_STOP = "stop";
  String EVENT_CANCEL = "cancel";

  // submission methods
  String METHOD_GET = "get";
  String METHOD_POST = "post";
  String METHOD_PUT = "put";
  String METHOD_URLENCODED_POST = "urlencoded-post";
  String METHOD_FORM_DATA_POST = "form-data-post";
  /** The request parameter that carries a posted instance. */
  String INSTANCE_DATA_NAME = "xformsInstanceData";

  String TRUE = "true";
  String FALSE = "false";
  /** Separates the row positions appended to a control's unique id. */
  String REPEAT_INDEX_DELIMITER = "a";
}
