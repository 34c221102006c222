/*
 * Builds grammar elements holding GSL grammar text for the VoiceGenie gateway, either from plain
 * prompt text or from an XML grammar of rule, item, one-of, token, ruleref and tag elements. The
 * text path lowercases letters or spells keys as DTMF names and appends a dummy slot. The XML path
 * writes an optional root entry and then walks each rule's children recursively, with every
 * handler appending to one shared StringBuffer in document order. Voice mode wraps expansions in
 * parentheses, alternatives in brackets and tags in braces. DTMF mode writes bare key names and
 * drops rule references, tags, ranged repeats and one-of elements that do not have exactly one
 * item.
 */
package oracle.panama.core.xform;

import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VoiceGenie extends VoiceGenieBase {
    /**
     * Used as a separator and as the replacement for every character that NormalizedText or
     * GSL_DTMFText does not keep.
     */
    private final String space = " ";

    /**
     * Only the exact string application/x-gsl is rewritten; any other type passes through
     * unchanged whatever lang is, and a null type throws NullPointerException.
     */
    protected String TranslatedMIMEType(String lang, String type) {
        if(type.equals("application/x-gsl"))
          return "application/x-voicegenie-nuance";
        else
          return type;
    }

    protected String GeneratedGrammarMIMEType(String initialMode, String lang) {
        return "application/x-voicegenie-nuance";
    }

    /**
     * Any callPad other than voice yields a dtmf element, but TextToGSL fills the parentheses only
     * for voice or dtmf. Example: text "Yes!", callGram "g1" and voice give .AGg1 ( yes  ) { <
     * g1DummySlot "" > } with the trailing space.
     */
    protected Element TextToGrammar(String text, String initialMode,
                                  String callPad, String callGram, Document d) {
        Element e = null;
        if (callPad.equals("voice")) {
            e = d.createElement("grammar");
            e.setAttribute("type","application/x-voicegenie-nuance");
        }
        else
            e = d.createElement("dtmf");

        // The grammar always fills a dummy slot with an empty string
        e.appendChild(d.createTextNode(".AG"+callGram+space+
                                       TextToGSL(text,callPad)+
                              " { < "+callGram+"DummySlot \"\" > } "));

        return e;
    }

    /**
     * Keeps the length of text: each letter becomes lower case and every other character a space,
     * so "Hi, 2u" becomes "hi   u"; empty input gives empty output.
     */
    private String NormalizedText(String text) {
        String normalized = "";

        for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);

            if(Character.isLetter(ch))
              normalized += Character.toLowerCase(ch);
            else
              normalized += space;
        }

        return normalized;
    }

    /**
     * Each digit becomes dtmf-<digit>, '*' dtmf-star and '#' dtmf-pound, all padded by spaces, and
     * anything else one space; "1#" gives " dtmf-1  dtmf-pound ".
     */
    private String GSL_DTMFText(String text) {
        String DTMF = "";

        for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);

            if(Character.isDigit(ch))
              DTMF += " dtmf-"+ch+" ";
            else if(ch == '*')
              DTMF += " dtmf-star ";
            else if(ch == '#')
              DTMF += " dtmf-pound ";
            else
              DTMF += space;
        }

        return DTMF;
    }

    /**
     * A callPad that is neither voice nor dtmf leaves the parentheses empty, giving "(  )".
     */
    private String TextToGSL(String text, String callPad) {
        String GSLGrammar = "( ";

        if (callPad.equals("voice"))
          GSLGrammar += NormalizedText(text);
        else if (callPad.equals("dtmf"))
          GSLGrammar += GSL_DTMFText(text);

        return GSLGrammar+" )";
    }

    /**
     * Only a mode attribute equal to "dtmf" gives a dtmf element; an absent mode reads as the
     * empty string and so selects voice.
     */
    protected Element XMLToGrammar(String grammarName, String initialMode, String callGram,
                                   String grammarPlacement,
                                   Element xmlGram, Document d) throws Exception {
        Element e = null;
        String callPadMode = null;

        if (xmlGram.getAttribute("mode").equals("dtmf")) {
            e = d.createElement("dtmf");
            callPadMode = "dtmf";
        }
        else {
            e = d.createElement("grammar");
            e.setAttribute("type","application/x-voicegenie-nuance");
            callPadMode = "voice";
        }

        StringBuffer GSL = new StringBuffer();
        String rootRule = null;

        // A missing root is held as the empty string, so the later equals checks need no null
        // test.
        if (xmlGram.hasAttribute("root"))
          rootRule = xmlGram.getAttribute("root");
        else
          rootRule = "";

        // Only voice grammars with a root get the top-level entry; root "main" with callGram "g1"
        // writes .RootGrammarg1 ( Main ), and the dummy slot follows only for link or choice
        // initial modes.
        if (!rootRule.equals("") && (callPadMode.equals("voice"))) {

            GSL.append(".RootGrammar");
            GSL.append(callGram);
            GSL.append(" ( ");
            GSL.append(Capitalize(rootRule));
            GSL.append(" ) ");

            if(initialMode.equals("link") ||
               initialMode.equals("choice")) {
                GSL.append(" { < "+callGram+"DummySlot \"\" > } ");

            }

        }

        // In voice mode each rule child becomes its own named GSL rule.
        if (callPadMode.equals("voice")) {
            NodeList ruleList =
                ((XMLNode) xmlGram).selectNodes("*[local-name(.)='rule']");

            for(int i = 0; i < ruleList.getLength(); ++i)
                ruleProc(callPadMode,rootRule,(Element) ruleList.item(i),GSL);
        }
        else
          if(rootRule != null && !rootRule.equals("")) {
            NodeList ruleList =
                ((XMLNode) xmlGram).
                    selectNodes("*[local-name(.)='rule' and position()=1]");

            for(int i = 0; i < ruleList.getLength(); ++i)
                ruleProc(callPadMode,rootRule,(Element) ruleList.item(i),GSL);
        }

        // All generated rule text goes into a single text node of the element.
        e.appendChild(d.createTextNode(GSL.toString()));

        return e;
    }

    /**
     * Upper-cases the first character only, so "yesNo" becomes "YesNo"; an empty id throws
     * StringIndexOutOfBoundsException.
     */
    private  String Capitalize(String ruleId) {
        return Character.toUpperCase(ruleId.charAt(0))+ruleId.substring(1);
    }

    /**
     * In voice mode a rule becomes Id ( expansions ), prefixed by a dot when scope is public, so
     * public rule "main" gives .Main ( ... ); DTMF mode writes only the expansions.
     */
    private  void ruleProc(String callPadMode, String rootRule,
                                    Element xmlRule, StringBuffer GSL) throws Exception{

        if (callPadMode.equals("voice")) {
            if (xmlRule.hasAttribute("scope") &&
                    xmlRule.getAttribute("scope").equals("public")) {
                GSL.append(".");

            }

            GSL.append(Capitalize(xmlRule.getAttribute("id")));
            GSL.append(" ( ");
        }

        ruleExpansionsProc(callPadMode,rootRule,
                           xmlRule.getAttribute("id"),xmlRule,GSL);

        if (callPadMode.equals("voice")) {
            GSL.append(" ) ");

        }

    }

    /**
     * Selecting elements and text nodes in one union keeps mixed text and elements in document
     * order; whitespace-only text is skipped and each element goes to its handler, which appends
     * to the same buffer.
     */
    private void ruleExpansionsProc(String callPadMode, String rootRule,
                                             String ruleId, Element e, StringBuffer GSL)
        throws Exception{
        NodeList ruleExpansions =
            ((XMLNode) e).selectNodes("*[local-name(.)='token' or local-name(.)='ruleref' " +
                                      "or local-name(.)='item' or local-name(.)='one-of' " +
                                      "or local-name(.)='tag']|text()");

        for(int i = 0; i < ruleExpansions.getLength(); ++i) {
            Node re = ruleExpansions.item(i);

            if (re.getNodeType() == Node.TEXT_NODE && !((XMLText) re).isWhiteSpaceNode())
              textProc(callPadMode,re.getNodeValue(),GSL);
            else if (re.getNodeType() == Node.ELEMENT_NODE) {
                Element ce = (Element) re;
                String ceName = ce.getNodeName();

                if (ceName.equals("token"))
                  tokenProc(callPadMode,rootRule,ruleId,ce,GSL);
                else if (ceName.equals("ruleref"))
                  rulerefProc(callPadMode,rootRule,ruleId,ce,GSL);
                else if (ceName.equals("item"))
                  itemProc(callPadMode,rootRule,ruleId,ce,GSL);
                else if (ceName.equals("one-of"))
                  oneOfProc(callPadMode,rootRule,ruleId,ce,GSL);
                else if (ceName.equals("tag"))
                  tagProc(callPadMode,rootRule,ruleId,ce,GSL);
            }
        }
    }

    /**
     * Voice text is lowercased and parenthesised as one sequence; DTMF text becomes key names with
     * no parentheses.
     */
    private void textProc( String callPadMode, String text, StringBuffer GSL) {

        if (callPadMode.equals("voice"))
          GSL.append(" ( ");

        GSL.append(callPadMode.equals("dtmf") ? GSL_DTMFText(text) : NormalizedText(text));

        if (callPadMode.equals("voice"))
          GSL.append(" ) ");
    }

    /**
     * Concatenates only the token's direct text children; text inside nested elements is not read.
     */
    private void tokenProc( String callPadMode, String rootRule, String ruleId,
                                     Element xmlToken, StringBuffer GSL) throws Exception {

        if (callPadMode.equals("voice"))
          GSL.append(" ( ");

        NodeList texts =
            ((XMLNode) xmlToken).selectNodes("text()");

        if (texts != null) {

            for(int i = 0; i < texts.getLength(); ++i)
                GSL.append(callPadMode.equals("dtmf") ? GSL_DTMFText((texts.item(i)).getNodeValue())
                                                      : NormalizedText((texts.item(i)).getNodeValue()));

        }

        if (callPadMode.equals("voice"))
          GSL.append(" ) ");
    }

    /**
     * Only a voice-mode local reference without special or alias writes anything: uri "#city"
     * gives ( City:city ), while other uris and every DTMF reference add nothing.
     */
    private void rulerefProc( String callPadMode, String rootRule, String ruleId,
                                       Element ruleref, StringBuffer GSL) {
        if ((callPadMode.equals("voice"))&& !ruleref.hasAttribute("special") &&
                !ruleref.hasAttribute("alias")) {
            String uri = null;

            if (ruleref.hasAttribute("uri") && (uri = ruleref.getAttribute("uri")).startsWith("#")) {
                GSL.append(" ( ");
                GSL.append(Capitalize(uri.substring(1)));

                GSL.append(":");

                GSL.append(uri.substring(1));

                GSL.append(" )");
            }
        }
    }

    /**
     * A repeat of "m-n" or "m-" is unrolled only in voice mode, with the text after the dash as
     * maximum (empty when open-ended); a plain number n is passed as both minimum and maximum. A
     * non-numeric bound, such as the empty minimum of "-3", throws NumberFormatException.
     */
    private void itemProc(String callPadMode, String rootRule, String ruleId,
                                   Element item, StringBuffer GSL) throws Exception {
        if (callPadMode.equals("voice"))
          GSL.append(" ( ");

        String repeat = null;
        int dash = -1;

        if (item.hasAttribute("repeat") && !(repeat = item.getAttribute("repeat")).equals("")){

            if ((dash = repeat.indexOf('-')) != -1) {
                if (callPadMode.equals("voice"))
                  RepeatProc(callPadMode,rootRule,ruleId,
                             Integer.parseInt(repeat.substring(0,dash)),
                             repeat.substring(dash+1),item,GSL);
            }
            else
              RepeatProc(callPadMode,rootRule,ruleId,
                         Integer.parseInt(repeat),repeat,item,GSL);

        }
        else
          ruleExpansionsProc(callPadMode,rootRule,ruleId,item,GSL);

        if (callPadMode.equals("voice"))
          GSL.append(" ) ");
    }

    /**
     * Unrolls recursively: one required copy per unit of minrep, then one optional copy per
     * remaining unit of maxrep, stopping at minrep 0 with maxrep "0"; an empty maxrep ends with *
     * from 0 or + from 1. Example: "2-4" gives ( X ) ( X ) (?( X )) (?( X )), and "3-" gives ( X )
     * ( X ) (+( X )).
     */
    private void RepeatProc(String callPadMode, String rootRule, String ruleId,
                                     int minrep, String maxrep, Element item, StringBuffer GSL)
        throws Exception {

        if (minrep == 0)
            if (!maxrep.equals("0"))
                if (maxrep.equals("")) {
                    GSL.append(" (*( ");
                    ruleExpansionsProc(callPadMode,rootRule,ruleId,item,GSL);
                    GSL.append(" )) ");
                }
                else {
                    GSL.append(" (?( ");
                    ruleExpansionsProc(callPadMode,rootRule,ruleId,item,GSL);
                    GSL.append(" )) ");
                    RepeatProc(callPadMode,rootRule,ruleId,0,(Integer.parseInt(maxrep)-1)+"",item,GSL);
                }
            else;
        else if (minrep == 1 && maxrep.equals("")) {
            GSL.append(" (+( ");
            ruleExpansionsProc(callPadMode,rootRule,ruleId,item,GSL);
            GSL.append(" )) ");
        }
        else if (maxrep.equals("")) {
            GSL.append(" ( ");
            ruleExpansionsProc(callPadMode,rootRule,ruleId,item,GSL);
            GSL.append(" ) ");
            RepeatProc(callPadMode,rootRule,ruleId,minrep-1,maxrep,item,GSL);
        }
        else {
            // The copy is parenthesised only in voice mode, so an exact DTMF repeat of "3" writes
            // the keys three times in a row.
            if (callPadMode.equals("voice"))
              GSL.append(" ( ");
            ruleExpansionsProc(callPadMode,rootRule,ruleId,item,GSL);

             if (callPadMode.equals("voice"))
               GSL.append(" ) ");
            RepeatProc(callPadMode,rootRule,ruleId,minrep-1,
                       (Integer.parseInt(maxrep)-1)+"",item,GSL);
        }

    }

    /**
     * Voice alternatives become [ ( a ) ( b ) ], each item parenthesised by itemProc; in DTMF a
     * one-of is written only when it has exactly one item.
     */
    private void oneOfProc(String callPadMode, String rootRule,
                                    String ruleId,  Element oneOf, StringBuffer GSL)
        throws Exception {

        if (callPadMode.equals("voice")) {
            GSL.append(" [ ");
            itemsProc(callPadMode,rootRule,ruleId,oneOf,GSL);
            GSL.append(" ] ");
        }
        else {
            NodeList items =
                ((XMLNode) oneOf).selectNodes("*[local-name(.)='item']");

                if (items.getLength() == 1)
                  itemsProc(callPadMode,rootRule,ruleId,oneOf,GSL);
        }

    }

    /**
     * Only item children are read; other children of the element are ignored.
     */
    private void itemsProc(String callPadMode, String rootRule, String ruleId,
                                    Element e, StringBuffer GSL) throws Exception {

        NodeList items =
            ((XMLNode) e).selectNodes("*[local-name(.)='item']");

        for(int i = 0; i < items.getLength(); ++i)
            itemProc(callPadMode,rootRule,ruleId,(Element) items.item(i),GSL);

    }

    /**
     * Tags count only in voice mode: the tag's text children are joined and written in braces, as
     * slot fills in the root rule, elsewhere as a returned structure when the text holds '=' and
     * as a returned string otherwise.
     */
    private void tagProc(String callPadMode, String rootRule, String ruleId,
                                  Element tag, StringBuffer GSL) throws Exception {
        if (callPadMode.equals("voice")) {
            GSL.append(" { ");
            NodeList texts =
                ((XMLNode) tag).selectNodes("text()");

            String text = null;

            if (texts == null || texts.getLength() == 0)
                text = "";
            else
                if (texts.getLength() != 1) {
                    StringBuffer textbuf = new StringBuffer();

                    for(int i = 0; i < texts.getLength(); ++i)
                        textbuf.append(texts.item(i).getNodeValue());

                    text = textbuf.toString();
                }
                else
                  text = (texts.item(0)).getNodeValue();

            if (rootRule.equals(ruleId))
              SlotFill(text,GSL);
            else
              if (text.indexOf('=') != -1)
                ReturnStruct(text,GSL);
              else
                ReturnString(text,GSL);

            GSL.append(" } ");
        }
    }

    /**
     * Splits at the first ';' and recurses on both sides, joined by a space; each piece splits at
     * its first '=', so "a=1;b=2" gives < a 1 > < b 2 > and "a=b=c" gives < a b=c >. A piece with
     * no '=' adds nothing, and spaces around names are kept.
     */
    private void SlotFill(String command, StringBuffer GSL) {
        int semicolon = -1;
        int equalSign = -1;

        if ((semicolon = command.indexOf(';')) != -1) {
            SlotFill(command.substring(0,semicolon),GSL);

            GSL.append(space);
            SlotFill(command.substring(semicolon+1),GSL);
        }
        else if ((equalSign = command.indexOf('=')) != -1) {
            GSL.append("< ");
            GSL.append(command.substring(0,equalSign));

            GSL.append(space);
            GSL.append(command.substring(equalSign+1));

            GSL.append(" >");
        }
    }

    /**
     * Example: "a=1;b=2" gives return([< a 1 > < b 2 >]).
     */
    private void ReturnStruct(String command, StringBuffer GSL) {
        GSL.append("return([");

        SlotFill(command,GSL);
        GSL.append("])");
    }

    /**
     * The tag text is copied unchanged between the parentheses.
     */
    private void ReturnString(String command, StringBuffer GSL) {
        GSL.append("return(");

        GSL.append(command);
        GSL.append(")");
    }
}
