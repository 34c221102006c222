package oracle.wireless.sdk.model;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.panama.model.Transformer;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.DTD;

public class SdkRepository{
    
    private File repositoryDir; 
    private boolean autoreloadDevices;
    private boolean autoreloadTransformers;
    private HashMap xforms;
    private HashMap devices;
    private boolean loaded;

    public SdkRepository(File repositoryDir, boolean autoreloadDevices, boolean autoreloadTransformers) throws SdkException {
        this.repositoryDir = repositoryDir;
        // A path that is not an existing directory is rejected before the autoreload flags or the
        // maps are set.
        if (!repositoryDir.isDirectory())
            throw new IllegalArgumentException();
        this.autoreloadDevices = autoreloadDevices;
        this.autoreloadTransformers = autoreloadTransformers;
        xforms  = new HashMap(10,0.75f);
        devices = new HashMap(10,0.75f);
    }


    public File getRepositoryDir() {
        return repositoryDir;
    }

    public synchronized void load() throws SdkException{
        if (loaded){
            return;
        }
        // The flag is set before loading starts, so a load that throws partway is not repeated by
        // later calls, and the maps keep whatever was stored before the failure.
        loaded = true;
        loadXform();
        loadDevices();
        DeliveryContextMetaDataImpl.getInstance();
    }

    public Transformer getTransformer(String name) {
        // Keys are JTRA name attributes or stylesheet file names without the .xsl extension; an
        // unknown name returns null.
        Transformer rv = (Transformer)xforms.get(name);
        return rv;
    }

    public SdkDeviceV2 getDevice(String name) {
        SdkDeviceV2 rv = (SdkDeviceV2)devices.get(name);
        return rv;
    }

    /**
     * Iterates the live key set of the device map, so the names are device file base names in hash
     * order.
     */
    public Iterator getAllDeviceNames(){
        Set keySet = devices.keySet();
        Iterator rv = keySet.iterator();
        return rv;
    } 

