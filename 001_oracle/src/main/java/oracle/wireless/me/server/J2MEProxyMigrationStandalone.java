/*
 * Exports every service registered with the standalone Java ME proxy as one XML string. exportData
 * asks ServiceManagerStandalone for the registered services and gives each one a SERVICE element.
 * It then calls appendRepository, which embeds the service's repository XML file as CDATA and
 * returns a new ID, or -1 when that file is missing. Only when an ID comes back does it call
 * appendRegistered, which embeds each classpath binary as Base64 text, and then
 * appendRepositoryBin, which links the service ID to those binary IDs. Every ID comes from the
 * single exportID counter, so within one instance all service and binary IDs are distinct and
 * increase in the order their elements are written.
 */
package oracle.wireless.me.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

import org.apache.xmlrpc.Base64;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class contains methods for exporting all services registered with 
 * the Java ME Proxy. 
 * This class is only used in standalone mode.
 */

public class J2MEProxyMigrationStandalone
{
    /**
     * Counter behind getNextID. It starts at 0, so the first ID issued is 1, and -1 can never be a
     * real ID. It is never reset, so a second exportData call on the same instance continues the
     * sequence.
     */
    private long exportID    = 0;

    public J2MEProxyMigrationStandalone()
    {
    }

    /**
     * Builds a document rooted at J2ME_PROXY_SERVER and returns it as UTF-8 text. A SERVICE
     * element is appended for each registered service even when its repository file is missing;
     * such an element stays empty.
     */
    public String exportData() throws IOException, ServiceManagerException, 
                                      ServiceRegistrationException
    {
        // main sets the same mode; setting it here also covers callers that invoke exportData
        // directly.
        J2MEUtil.setProxyMode("standalone");
        ByteArrayOutputStream baos = null;
        try
        {
            XMLDocument proxyServerXML = new XMLDocument();
            Element proxyServerElem = proxyServerXML.createElement("J2ME_PROXY_SERVER");
            proxyServerXML.appendChild(proxyServerElem);
           
            ServiceManagerStandalone sm = ServiceManagerStandalone.getStandaloneInstance();
            RegisteredService regServices[] = sm.getAllRegisteredServices();
            long serviceID = -1;
            for(int regIndex=0; regIndex<regServices.length;regIndex++)
            {
                Element serviceElem = proxyServerXML.createElement("SERVICE");
                proxyServerElem.appendChild(serviceElem);
                // A result of -1 means no repository file was found, so no binaries or link
                // elements are written for this service.
                serviceID = appendRepository(proxyServerXML, serviceElem, regServices[regIndex]);
                if(serviceID != -1)
                {
                    // Binaries are appended before the links, so each SERVICE holds
                    // JME_REPOSITORY, then every JME_REGISTERED, then every JME_REPOSITORY_BIN.
                    long binIDs[] = appendRegistered(proxyServerXML, serviceElem, regServices[regIndex]);
                    appendRepositoryBin(proxyServerXML, serviceElem, serviceID, binIDs);
                }
            }
            baos = new ByteArrayOutputStream();
            // The document is printed and decoded with the same charset, so the returned string
            // matches the encoded bytes.
            proxyServerXML.print(baos, "UTF-8");
            String xmlText = baos.toString("UTF-8");
            return xmlText;
        }
        finally
        {
            if(baos != null)
            {
                try{ baos.close(); }catch(Exception e){}
                baos = null;
            }
        }
    }

    /**
     * Synchronized so that concurrent callers on one instance never receive the same value. The
     * pre-increment returns the updated count.
     */
    private synchronized long getNextID()
    {
       return ++exportID; 
    }
  
    /**
     * Resolves the repository file from the namespace and service name and embeds it. For example,
     * namespace DEFAULT with service Weather reads <repo>/Weather.xml, while namespace ns1 reads
     * <repo>/ns1/Weather.xml. Returns the new service ID, or -1 when the file does not exist.
     */
    private long appendRepository(XMLDocument xmlDoc, Element parentElem, RegisteredService regService) throws IOException, ServiceManagerException
    {
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        long serviceID = (long)-1;
        try
        {
            String namespace = regService.getNamespace();
            String serviceName = regService.getServiceName();
            String registeredWith = regService.getRegisteredWith();
            // OWNER_NAME is always written as an empty attribute.
            String ownerName = "";
            String repoStr = null;

            if(namespace.equals("DEFAULT") == true)
            {
                repoStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation()))
                                 .append(J2MEUtil.FILE_SEPARATOR).append(serviceName).append(".xml")
                                 .toString();
            }
            else
            {
                repoStr = (new StringBuffer(ServiceRepository.getInstance().getRepositoryLocation()))
                                 .append(J2MEUtil.FILE_SEPARATOR).append(namespace)
                                 .append(J2MEUtil.FILE_SEPARATOR).append(serviceName).append(".xml")
                                 .toString();
            }
                
