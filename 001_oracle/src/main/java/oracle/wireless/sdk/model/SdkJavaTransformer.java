/*
 * Wraps a Java class that implements RtTransformer so it can serve as a named transformer for one
 * markup language and version. Its settings come either from constructor arguments or from the
 * first JTRA element of an XML file, and the repository uses the file form. The implementation
 * class is loaded and instantiated lazily on the first transform. It is kept in a volatile field
 * under double-checked locking, and every transform call is then delegated to that single
 * instance.
 */
package oracle.wireless.sdk.model;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import oracle.panama.PanamaException;
import oracle.panama.rt.xform.RtTransformer;
import oracle.panama.util.CommonUtils;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.util.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SdkJavaTransformer extends SdkAbstractTransformer {
    String m_className;
    volatile RtTransformer m_peer;

    public SdkJavaTransformer(String name, String markupLanguageStr, String markupVersion, String className){
        setName(name);
        setMarkupLanguage(markupLanguageStr);
         setMarkupLanguageVersion(markupVersion);
        m_className = className;
    }

    /**
     * SAX, I/O and parser setup failures are logged rather than thrown, so the object is still
     * constructed but its name, class name and markup settings stay unset.
     */
    public SdkJavaTransformer(File xmlFile){
     
        Logger logger = Logger.getInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
          
            if (docBuilder != null) {
                try {
                    
                    Document document = docBuilder.parse(xmlFile);
                    NodeList nodeList = document.getElementsByTagName("JTRA");
                    // Only the first JTRA element in the document is read; any further JTRA
                    // elements are ignored.
                    Element jtra = (Element)nodeList.item(0);
                    String name = jtra.getAttribute("name");
                    setName(name);
                    String className = jtra.getAttribute("className");
                    setClassName(className);
                    String markupLanguageStr = jtra.getAttribute("markupLanguage");
                   setMarkupLanguage(markupLanguageStr);
                    String markupVersion = jtra.getAttribute("markupLanguageVersion");
                    // getAttribute returns an empty string for an absent attribute, so
                    // mobileXmlVersion is the fallback whenever markupLanguageVersion is missing
                    // or empty.
                    if (markupVersion==null||markupVersion.length()==0)
                      markupVersion = jtra.getAttribute("mobileXmlVersion");
                   setMarkupLanguageVersion(markupVersion);
                    String mimeType = jtra.getAttribute("mimeType");
                    setMimeType(mimeType);  
                    logger.logDebug("Java transformer created with name=" + name + ", className=" + className +
                                    ", markupType=" + getMarkupLanguage().getName() +
                                    ", markupVersion=" + markupVersion + ", mimeType=" + mimeType);
                }
                catch(SAXException e) {
                        logger.logError(e);
                }
                catch(IOException e) {
                    logger.logError(e);
                }
            }
        }
        catch(ParserConfigurationException e) {
            logger.logError(e);
        }
        catch(FactoryConfigurationError factoryConfigurationError) {
            logger.logError(factoryConfigurationError);
        }
    }
    
    public void setClassName(String className){
        m_className =  className;
    }

    public String getClassName(){
        return m_className;
    }

    public void transform(Element element, Writer pw) throws PanamaException {
        try {    
            // The peer is created at most once per successful creation, and the creation itself
            // runs under the instance lock. If creation fails, the error is logged and rethrown,
            // m_peer stays null, and the next transform tries creating the peer again.
            if (m_peer == null) {
                synchronized(this) {
                    if (m_peer == null) {
                         try {
                              m_peer = createRtPeer();
                        }catch(SdkException ex){
                                Logger.getInstance().logError(ex);                            
                                throw ex;
                        }
                    }
                }
            }
            m_peer.transform(element, pw);
        }
        catch(Exception ex) {
            // Every failure is wrapped in a new SdkException here, including the SdkException
            // rethrown from peer creation and any exception thrown by the peer's own transform.
            throw new oracle.wireless.sdk.SdkException(ex);
        }
    }
    


    /**
     * Resolves the class named by getClassName through CommonUtils.loadClass, with this object as
     * context, and builds it with its no-argument constructor before casting it to RtTransformer.
     */
    private RtTransformer createRtPeer() throws SdkException {
        try {
            RtTransformer candidate = null;
            String name = getClassName();  
            if(name != null) {
                Class peerClass = CommonUtils.loadClass(this, name);
                candidate = (RtTransformer)peerClass.newInstance();                
                return candidate;
            }else{
                throw new IllegalStateException("No transformer implementation available for: " + getName());
            }
        }catch(Throwable ex){
            // Any Throwable reaches the caller as an SdkException, for example a class that cannot
            // be found, a class that is not an RtTransformer, or the IllegalStateException for a
            // null class name.
            throw new SdkException(ex);
        }

    }
    
}
