/*
 * Turns XForm grammar content into GSL text for the Motorola gateway, built either from a plain
 * string or from an XML grammar element made of rule, item, one-of, ruleref, tag and token
 * children. Plain text goes through TextToGSL, which lowercases letters for voice or spells
 * digits, star and pound as dtmf- tokens. XML grammars are walked top down: XMLToGrammar writes an
 * optional root header, ruleProc wraps each rule, and ruleExpansionsProc sends each child to its
 * handler, every handler appending to one shared StringBuffer. The mode string is passed down
 * every call and decides whether brackets, rule names, references and tags are written at all.
 */
package oracle.panama.core.xform;

import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Motorola extends MotorolaBase {
    private final String space = " ";

    /**
     * Gives the same GSL type whatever the name and mode.
     */
    protected String GeneratedGrammarMIMEType(String Name, String Mode) {
        return "application/x-gsl";        
    }
    
    /**
     * Only "voice" gets a typed grammar element; every other mode gets a dtmf element, and since
     * TextToGSL only fills "voice" and "dtmf", any other mode yields the body "(  )".
     */
    protected Element TextToGrammar(String Name, String Context, String Mode, 
                                    String ID, Document XFormDoc)
    {
        Element            grammar = null;
        
        if (Mode.equals("voice")) {
            grammar = XFormDoc.createElement("grammar");
            grammar.setAttribute("type", "application/x-gsl");
        } else {
            grammar = XFormDoc.createElement("dtmf");
        }        
        grammar.appendChild(XFormDoc.createTextNode(TextToGSL(Name, Mode)));
        
        return grammar;
    }
    
    /**
     * Keeps the length of the input: each letter is lowercased and every other character, digits
     * included, becomes one space, so "Yes, No2" gives "yes  no ".
     */
    private String  NormalizedText(String txt) {
        String          normalized = "";
        int             i;
        char            ch;

        for (i = 0; i < txt.length(); i++) {
            ch = txt.charAt(i);
            if (Character.isLetter(ch))
                normalized = normalized + Character.toLowerCase(ch);
            else
                normalized = normalized + " ";
        }

        return normalized;
    }
    
    /**
     * Example: "1*#" gives " dtmf-1  dtmf-star  dtmf-pound "; any other character adds a single
     * space, so the extra spaces only separate tokens.
     */
    private String  GSL_DTMFText(String txt) {
        String          DTMF = "";
        int             i;
        char            ch;
        
        for (i = 0; i < txt.length(); i++) {
            ch = txt.charAt(i);
            if (Character.isDigit(ch))
                DTMF = DTMF + " dtmf-" + ch + " ";
            else if (ch == '*')
                DTMF = DTMF + " dtmf-star " ;
            else if (ch == '#')
                DTMF = DTMF + " dtmf-pound ";
            else
                DTMF = DTMF + " ";
        }
        return DTMF;
    }
    
    private String TextToGSL(String Text, String Mode)
    {
        String	GSLGrammar = "( ";
        
        if (Mode.equals("voice"))
            GSLGrammar += NormalizedText(Text);
        else if (Mode.equals("dtmf"))
            GSLGrammar += GSL_DTMFText(Text);
        
        return GSLGrammar + " )";
    }

    /**********************************************************************
     *
     * GSL generation code for XML grammars, for Motorola
     *
     **********************************************************************/

    protected Element XMLToGrammar(String Name, String Context, String ID, 
                                   String URI, Element InGrammar,
                                   Document XFormDoc) throws Exception {
        Element         grammar = null;
        String		mode = null;
        
        // A missing or different mode attribute is treated as voice.
        if (InGrammar.getAttribute("mode").equals("dtmf")) {
            grammar = XFormDoc.createElement("dtmf");
            mode = "dtmf";
        }
        else {
            grammar = XFormDoc.createElement("grammar");
            grammar.setAttribute("type", "application/x-gsl");
            mode = "voice";
        }
        StringBuffer     GSL = new StringBuffer();
        
        String          root = null;
        if (InGrammar.hasAttribute("root")) {
            root = InGrammar.getAttribute("root");
        }
        else {
            // a missing root is recorded as the empty string
            root = "";
        }

        // Example: root "main", ID "g1" and Context "link" give ".RootGrammarg1 ( Main )  { <
        // g1DummySlot "" > } "; the non-empty check also keeps Capitalize from reading an empty
        // string.
        if (!root.equals("") && mode.equals("voice")) {
            GSL.append(".RootGrammar");
            GSL.append(ID);
            GSL.append(" ( ");
            GSL.append(Capitalize(root));
            GSL.append(" ) ");
            if (Context.equals("link") || Context.equals("choice")) {
                GSL.append(" { < ");
                GSL.append(ID);
                // empty string
                GSL.append("DummySlot \"\" > } ");
            }
        }

        // Voice converts every rule child; DTMF needs a root and converts only the first rule, and
        // without a root the DTMF body stays empty.
        if (mode.equals("voice")) {
            NodeList        rules = ((XMLNode)InGrammar).selectNodes("*[local-name(.)='rule']");
            for (int i = 0; i < rules.getLength(); i++) {
                ruleProc(mode, root, (Element) rules.item(i), GSL);
            }

        }
        else if (root != null && !root.equals("")) {
            // DTMF: only the first rule is processed
            NodeList        rules = ((XMLNode)InGrammar).selectNodes("*[local-name(.)='rule' and position()=1]");
            for (int i = 0; i < rules.getLength(); i++) {
                ruleProc(mode, root, (Element) rules.item(i), GSL);
            }
        }
        
        grammar.appendChild(XFormDoc.createTextNode(GSL.toString()));
        return grammar;
    }
    
    /**
     * Uppercases only the first character, so an empty name makes charAt throw
     * StringIndexOutOfBoundsException.
     */
    private String Capitalize(String name)
    {
        return new StringBuffer().append(Character.toUpperCase(name.charAt(0))).append( name.substring(1)).toString();
    }
	        
    /**
     * In voice a rule becomes "Id ( ... )", with a leading dot for public scope; in DTMF only its
     * expansions are written, with no name or brackets.
     */
    private void ruleProc(String mode, String root, Element e, StringBuffer GSL) throws Exception
    {
        if (mode.equals("voice")) {
            if (e.hasAttribute("scope") && e.getAttribute("scope").equals("public")) {
                GSL.append(".");
            }
            GSL.append(Capitalize(e.getAttribute("id")));
            GSL.append(" ( ");
        }
        ruleExpansionsProc(mode, root, e.getAttribute("id"), e, GSL);
	if (mode.equals("voice")) {
            GSL.append(" ) ");
        }
    }
    
    private void ruleExpansionsProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception
    {
        // Text children are selected along with elements so that bare words inside a rule are
        // kept; whitespace-only text nodes are skipped below.
        NodeList        ruleExpansions = ((XMLNode)e).selectNodes("*[local-name(.)='token' or local-name(.)='ruleref' or local-name(.)='item' or local-name(.)='one-of' or local-name(.)='tag']|text()");

        for (int i = 0; i < ruleExpansions.getLength(); i++) {
            Node re = ruleExpansions.item(i);
            if (re.getNodeType() == Node.TEXT_NODE && !((XMLText) re).isWhiteSpaceNode()) {
                textProc(mode, re.getNodeValue(), GSL);
            }
            else if (re.getNodeType() == Node.ELEMENT_NODE) {
                Element ce = (Element)re;
                String name = ce.getNodeName();
                if (name.equals("token")) {
                    tokenProc(mode, root, rule, ce, GSL);
                }
                else if (name.equals("ruleref")) {
                    rulerefProc(mode, root, rule, ce, GSL);
                }
                else if (name.equals("item")) {
		    itemProc(mode, root, rule, ce, GSL);
                }
                else if (name.equals("one-of")) {
		    oneOfProc(mode, root, rule, ce, GSL);
                }
                else if (name.equals("tag")) {
		    tagProc(mode, root, rule, ce, GSL);
                }
            }
        }
    }

    /**
     * Wraps free text in its own voice group so it reads as one sequence next to sibling
     * expansions.
     */
    private void textProc(String mode, String text, StringBuffer GSL)
    {
        if (mode.equals("voice")) {
            GSL.append(" ( ");
        }
        GSL.append(mode.equals("dtmf") ? GSL_DTMFText(text) : NormalizedText(text));
        if (mode.equals("voice")) {
            GSL.append(" ) ");
        }            
    }
    
    private void tokenProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception
    {
        if (mode.equals("voice")) {
            GSL.append(" ( ");
        }
        // Every text child of the token is converted and appended in order, with no separator
        // added between them.
        NodeList		texts = ((XMLNode)e).selectNodes("text()");
        if (texts != null) {
            for (int i = 0; i < texts.getLength(); i++) {
                GSL.append(mode.equals("dtmf") ? GSL_DTMFText(texts.item(i).getNodeValue())
                                              : NormalizedText(texts.item(i).getNodeValue()));
            }
        }
	if (mode.equals("voice")) {
            GSL.append(" ) ");
        }    
    }
    
    /**
     * Example: uri "#city" in voice gives " ( City:city )"; non-local URIs, special or aliased
     * references and all of DTMF add nothing.
     */
    private void rulerefProc(String mode, String root, String rule, Element e, StringBuffer GSL)
    {
        // ignore special rules and references with an alias; only local references are handled
        if (mode.equals("voice") && (!e.hasAttribute("special") && !e.hasAttribute("alias"))) {
            String uri = null;
            if (e.hasAttribute("uri") && (uri = e.getAttribute("uri")).startsWith("#")){
                GSL.append(" ( ");
                GSL.append(Capitalize(uri.substring(1)));
                GSL.append(":");
                GSL.append(uri.substring(1));
                GSL.append(" )");
            }
        }
    }
    
    private void itemProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception
    {
        String 		repeat = null;
        
        if (mode.equals("voice")) {
            GSL.append(" ( ");
        }
        // Example: "2-4" sends low 2 and up "4", "2-" sends low 2 and up "", and "3" sends low 3
        // and up "3"; a non-numeric count makes parseInt throw NumberFormatException out of the
        // method.
        if (e.hasAttribute("repeat") && !(repeat = e.getAttribute("repeat")).equals("")) {
            int dash = -1;
            if ((dash = repeat.indexOf('-')) != -1) {                
                // a range is specified as repeat
                if (mode.equals("voice"))
                    RepeatProc(mode, root, rule, Integer.parseInt(repeat.substring(0, dash)), repeat.substring(dash + 1), e, GSL);
            }
            else {
                // only one number is specified as repeat, only one repeat
                RepeatProc(mode, root, rule, Integer.parseInt(repeat), repeat, e, GSL);
            }
        }
        else {
            // no repeat attribute, no repeat
            ruleExpansionsProc(mode, root, rule, e, GSL);
        }
	if (mode.equals("voice")) {
            GSL.append(" ) ");
        }
    }
    
    /**
     * Builds repeats by recursion, one step per copy. Example "1-3": the bounded branch writes one
     * required copy and recurses with 0 and "2", which writes "(?( ... ))" and recurses with 0 and
     * "1", writing a second optional copy, then stops at 0 and "0". An open range "3-" writes two
     * plain copies and ends with one "(+( ... ))".
     */
    private void RepeatProc(String mode, String root, String rule, int low, String up, Element e, StringBuffer GSL) throws Exception
    {
        if (low == 0) {
            if (!up.equals("0")) {
                if (up.equals("")) {
                    GSL.append(" (*( ");
                    ruleExpansionsProc(mode, root, rule, e, GSL);
                    GSL.append(" )) ");                    
                }
                else {
                    GSL.append(" (?( ");
                    ruleExpansionsProc(mode, root, rule, e, GSL);
                    GSL.append(" )) ");
                    RepeatProc(mode, root, rule, 0, (Integer.parseInt(up) - 1) + "", e, GSL);
                }
            }
        }
        else if (low == 1 && up.equals("")) {
            GSL.append(" (+( ");
            ruleExpansionsProc(mode, root, rule, e, GSL);
            GSL.append(" )) ");
        }
        else if (up.equals("")) { // low > 1 with no upper limit
            GSL.append(" ( ");
            ruleExpansionsProc(mode, root, rule, e, GSL);
            GSL.append(" ) ");
            RepeatProc(mode, root, rule, low - 1, up, e, GSL);
        }
        else { // bounded range: reduce both limits every time
            if (mode.equals("voice")) {
                GSL.append(" ( ");
            }
            
            ruleExpansionsProc(mode, root, rule, e, GSL);
            if (mode.equals("voice")) {
		GSL.append(" ) ");
            }
            RepeatProc(mode, root, rule, low - 1, (Integer.parseInt(up) - 1) + "", e, GSL);
        }
    }
    
    /**
     * Voice writes the items as alternatives inside square brackets; DTMF keeps a one-of only when
     * it has exactly one item, since a DTMF string has no alternatives.
     */
    private void oneOfProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception
    {
        if (mode.equals("voice")) {
            GSL.append(" [ ");
            itemsProc(mode, root, rule, e, GSL);
            GSL.append(" ] ");
        }
        else {
            // DTMF: one-of means just a string of DTMF, so only one item child
            if (((XMLNode) e).selectNodes("*[local-name(.)='item']").getLength() == 1) {
                itemsProc(mode, root, rule, e, GSL);
            }
        }
    }
    
    private void itemsProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception
    {
        NodeList        items = ((XMLNode)e).selectNodes("*[local-name(.)='item']");        
        for (int i = 0; i < items.getLength(); i++) {
            itemProc(mode, root, rule, (Element)items.item(i), GSL);
        }    
    }
    
    /**
     * Joins all text children into one tag string; inside the root rule it becomes slot fills,
     * elsewhere text containing '=' becomes a return structure and anything else is returned as
     * is. DTMF tags are dropped.
     */
    private void tagProc(String mode, String root, String rule, Element e, StringBuffer GSL) throws Exception
    {
        if (mode.equals("voice")) {
            GSL.append(" { ");
            
            NodeList texts = ((XMLNode)e).selectNodes("text()");
            String text = null;
            
            if (texts == null || texts.getLength() == 0) {
                text = "";
            }
            else if (texts.getLength() != 1) {
                StringBuffer textbuf = new StringBuffer();
                for(int i = 0; i < texts.getLength(); i++) {
                    textbuf.append(texts.item(i).getNodeValue());
                }
                text = textbuf.toString();
            }
            else {
                text =  texts.item(0).getNodeValue();
            }
            
            if (root.equals(rule)) {
                SlotFill(text, GSL);
            }
            else {
                if (text.indexOf('=') != -1) {
                    ReturnStruct(text, GSL);
                }
                else {
                    ReturnString(text, GSL);
                }
            }
            GSL.append(" } ");
        }    
    }
    
    /**
     * Splits on the first ';' and recurses on both halves, so "a=1;b=2" gives "< a 1 > < b 2 >"; a
     * segment without '=' writes nothing, though its separating space is still added.
     */
    private void SlotFill(String tag, StringBuffer GSL) 
    { 
        int semicolon = -1;
        int equals = -1; 

        if ((semicolon = tag.indexOf(';')) != -1) {
            SlotFill(tag.substring(0, semicolon), GSL);
            GSL.append(" ");
            SlotFill(tag.substring(semicolon + 1), GSL);
        }
        else if ((equals = tag.indexOf('=')) != -1) {
            GSL.append("< ");
            GSL.append(tag.substring(0, equals));
            GSL.append(" ");
            GSL.append(tag.substring(equals + 1));	
            GSL.append(" >");	
        }   
    }
    
    private void ReturnStruct(String tag, StringBuffer GSL)
    {
        // Example: "x=1" gives "return([< x 1 >])".
        GSL.append("return([");
        SlotFill(tag, GSL);
        GSL.append("])");
    }
    
    private void ReturnString(String tag, StringBuffer GSL)
    {
        // Example: "yes" gives "return(yes)", the tag text copied without quoting.
        GSL.append("return(");
        GSL.append(tag);
        GSL.append(")");
    }    
}
