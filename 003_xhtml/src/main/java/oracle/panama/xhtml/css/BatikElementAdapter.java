/*
 * Wraps a DOM Element so it can also act as a Batik inline-style element, and forwards every Node
 * and Element call to the wrapped element unchanged. The constructor reads the "style" attribute
 * once. When that attribute exists, the constructor parses it into a CSSOMStyleDeclaration
 * configured with the supplied ValueFactoryMap. hasStyle and getStyle then report that snapshot.
 * Equality and hashing also go to the wrapped element, so an adapter stands in for its element in
 * hashed collections.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMStyleDeclaration;
import org.apache.batik.css.ExtendedElementCSSInlineStyle;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Class that takes an element, and if this element has a style
 * attribute, parses the value to construct a CSSStyleDelcaration.
 */
public class BatikElementAdapter implements Element,
                                            ExtendedElementCSSInlineStyle{
    
    /**
     * The wrapped element. Every DOM call on the adapter goes straight to it, including calls that
     * change it.
     */
    private Element elt;
    /**
     * Kept for the adapter's lifetime, but read only in the constructor, where it is given to the
     * style declaration.
     */
    private ValueFactoryMap valueFactoryMap;
    /**
     * Stays null when the element has no "style" attribute, so getStyle returns null in that case.
     */
    private CSSOMStyleDeclaration styleDeclaration;
    /**
     * Captured at construction and never updated afterwards.
     */
    private boolean hasStyle;

    /**
     * Constructs an instance of this class.
     * <p/>
     * @param elt element
     * @param valueFactoryMap value factory map that is associated with
     * the style declaration.
     */
    public BatikElementAdapter(Element elt,
                               ValueFactoryMap valueFactoryMap) {
        this.elt = elt;
        this.valueFactoryMap = valueFactoryMap;
        try {
          // A NullPointerException here, for example from a null element, counts as having no
          // style, so no declaration is built.
          hasStyle = elt.hasAttribute("style");
        } 
        catch (NullPointerException ex) {
          hasStyle = false;
        }
        if (hasStyle) {
            String styleText = elt.getAttribute("style");
            styleDeclaration = new CSSOMStyleDeclaration();
            // The map is installed before setCssText so it is already in place when the style text
            // is parsed.
            styleDeclaration.setValueFactoryMap(valueFactoryMap);
            styleDeclaration.setCssText(styleText);
        }
    }


    /**
     * Another adapter is unwrapped to its element first. Two adapters over the same element
     * therefore compare through the element's own equals, which agrees with hashCode below.
     */
    public boolean equals(Object o) {
        if (o instanceof BatikElementAdapter) {
            o = ((BatikElementAdapter) o).elt;
        }
        return elt.equals(o);
    }

    public int hashCode() {
        return elt.hashCode();
    }

    public boolean hasStyle() {
        return hasStyle;
    }

    /**
     * Returns the declaration parsed at construction, or null when there was no "style" attribute.
     * It does not reflect later changes to the attribute.
     */
    public CSSStyleDeclaration getStyle() {
        return styleDeclaration;
    }


    public String getNodeName() {
        return elt.getNodeName();
    }


    public String getNodeValue() {
        return elt.getNodeValue();
    }

    public void setNodeValue(String nodeValue) {
        elt.setNodeValue(nodeValue);
    }

    public short getNodeType() {
        return elt.getNodeType();
    }

    public Node getParentNode() {
        return elt.getParentNode();
    }

    public boolean hasChildNodes() {
        return elt.hasChildNodes();
    }

    public NodeList getChildNodes() {
        return elt.getChildNodes();
    }

    public NamedNodeMap getAttributes(){
        return elt.getAttributes();
    }

    public boolean hasAttributes(){
        return elt.hasAttributes();
    }

    public boolean hasAttribute(String name){
        return elt.hasAttribute(name);
    }

    public boolean hasAttributeNS(String namespaceURI, String localName){
        return elt.hasAttributeNS(namespaceURI,localName);
    }

    public Node getFirstChild() {
        return elt.getFirstChild();
    }

    public Node getLastChild() {
        return elt.getLastChild();
    }
    public Node getNextSibling() {
        return elt.getNextSibling();
    }

    public Node getPreviousSibling() {
        return elt.getPreviousSibling();
    }

    public Document getOwnerDocument() {
        return elt.getOwnerDocument();
    }

    public Node insertBefore(Node newChild, Node refChild) {
        return elt.insertBefore(newChild, refChild);
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        return elt.replaceChild(newChild,oldChild);
    }

    public Node removeChild(Node oldChild) {
        return elt.removeChild(oldChild);
    }

    public Node appendChild(Node newChild) {
        return elt.appendChild(newChild);
    }

    /**
     * Returns a clone of the wrapped element, not a new adapter, so the clone carries no parsed
     * style.
     */
    public Node cloneNode(boolean deep) {
        return elt.cloneNode(deep);
    }

    public void normalize() {
        elt.normalize();
    }

    public boolean isSupported(String feature, String version) {
        return elt.isSupported(feature,version);
    }

    public String getNamespaceURI() {
        return elt.getNamespaceURI();
    }

    public String getPrefix() {
        return elt.getPrefix();
    }

    public void setPrefix(String prefix) {
        elt.setPrefix(prefix);
    }

    public String getLocalName(){
        return elt.getLocalName();
    }

    public String getTagName(){
        return elt.getTagName();
    }

    public String getAttribute(String name){
        return elt.getAttribute(name);
    }

    /**
     * Setting "style" through this method changes the element only. hasStyle and the parsed
     * declaration keep their values from construction.
     */
    public void setAttribute(String name, String value){
        elt.setAttribute(name,value);
    }

    public void removeAttribute(String name){
        elt.removeAttribute(name);
    }

    public Attr getAttributeNode(String name){
        return elt.getAttributeNode(name);
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName){
        return elt.getAttributeNodeNS(namespaceURI,localName);
    }

    public Attr setAttributeNode(Attr attr){
        return elt.setAttributeNode(attr);
    }

    public Attr setAttributeNodeNS(Attr attr){
        return elt.setAttributeNodeNS(attr);
    }

    public Attr removeAttributeNode(Attr attr){
        return elt.removeAttributeNode(attr);
    }

    public NodeList getElementsByTagName(String name){
        return elt.getElementsByTagName(name);
    }

    public NodeList getElementsByTagNameNS(String namespaceURI,
                                           String localName){
        return elt.getElementsByTagNameNS(namespaceURI,localName);
    }

    public String getAttributeNS(String namespaceURI,
                                 String localName){
        return elt.getAttributeNS(namespaceURI,localName);
    }

    public void setAttributeNS(String namespaceURI,
                               String qualifiedName,
                               String value){
        elt.setAttributeNS(namespaceURI,qualifiedName,value);
    }

    public void removeAttributeNS(String namespaceURI,
                                  String localName){
        elt.removeAttributeNS(namespaceURI,localName);
    }

    public String getBaseURI() {
        return elt.getBaseURI();
    }

    public short compareDocumentPosition(Node other) {
        return elt.compareDocumentPosition(other);
    }

    public String getTextContent() {
        return elt.getTextContent();
    }

    public void setTextContent(String textContent) {
        elt.setTextContent(textContent);
    }

    public boolean isSameNode(Node other) {
        return elt.isSameNode(other);
    }

    public String lookupPrefix(String namespaceURI) {
        return elt.lookupPrefix(namespaceURI);
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return elt.isDefaultNamespace(namespaceURI);
    }

    public String lookupNamespaceURI(String prefix) {
        return elt.lookupNamespaceURI(prefix);
    }

    public boolean isEqualNode(Node arg) {
        return elt.isEqualNode(arg);
    }

    public Object getFeature(String feature, String version) {
        return elt.getFeature(feature, version);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return elt.setUserData(key, data, handler);
    }

    public Object getUserData(String key) {
        return elt.getUserData(key);
    }

    public TypeInfo getSchemaTypeInfo() {
        return elt.getSchemaTypeInfo();
    }

    public void setIdAttribute(String name, boolean isId) {
        elt.setIdAttribute(name, isId);
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) {
        elt.setIdAttributeNS(namespaceURI, localName, isId);
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) {
        elt.setIdAttributeNode(idAttr, isId);
    }

}
