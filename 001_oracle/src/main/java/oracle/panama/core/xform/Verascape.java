/*
 * Builds grammar text from plain prompts or XML speech grammars and wraps it in a "grammar"
 * element for voice or a "dtmf" element. TextToGrammar handles a flat string; XMLToGrammar walks
 * the rule elements, and each child of a rule is sent to a processor that appends to one shared
 * StringBuffer in document order. The mode, "voice" or "dtmf", is passed down through every call
 * and decides whether names, parentheses and tags are written. The root name and the current rule
 * id decide whether a tag becomes a slot fill or a return value.
 */
package oracle.panama.core.xform;

import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Verascape extends VerascapeBase {

  private final String space = " ";

  protected String GeneratedGrammarMIMEType(String purpose, String lang) {
    return "application/x-gsl";
  }

  /**
   * Any sourceFormat other than "voice" produces a dtmf element, but TextToGSL adds content only
   * for "voice" or "dtmf", so any other format gets an empty "(  )" body.
   */
  protected Element TextToGrammar(String text, String lang, String sourceFormat, String context, Document document) {
    Element grammar = null;
    if (sourceFormat.equals("voice")) {
      grammar = document.createElement("grammar");
      grammar.setAttribute("type", "application/x-gsl");
    } else
      grammar = document.createElement("dtmf");

    grammar.appendChild(document.createTextNode(TextToGSL(text, sourceFormat)));
    return grammar;
  }

  /**
   * Keeps the length of the input: letters are lowercased and every other character, digits
   * included, becomes one space, so "Call 911!" gives "call" followed by five spaces.
   */
  private String NormalizedText(String text) {
    String normalized = "";
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isLetter(c))
        normalized += Character.toLowerCase(c);
      else
        normalized += " ";
    }
    return normalized;
  }

  /**
   * Each digit becomes " dtmf-D ", '*' and '#' become the star and pound tokens, and anything else
   * becomes one space, so "1#" gives " dtmf-1  dtmf-pound ".
   */
  private String GSL_DTMFText(String text) {
    String DTMF = "";
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isDigit(c))
        DTMF += " dtmf-" + c + " ";
      else if (c == '*')
        DTMF += " dtmf-star ";
      else if (c == '#')
        DTMF += " dtmf-pound ";
      else DTMF += " ";
    }
    return DTMF;
  }

  private String TextToGSL(String text, String sourceFormat) {
    String GSLGrammar = "( ";
    if (sourceFormat.equals("voice"))
      GSLGrammar += NormalizedText(text);
    else if (sourceFormat.equals("dtmf"))
      GSLGrammar += GSL_DTMFText(text);
    GSLGrammar += " )";
    return GSLGrammar;
  }

  protected Element XMLToGrammar(String name, String context, String uid, String placement, Element inGrammar, Document document) throws Exception {
    Element grammar = null;
    String mode = null;

    // getAttribute returns an empty string when "mode" is absent, so a grammar with no mode is
    // handled as voice.
    if (inGrammar.getAttribute("mode").equals("dtmf")) {
      grammar = document.createElement("dtmf");
      mode = "dtmf";
    } else {
      grammar = document.createElement("grammar");
      grammar.setAttribute("type", "application/x-gsl");
      mode = "voice";
    }

    StringBuffer GSL = new StringBuffer();
    String root = null;
    if (inGrammar.hasAttribute("root"))
      root = inGrammar.getAttribute("root");
    else root = "";

    // With uid "u1" and root "city", this writes ".RootGrammaru1 ( City ) ". In link or choice
    // context it adds a slot named uid + "DummySlot" filled with an empty string.
    if (!root.equals("") && mode.equals("voice")) {
      GSL.append(".RootGrammar").append(uid).append(" ( ").append(Capitalize(root)).append(" ) ");
      if (context.equals("link") || context.equals("choice"))
        GSL.append(" { < ").append(uid).append("DummySlot \"\" > } ");
    }

    if (mode.equals("voice")) {
      NodeList rules = ((XMLNode) inGrammar).selectNodes("*[local-name(.)='rule']");
      for (int i = 0; i < rules.getLength(); i++) {
        ruleProc(mode, root, (Element) rules.item(i), GSL);
      }
    } else if (root != null && !root.equals("")) {
      // DTMF grammars only use the first rule
      NodeList rules = ((XMLNode) inGrammar).selectNodes("*[local-name(.)='rule' and position()=1]");
      for (int i = 0; i < rules.getLength(); i++)
        ruleProc(mode, root, (Element) rules.item(i), GSL);
    }

    // The whole grammar is stored as a single text node.
    grammar.appendChild(document.createTextNode(GSL.toString()));
    return grammar;
  }

  /**
   * The word must not be empty, because charAt(0) throws on an empty string, so rule ids and rule
   * references need at least one character.
   */
  private String Capitalize(String word) {
    char first = Character.toUpperCase(word.charAt(0));
    String rest = word.substring(1);
    return first + rest;
  }

  /**
   * In voice mode a rule becomes "Id ( ... )", with a leading "." when its scope is public. In
   * dtmf mode only the expansions are written, with no name.
   */
  private void ruleProc(String mode, String root, Element rule, StringBuffer GSL) throws Exception {
    if (mode.equals("voice")) {
      if (rule.hasAttribute("scope") && rule.getAttribute("scope").equals("public"))
        GSL.append(".");
      GSL.append(Capitalize(rule.getAttribute("id"))).append(" ( ");
    }

    ruleExpansionsProc(mode, root, rule.getAttribute("id"), rule, GSL);

    if (mode.equals("voice"))
      GSL.append(" ) ");
  }

  private void ruleExpansionsProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception {
    NodeList ruleExpansions = ((XMLNode) e).selectNodes("*[local-name(.)='token' or local-name(.)='ruleref' or local-name(.)='item' or local-name(.)='one-of' or local-name(.)='tag']|text()");
    for (int i = 0; i < ruleExpansions.getLength(); i++) {
      Node re = ruleExpansions.item(i);
      // Whitespace-only text is skipped.
      if (re.getNodeType() == Node.TEXT_NODE && !(((XMLText) re).isWhiteSpaceNode())) {
        textProc(mode, re.getNodeValue(), GSL);
      } else if (re.getNodeType() == Node.ELEMENT_NODE) {
        Element ce = (Element) re;
        String name = ce.getNodeName();
        if (name.equals("token"))
          tokenProc(mode, root, rule, ce, GSL);
        else if (name.equals("ruleref"))
          rulerefProc(mode, root, rule, ce, GSL);
        else if (name.equals("item"))
          itemProc(mode, root, rule, ce, GSL);
        else if (name.equals("one-of"))
          oneOfProc(mode, root, rule, ce, GSL);
        else if (name.equals("tag"))
          tagProc(mode, root, rule, ce, GSL);
      }
    }
  }

  /**
   * In voice mode each run of text gets its own parentheses. In dtmf mode only the digit tokens
   * are written.
   */
  private void textProc(String mode, String text, StringBuffer GSL) {
    if (mode.equals("voice"))
      GSL.append(" ( ");
    GSL.append(mode.equals("dtmf") ? GSL_DTMFText(text) : NormalizedText(text));
    if (mode.equals("voice"))
      GSL.append(" ) ");
  }

  /**
   * All direct text children are converted and concatenated, so mixed content inside a token is
   * flattened.
   */
  private void tokenProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception {
    if (mode.equals("voice"))
      GSL.append(" ( ");
    NodeList texts = ((XMLNode) e).selectNodes("text()");

    if (texts != null) {
      for (int i = 0; i < texts.getLength(); i++)
        GSL.append(mode.equals("dtmf") ? GSL_DTMFText(texts.item(i).getNodeValue())
                                      : NormalizedText(texts.item(i).getNodeValue()));
    }

    if (mode.equals("voice"))
      GSL.append(" ) ");
  }

  /**
   * Only local references of the form "#name" produce output, and only in voice mode; "#city"
   * becomes " ( City:city )". References with special, alias or a non-local uri, and every
   * reference in dtmf mode, add nothing.
   */
  private void rulerefProc(String mode, String root, String rule, Element e, StringBuffer GSL) {
    if (mode.equals("voice") && !(e.hasAttribute("special") || e.hasAttribute("alias"))) {
      String uri = null;
      if (e.hasAttribute("uri")) {
        uri = e.getAttribute("uri");
        if ((uri).startsWith("#"))
          GSL.append(" ( ").append(Capitalize(uri.substring(1))).append(":").append(uri.substring(1)).append(" )");
      }
    }
  }

  private void itemProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception {
    if (mode.equals("voice"))
      GSL.append(" ( ");

    String repeat = null;
    // A missing or empty repeat expands the children exactly once.
    if (!(e.hasAttribute("repeat")) || (repeat = e.getAttribute("repeat")).equals(""))
      ruleExpansionsProc(mode, root, rule, e, GSL);
    else {
      int dash = -1;
      // Ranges such as "2-4" or "1-" are expanded only in voice mode, so in dtmf mode the item
      // writes nothing. A single number such as "3" is passed as both bounds, which forces an
      // exact count.
      if ((dash = repeat.indexOf('-')) != -1) {
        if (mode.equals("voice"))
          RepeatProc(mode, root, rule, Integer.parseInt(repeat.substring(0, dash)), repeat.substring(dash + 1), e, GSL);
      } else
        RepeatProc(mode, root, rule, Integer.parseInt(repeat), repeat, e, GSL);
    }

    if (mode.equals("voice"))
      GSL.append(" ) ");
  }

  // Expands a repeat range lower..upper; an empty upper bound means unbounded.
  private void RepeatProc(String mode, String root, String rule, int lower, String upper, Element e, StringBuffer GSL) throws Exception {
    // Lower and upper both at "0" is where the recursion ends, and nothing is written.
    if (lower == 0) {
      if (upper.equals("0"))
        ;
      else {
        // An empty upper bound with lower 0 means zero or more copies, written with "*".
        if (upper.equals("")) {
          GSL.append(" (*( ");
          ruleExpansionsProc(mode, root, rule, e, GSL);
          GSL.append(" )) ");
        } else {
          // Writes one optional copy and then recurses with upper minus 1; "0-2" gives two
          // optional copies and then stops at "0".
          GSL.append(" (?( ");
          ruleExpansionsProc(mode, root, rule, e, GSL);
          GSL.append(" )) ");
          RepeatProc(mode, root, rule, 0, (Integer.parseInt(upper) - 1) + "", e, GSL);
        }
      }
    } else if (lower == 1 && upper.equals("")) {
      // One or more copies, written with "+".
      GSL.append(" (+( ");
      ruleExpansionsProc(mode, root, rule, e, GSL);
      GSL.append(" )) ");
    } else if (upper.equals("")) {
      // Writes one required copy per unit of lower and then ends in the "+" case; "2-" gives " ( x
      // ) " followed by " (+( x )) ".
      GSL.append(" ( ");
      ruleExpansionsProc(mode, root, rule, e, GSL);
      GSL.append(" ) ");
      RepeatProc(mode, root, rule, lower - 1, upper, e, GSL);
    } else {
      // Both bounds are lowered together, so "2-3" gives two required copies followed by one
      // optional copy.
      if (mode.equals("voice"))
        GSL.append(" ( ");
      ruleExpansionsProc(mode, root, rule, e, GSL);
      if (mode.equals("voice"))
        GSL.append(" ) ");
      RepeatProc(mode, root, rule, lower - 1, (Integer.parseInt(upper) - 1) + "", e, GSL);
    }
  }

  /**
   * In voice mode the alternatives go inside [ ]. In dtmf mode the one-of is written only when it
   * has exactly one item, so real choice lists add nothing.
   */
  private void oneOfProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception {
    if (mode.equals("voice")) {
      GSL.append(" [ ");
      itemsProc(mode, root, rule, e, GSL);
      GSL.append(" ] ");
    } else if (((XMLNode) e).selectNodes("*[local-name(.)='item']").getLength() == 1)
      itemsProc(mode, root, rule, e, GSL);
  }

  private void itemsProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception {
    NodeList items = ((XMLNode) e).selectNodes("*[local-name(.)='item']");
    for (int i = 0; i < items.getLength(); i++) {
      itemProc(mode, root, rule, (Element) items.item(i), GSL);
    }
  }

  /**
   * Tags are written only in voice mode, inside { }.
   */
  private void tagProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception {
    if (mode.equals("voice")) {
      GSL.append(" { ");
      NodeList texts = ((XMLNode) e).selectNodes("text()");
      String text = null;
      // When the tag has several text nodes, they are joined in document order.
      if (texts == null || texts.getLength() == 0)
        text = "";
      else if (texts.getLength() != 1) {
        StringBuffer textbuf = new StringBuffer();
        for (int i = 0; i < texts.getLength(); i++) {
          textbuf.append(texts.item(i).getNodeValue());
        }
        text = textbuf.toString();
      } else
        text = texts.item(0).getNodeValue();

      // "rule" is the id of the enclosing rule. Tags directly inside the root rule fill slots,
      // while tags in other rules return a value.
      if (root.equals(rule))
        SlotFill(text, GSL);
      else {
        if (text.indexOf('=') != -1)
          ReturnStruct(text, GSL);
        else
          ReturnString(text, GSL);
      }

      GSL.append(" } ");
    }
  }

  /**
   * Splits on the first ';' and recurses on each side, then splits a segment on its first '='. So
   * "a=1;b=2" gives "< a 1 > < b 2 >", and a segment with no '=' writes nothing.
   */
  private void SlotFill(String command, StringBuffer GSL) {
    int semicolon = -1;
    int equals = -1;
    if ((semicolon = command.indexOf(';')) != -1) {
      SlotFill(command.substring(0, semicolon), GSL);
      GSL.append(" ");
      SlotFill(command.substring(semicolon + 1), GSL);
    } else if ((equals = command.indexOf('=')) != -1) {
      GSL.append("< ").append(command.substring(0, equals)).append(" ").append(command.substring(equals + 1)).append(" >");
    }
  }

  /**
   * "x=1" gives "return([< x 1 >])".
   */
  private void ReturnStruct(String command, StringBuffer GSL) {
    GSL.append("return([");
    SlotFill(command, GSL);
    GSL.append("])");
  }

  /**
   * The value is written exactly as given, with no quoting.
   */
  private void ReturnString(String value, StringBuffer GSL) {
    GSL.append("return(").append(value).append(")");
  }
}