            File repository = new File(repoStr);
            // When the file is missing, no element is added and no ID is consumed.
            if(repository.exists())
            {
                int bufSize = 1024;
                byte[] buf = new byte[bufSize];
                int read = -1;

                bis = new BufferedInputStream(new FileInputStream(repository), bufSize);
                baos = new ByteArrayOutputStream();
                // Copies the whole file into memory in 1024-byte chunks.
                while(bis != null && (read = bis.read(buf, 0, bufSize)) != -1)
                {
                    baos.write(buf, 0, read);
                }
                baos.flush();
                bis.close();
                bis = null;

                // The ID is taken only after the file has been read completely, so a failed read
                // never consumes one.
                serviceID = getNextID();
                Element repositoryElem = xmlDoc.createElement("JME_REPOSITORY");
                repositoryElem.setAttribute("SERVICE_ID", Long.toString(serviceID));
                repositoryElem.setAttribute("NAMESPACE", namespace);
                repositoryElem.setAttribute("SERVICE_NAME", serviceName);
                repositoryElem.setAttribute("REGISTERED_WITH", registeredWith);
                repositoryElem.setAttribute("OWNER_NAME", ownerName);
                // The bytes are decoded as UTF-8, and surrounding whitespace is trimmed before the
                // text is wrapped in CDATA.
                String repoXML = baos.toString("UTF-8").trim();
                CDATASection cdataRepository = xmlDoc.createCDATASection(repoXML);
                repositoryElem.appendChild(cdataRepository);
                parentElem.appendChild(repositoryElem);
            }
            if(baos != null)
            {
                baos.close();
                baos = null;
            }
        }
        catch(Exception e)
        {
            // IOException and ServiceManagerException are rethrown unchanged. Any other exception,
            // such as a runtime failure, is wrapped in ServiceManagerException so that callers see
            // only the declared types. fillInStackTrace resets the trace to this point.
            if (e instanceof IOException) 
            {
                e.fillInStackTrace();
                throw (IOException)e;
            } else if (e instanceof ServiceManagerException) 
            {
                e.fillInStackTrace();
                throw (ServiceManagerException) e;
            } else 
            {
                ServiceManagerException sme = new ServiceManagerException(e);
                sme.fillInStackTrace();
                throw sme;
            }
        }
        finally
        {
            if(bis != null)
            {
                try{ bis.close(); }catch(Exception e){}
                bis = null;
            }
            if(baos != null)
            {
                try{ baos.close(); }catch(Exception e){}
                baos = null;
            }
        }
        return serviceID;
    }

    /**
     * Splits the service classpath on ';'. Each entry's bytes become one JME_REGISTERED element
     * with Base64 content, and the binary IDs are returned in classpath order for
     * appendRepositoryBin.
     */
    private long[] appendRegistered(XMLDocument xmlDoc, Element parentElem, RegisteredService regService) throws IOException, ServiceManagerException, ServiceRegistrationException
    {         
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try
        {
            byte byteFile[] = null;
            String namespace = regService.getNamespace();
            String serviceName = regService.getServiceName();
            String classpath = regService.getClassPath();
            String className = regService.getClassName();
            Vector binIDVec = new Vector();
            //if service was registered with WSDL, add the supporting class files
            //to the class path.
            if(regService.getRegisteredWith().equals("WSDL"))
            {
                //append a trailing ';' to the classpath if neccessary
                if(!classpath.endsWith(";"))
                {
                    // The separator guarantees that the support-file URLs appended below start a
                    // new entry.
                    classpath=classpath.concat(";");
                }
                // Services registered with WSDL also export their generated support classes. These
                // are added as file URLs under the class directory.
                StandaloneSupport standaloneSupport = new StandaloneSupport();
                Vector supportFileNames = standaloneSupport.getSupportFiles(namespace, serviceName);
                String classDirURL = RegistrationManager.getInstance().getClassDir();
                //standardize the path
                classDirURL = classDirURL.replace('\\','/');
                if(!classDirURL.endsWith("/"))
                {
                    classDirURL=classDirURL.concat("/");
                }

                if(!namespace.equals("DEFAULT"))
                {
                    // Example: a class directory of C:\classes, namespace ns1 and support file Foo
                    // together yield the entry file:C:/classes/ns1/Foo.class.
                    classDirURL=classDirURL.concat(namespace).concat("/");
                }
                classDirURL = (new StringBuffer("file:")).append(classDirURL).toString();

                for(int i=0; i < supportFileNames.size(); i++)
                {
                   String newURL = (new StringBuffer(classDirURL))
                                          .append((String)supportFileNames.elementAt(i))
                                          .append(".class").toString();
                   classpath=classpath.concat(newURL).concat(";");
                }
            }

            // StringTokenizer skips empty tokens, so doubled or trailing ';' produce no extra
            // entries.
            StringTokenizer st = new StringTokenizer(classpath, ";");
            while(st.hasMoreTokens())
            {
                String urlStr = st.nextToken();

                // the url might have a back slash in it, which needs to be replaced
                // by a forward slash
                urlStr = urlStr.replace('\\','/');
                URL fileUrl = null;
                String binName = null;
                String urlStrLC = urlStr.toLowerCase();

                // The check is case-insensitive, so .JAR also matches. For example,
                // file:/lib/a.jar gives the binary name a.jar.
                if(urlStrLC.endsWith(".jar") || urlStrLC.endsWith(".zip") ||
                   urlStrLC.endsWith(".class"))
                {
                    //the entry points directly at a jar, zip or class file
                    fileUrl = new URL(urlStr); 
                   // the binary name is the last path segment
                   int indexFile= urlStr.lastIndexOf("/");
                   binName = urlStr.substring(indexFile + 1);
                }
                else
                {
                  //otherwise it is a folder: it needs a trailing '/' and the
                  //class file path is appended to it
                  String translatedClass = className.replace('.', '/');
                  // Example for a folder: file:/classes with class com.x.Svc opens
                  // file:/classes/com/x/Svc.class and is named com.x.Svc.class.
                  if(!urlStr.endsWith("/"))
                  {
                    urlStr = (new StringBuffer(urlStr).append("/")).toString();
                  }
                
                  translatedClass = (new StringBuffer(translatedClass).append(".class")).toString();

                  fileUrl = new URL((new StringBuffer(urlStr).append(translatedClass)).toString());
                  binName = new String(className);
                  if(!binName.endsWith(".class"))
                  {
                    binName = (new StringBuffer(binName).append(".class")).toString();
                  }
                }
                // An entry that cannot be opened, or one that is not a valid URL, throws out of
                // this method. exportData does not catch it, so the whole export fails.
                URLConnection ucon = fileUrl.openConnection();
                is = ucon.getInputStream();
                ucon.getContentLength();

                int bufSize = 1024;
                bis = new BufferedInputStream(is, bufSize);
                // The ID is taken before the read, so it is consumed even if the read then fails.
                long binID = getNextID();
                byte[] byteBuffer = new byte[bufSize];
                baos = new ByteArrayOutputStream();
                int numRead = -1;
                while ((numRead = bis.read(byteBuffer, 0, bufSize)) != -1)
                {
                    baos.write(byteBuffer, 0, numRead);
                    baos.flush();
                }
                bis.close();
                bis = null;
                is.close();
                is = null;
                // The entire binary is held in memory before encoding.
                byteFile = baos.toByteArray();
                baos.close();
                baos = null;
  
                Element registeredElem = xmlDoc.createElement("JME_REGISTERED");
                registeredElem.setAttribute("BIN_ID", Long.toString(binID));
                registeredElem.setAttribute("NAMESPACE", namespace);
                registeredElem.setAttribute("BIN_NAME", binName);
                // Base64 keeps arbitrary class, jar or zip bytes valid as XML text.
                char[] base64File = Base64.encode(byteFile);
                Text binBase64 = xmlDoc.createTextNode(new String(base64File));
                registeredElem.appendChild(binBase64);
                parentElem.appendChild(registeredElem);
                // Each ID is recorded so that appendRepositoryBin can link it to the service.
                binIDVec.addElement(new Long(binID));
           }
           // Copies the collected IDs into a primitive array, preserving classpath order.
           long[] retArr = new long[binIDVec.size()];
           for(int i=0; i<binIDVec.size(); i++)
           {
               retArr[i] = ((Long)binIDVec.elementAt(i)).longValue();
           }
           return retArr;
       }
       finally
       {
            // On success every stream has already been closed and nulled, so this cleanup runs
            // only after a failure part way through a read.
            if(is != null)
            {
                try{ is.close(); }catch(Exception e){}
                is = null;
            }
            if(bis != null)
            {
                try{ bis.close(); }catch(Exception e){}
                bis = null;
            }
            if(baos != null)
            {
                try{ baos.close(); }catch(Exception e){}
                baos = null;
            }
       }
    }

    /**
     * Writes one JME_REPOSITORY_BIN element for each binary ID, pairing it with the service ID. An
     * empty array writes nothing.
     */
    private void appendRepositoryBin(XMLDocument xmlDoc, Element parentElem, long serviceID, long[] binIDs) throws IOException
    {
      for(int i = 0; i < binIDs.length; i++)
      {
          long binID = binIDs[i];
          Element repositoryBinElem = xmlDoc.createElement("JME_REPOSITORY_BIN");
          repositoryBinElem.setAttribute("SERVICE_ID", Long.toString(serviceID));
          repositoryBinElem.setAttribute("BIN_ID", Long.toString(binID));
          parentElem.appendChild(repositoryBinElem);
      }
   }

    /**
     * Prints a label for a DOM node-type constant to standard output. Any value not matched here
     * prints the unknown-type message.
     */
    private void printNodeType(short nodeType)
    {
        if(nodeType == Node.ATTRIBUTE_NODE)
        {
            System.out.println("NODE TYPE: ATTRIBUTE");
        }
        else if(nodeType == Node.CDATA_SECTION_NODE)
        {
            System.out.println("NODE TYPE: CDATA SECTION");
        }
        else if(nodeType == Node.COMMENT_NODE)
        {
            System.out.println("NODE TYPE: COMMENT");
        }
        else if(nodeType == Node.DOCUMENT_FRAGMENT_NODE)
        {
            System.out.println("NODE TYPE: DOCUMENT FRAGMENT");
        }
        else if(nodeType == Node.DOCUMENT_NODE)
        {
            System.out.println("NODE TYPE: DOCUMENT");
        }
        else if(nodeType == Node.DOCUMENT_TYPE_NODE)
        {
            System.out.println("NODE TYPE: DOCUMENT TYPE");
        }
        else if(nodeType == Node.ELEMENT_NODE)
        {
            System.out.println("NODE TYPE: ELEMENT");
        }
        else if(nodeType == Node.ENTITY_NODE)
        {
            System.out.println("NODE TYPE: ENTITY");
        }
        else if(nodeType == Node.ENTITY_REFERENCE_NODE)
        {
            System.out.println("NODE TYPE: ENTITY REFERENCE");
        }
        else if(nodeType == Node.NOTATION_NODE)
        {
            System.out.println("NODE TYPE: NOTATION");
        }
        else if(nodeType == Node.PROCESSING_INSTRUCTION_NODE)
        {
            System.out.println("NODE TYPE: PROCESSING INSTRUCTION");
        }
        else if(nodeType == Node.TEXT_NODE)
        {
            System.out.println("NODE TYPE: TEXT");
        }
        else
        {
            System.out.println("UNKNOWN NODE TYPE!");
        }
    }
   
    /**
     * Command-line entry point: export <xml file> writes the export as UTF-8 to the named file.
     * Failures are printed, not rethrown.
     */
    public static void main(String[] argv)
    {
       J2MEUtil.setProxyMode("standalone");
       FileInputStream fis = null;
       Writer fw = null;
       try 
       {

          String usage = "J2MEProxyMigrationStandalone export <xml file>";
          String action = null;
          // Fewer than two arguments only prints usage, and arguments after the second are
          // ignored.
          if (argv.length < 2) 
          { //Usage
             System.out.println(usage);
             return;
          }
          action = argv[0];
          if(action == null)
          {
             System.out.println(usage);
             return;
          }
          else if (action.equalsIgnoreCase("export")) 
          {
             String fileName = argv[1];
             // The output file is created or truncated before the export runs. If the export
             // fails, that file is left empty.
             fw = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
             J2MEProxyMigrationStandalone proxyMigrate = new J2MEProxyMigrationStandalone();
             String exportXML = proxyMigrate.exportData();

             fw.write(exportXML);
             fw.flush();
             // The completion text comes from the message bundle, not a literal.
             System.out.println(J2MEUtil.messages.getString("export.done"));
          }
          else
          {
             //Usage
             System.out.println(usage);
             return;
          }
       } 
       catch (Exception e) 
       {
          // Exceptions are reported with their localized message and a stack trace. The finally
          // block still closes the writer.
          System.out.println(J2MEUtil.messages.getString("error.migrate.colon")
                         +" "+e.getLocalizedMessage());
           e.printStackTrace();
       } 
       catch (Throwable t) 
       {
          // Catches errors that are not exceptions, printing the trace before the message.
          t.printStackTrace();
          System.out.println(J2MEUtil.messages.getString("error.migrate.colon")
                         +" "+t.getLocalizedMessage());
       } 
       finally 
       {
          if (fis != null) 
          {
             try {
                fis.close();
             }catch(Exception e){}
          }
          // Closing the writer also closes the underlying file stream.
          if (fw != null) 
          {
             try {
                fw.close();
             } catch (Exception e) {
             }
          }
       }
    }
}
