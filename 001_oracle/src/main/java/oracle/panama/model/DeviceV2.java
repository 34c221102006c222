/*
 * Declares a device view that answers typed delivery-context attribute queries (boolean, string,
 * int, string list) on top of the AttributeQueriable lookup. It links to a runtime device,
 * optionally for one servlet request, and to the stored Device, a media query view and an XDevice.
 * It also finds transformers by language version and MarkupLanguage.
 */
package oracle.panama.model;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaRuntimeException;
import oracle.panama.xhtml.XDevice;

import org.w3c.dom.Element;

public interface DeviceV2 
extends AttributeQueriable 
{

	String getName();
	boolean getDeliveryContextAttributeBoolean(String attributeName);
	String getDeliveryContextAttributeString(String attributeName);
	int getDeliveryContextAttributeInt(String attributeName);
	String[] getDeliveryContextAttributeLov(String attributeName);
	RtDevice getRtDevice();
	/**
	 * The overload takes the current HttpServletRequest, so the runtime device can differ per
	 * request.
	 */
	RtDevice getRtDevice(HttpServletRequest request);
	Device getDevice();
	MediaQueriable getMediaQueriable();
	XDevice getXDevice();
	Transformer findTransformer(String languageVersion, MarkupLanguage markupLanguage) throws PanamaRuntimeException;
	
	public Transformer getTransformer(String languageVersion, MarkupLanguage markupLanguage);
	
	String[] getUserAgents();
	String[] getSupportedLanguageVersions(MarkupLanguage language);
	Element getXMLErrorPage();
	Element getXMLLoginPage();
	
}
