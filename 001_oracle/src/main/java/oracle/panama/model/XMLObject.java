/*
 * Declares conversion of an object to a DOM Element within a given Document, and loading its state
 * back from an Element.
 */
package oracle.panama.model;

import oracle.panama.PanamaException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XMLObject {

	/**
	 * Takes the target Document, so the returned Element belongs to the caller's document.
	 */
	public Element toXML(Document xmlDoc) 
	throws PanamaException;

	public void setXML(Element xmlObj)
	throws PanamaException;
	
}
