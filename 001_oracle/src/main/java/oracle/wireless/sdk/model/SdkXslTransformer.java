/*
 * Applies an XSL stylesheet file as a named transformer for one markup type and version. The outer
 * class keeps the markup settings and an XSL helper, and transform hands the element and writer to
 * that helper. The helper parses the stylesheet lazily on first use. When autoreload is on, before
 * each transform it compares the file's modification time with the time of the last parse and
 * reparses if the file is newer.
 */
package oracle.wireless.sdk.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

import oracle.panama.PanamaException;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.util.XML;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;

public class SdkXslTransformer extends SdkAbstractTransformer
{

     private boolean autoreload;
     private XSL xsl;

     SdkXslTransformer(String name, File xslFile, XMLSchema schema, DTD dtd, boolean autoreload, String markupLanguageStr, String version)  throws SdkException{

         setName(name);
         setMarkupLanguage(markupLanguageStr);
        setMarkupLanguageVersion(version);

         // Kept so that stylesheets swapped in later by addStylesheet use the same autoreload
         // setting.
         this.autoreload = autoreload;
         xsl = new XSL(xslFile, version, autoreload);
     }

     // Replaces the current stylesheet; schema and dtd are not used.
     public void addStylesheet(File xslFile, File parentDir, XMLSchema schema, DTD dtd) throws SdkException{
         // The parent directory name becomes the version, replacing the version set at
         // construction.
         String version = parentDir.getName();
         setMarkupLanguageVersion(version);
         xsl = new XSL(xslFile, version, autoreload);
     }

     public void transform(Element xml, Writer pw) throws PanamaException {
         // The writer is cast to PrintWriter, so callers must pass one; any other Writer type
         // fails with ClassCastException.
         xsl.processXSL(xml, (PrintWriter)pw);
     }

     
     public static class XSL
     {
         private XSLProcessor processor ;
         private File xslFile ;
         private XSLStylesheet xsl ;
         private Date xslLastModified ;
         private String version ;
         private boolean autoreload ;
         private boolean loaded;

         public XSL(File file, String version, boolean autoreload) throws SdkException {
             xslFile = file ;
             this.version = version ;
             this.autoreload = autoreload ;
             loaded = false;
         }

         public String getMobileXmlVersion() {
             return version ;
         }

         /**
          * loaded is set only after a successful parse, so a failed first parse is attempted again
          * on the next transform.
          */
         public void processXSL(Element xml, PrintWriter pw) throws PanamaException {
             if(!loaded){
                processor = new XSLProcessor();
                loadStylesheet();    
                loaded = true;
             }
            
             reload();
             XMLDocument doc = XML.getOwnerDocument(xml);
             try {
                 processor.processXSL(xsl, doc, pw);
             } catch (Exception ex) {
                 // Any failure while applying the stylesheet reaches the caller as a
                 // PanamaException.
                 throw new PanamaException(ex);
             }
         }

         /**
          * Throws SdkException when the file cannot be opened or parsed; once opened, the stream
          * is closed in either case.
          */
         private void loadStylesheet(){
             FileInputStream fis ;
             try {
                 fis = new FileInputStream(xslFile);
             } catch (FileNotFoundException ex) {
                 throw new SdkException(ex);
             }

             try {
                 xsl = new XSLStylesheet(fis, null);
             } catch (XSLException ex) {
                 throw new SdkException(ex);
             } finally {
                 if (fis != null) try { fis.close() ; } catch (IOException ignore) {}
             }
             // Records the time of the parse, not the file's own modification time, and reload
             // compares the file time against this value.
             xslLastModified = new Date();
         }

         private synchronized void reload(){
              if (!autoreload) return ;                
              Date fileLastModified = new Date(xslFile.lastModified());
              // Example: the stylesheet is parsed at time T and the file is saved at T plus five
              // seconds, so the file time is after T and the stylesheet is parsed again.
              if (fileLastModified.after(xslLastModified)){
                  loadStylesheet() ;
              }
          }
     }
 }
