/*
 * Declares a model object that renders a DOM Element to a Writer for a device. It is keyed by a
 * mime type, a version string, a markup language version and a MarkupLanguage. It can be marked as
 * default for several devices, and it carries optional pre- and post-transformer hooks that are
 * named by class.
 */
package oracle.panama.model;

import java.io.Writer;

import oracle.panama.PanamaException;
import oracle.panama.rt.xform.PostTransformer;
import oracle.panama.rt.xform.PreTransformer;

import org.w3c.dom.Element;

public interface Transformer 
	extends ModelObject 
{

	public static final String TYPENAME = "TRAN";
	/**
	 * Hides ModelObject.TYPEID for this type, just as Device uses 6.
	 */
	public static final int TYPEID = 7;
	
	String getMimeType();
	void setMimeType(String mimeType);
	String getMobileXmlVersion(); 
	void setMobileXmlVersion(String mobileXmlVersion); 
	String getMarkupLanguageVersion(); 
	void setMarkupLanguageVersion(String markupLanguageVersion); 
	MarkupLanguage getMarkupLanguage(); 
	void setMarkupLanguage(MarkupLanguage markupLanguage); 

	/**
	 * A transformer has one owning device but may be the default for several devices, which are
	 * listed by getDefaultForDevices.
	 */
	Device getDevice();
	void setDevice(Device device);
	void addDefaultForDevice(Device device);
	Device[] getDefaultForDevices();
	void removeDefaultDevice(Device i_device); 

	/**
	 * Writes the rendered output straight to the Writer and signals failure with the checked
	 * PanamaException.
	 */
	void transform(
		Element element, 
		Writer writer) throws PanamaException;
		
	/**
	 * Each hook has a getter for the hook object and a getter and setter for its class name
	 * string.
	 */
	PreTransformer getPreTransformer();
	PostTransformer getPostTransformer(); 
	String getPreTransformerClassName();
	void setPreTransformerClassName(
		String preTransformerClassName);
	String getPostTransformerClassName(); 
	void setPostTransformerClassName(
		String postTransformerClassName); 
	

}