    private void loadXform() throws SdkException {
        Logger logger = Logger.getInstance();
        int logLevel = logger.getLogLevel();
        File xformDir = new File(repositoryDir, "XFORM");
        if (!xformDir.isDirectory())
            throw new IllegalArgumentException();
        // Each top-level XML file in XFORM becomes one Java transformer; a file that fails to load
        // is logged and skipped without stopping the loop.
        final File[] javaXforms = xformDir.listFiles(new FileFilter(){
            public boolean accept(File pathname) {
                return
                pathname.isFile() &&
                pathname.getName().toLowerCase().endsWith(".xml");
            }
        });
        for (int i = 0; i < javaXforms.length; i++){
            File xmlFile = javaXforms[i];
            try{
                // Debug messages are built only when the log level is at least 3, so no strings
                // are concatenated otherwise.
                if(logLevel>=3) {
                    logger.logDebug("Loading Java Transfomer from file \"" + xmlFile.getAbsolutePath() + "\"");
                }
                SdkJavaTransformer javaXformer = new SdkJavaTransformer(xmlFile);
                String xformerName = javaXformer.getName();
                // A later file with the same name attribute replaces the earlier entry in the map.
                xforms.put(xformerName, javaXformer);
                if(logLevel>=3) {
                    logger.logDebug("SUCCESS: Java Transformer from file \"" + xmlFile.getAbsolutePath() + "\" was loaded!");
                }
            }
            catch(Exception e){
                logger.logError("Unable to load Java Transformer from file \"" + xmlFile.getAbsolutePath() + "\"");
                logger.logError(new SdkException(e));
            }
        }
        // Each subdirectory names a markup type, and each of its subdirectories names a version;
        // for example XFORM/xhtml/1.0/menu.xsl gives markup type xhtml, version 1.0 and
        // transformer name menu.
        final File[] subDirs = xformDir.listFiles(new FileFilter(){
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
    
        for (int i = 0; i < subDirs.length; i++){
            String maxmlType = subDirs[i].getName();
            final File[] subDirs1 = subDirs[i].listFiles (new FileFilter(){
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            for (int j = 0; j < subDirs1.length; j++){
                final File subDir = subDirs1[j];
                String version = subDir.getName();
                final File[] xslFiles = subDir.listFiles(new FilenameFilter(){
                    public boolean accept(File dir, String name) {
                        boolean rv =
                        subDir.equals(dir) &&
                        name != null &&
                        name.toLowerCase().endsWith(".xsl");
                        return rv;
                    }
                });
                final File[] xsdFiles = subDir.listFiles(new FilenameFilter(){
                    public boolean accept(File dir, String name) {
                        boolean rv =
                        subDir.equals(dir) &&
                        name != null &&
                        name.toLowerCase().endsWith(".xsd");
                        return rv;
                    }
                });
                // At most one schema and one DTD are used per version directory: the first match
                // returned by listFiles, whose order is not specified.
                XMLSchema schema = null;
                if (xsdFiles != null && xsdFiles.length > 0) {
                    schema = XML.makeXMLSchema(xsdFiles[0]);
                }
                final File[] dtdFiles = subDir.listFiles(new FilenameFilter(){
                    public boolean accept(File dir, String name) {
                        boolean rv =
                        subDir.equals(dir) &&
                        name != null &&
                        name.toLowerCase().endsWith(".dtd");
                        return rv;
                    }
                });
                DTD dtd = null;
                if (dtdFiles != null && dtdFiles.length > 0) {
                    dtd = XML.makeDTD(dtdFiles[0]);
                }

                for (int k = 0; k < xslFiles.length; k++){
                    // The .xsl filter checks names only, so a directory whose name ends in .xsl is
                    // skipped here.
                    if (xslFiles[k] == null || !xslFiles[k].isFile()) 
                        continue;
                    if(logLevel>=3) {
                        logger.logDebug("Loading XSL stylesheet from file \"" + xslFiles[k].getAbsolutePath() +"\"");
                    }
                    cacheTransformer(subDir, xslFiles[k], schema, dtd, maxmlType, version); 
                    if(logLevel>=3) {
                        logger.logDebug("SUCCESS: XSL stylesheet from file \"" + xslFiles[k].getAbsolutePath() +"\" was loaded!");
                    }
                }
            }
        }
    }

    /**
     * Stylesheets with the same base name in different version directories share one transformer.
     * The first one creates it, and each later one replaces its stylesheet and version through
     * addStylesheet, so the last directory visited wins.
     */
    private void cacheTransformer(File parentDir, File xslFile, XMLSchema schema, DTD dtd, String maxmlType, String version) throws SdkException{
        String fileName = xslFile.getName();
        // Dropping the last four characters removes the extension, so menu.xsl becomes menu.
        String name = fileName.substring(0,fileName.length()-4);
        SdkXslTransformer xform =
        (SdkXslTransformer)xforms.get(name);
        if (xform == null) {
            xform =
            new SdkXslTransformer(name, xslFile, schema, dtd, autoreloadTransformers, maxmlType, version);
            xforms.put(name, xform);
        }
        else{
            xform.addStylesheet(xslFile, parentDir, schema, dtd);
        }
    }

    private void loadDevices() throws SdkException{
        // Only .xml names directly inside the repository directory count as devices; the XFORM
        // subdirectory is not searched.
        final File[] xmlFiles = repositoryDir.listFiles(new FilenameFilter(){
            public boolean accept(File dir, String name) {
                boolean rv =
                repositoryDir.equals(dir) &&
                name != null &&
                name.toLowerCase().endsWith(".xml");
                return rv;
            }
        });
        Logger logger = Logger.getInstance();
        int logLevel = logger.getLogLevel();
        for (int i = 0; i < xmlFiles.length; i++){
            if(logLevel>=3) {
                logger.logDebug("Loading device info from file \"" + xmlFiles[i].getAbsolutePath() +"\"");
            }
            String fileName = xmlFiles[i].getName();
            // The device key is the file name without .xml, so phone.xml is stored under phone.
            String name = fileName.substring(0,fileName.length()-4);
            SdkDeviceV2 device;
            try {
                // Only an SdkException skips the file; any other exception ends loadDevices and
                // propagates out of load.
                device = new SdkDeviceV2(xmlFiles[i], autoreloadDevices);
            }
            catch(SdkException ex) {
                logger.logError(ex);
                continue;
            }
            devices.put(name, device);
            if(logLevel>=3) {
                logger.logDebug("SUCCESS: Device info from file \"" + xmlFiles[i].getAbsolutePath() +"\" was loaded!");
            }
        }
    }

}
