/*
 * Builds an MMS multipart Message in one of two ways. The static toMessage reads a SMIL file and
 * media files from disk into message parts. The instance toMessage instead generates SMIL markup
 * from the regions added through addRegion. In that path, buildSMIL writes region and file entries
 * from the $KEY$ templates via substitute and collects each region file's part into a vector. The
 * caller then puts the generated SMIL part first, followed by those collected parts.
 */
package oracle.panama.messaging.common.mms;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.common.MultiPart;

/**
 * <p>The class implements support for the creation of a MMS Document.</p>
 */

public class MMSDocument {

    /**
     * Zero means no size: buildSMIL writes width and height attributes only when both maxWidth and
     * maxHeight are non-zero.
     */
    private int maxWidth;
    private int maxHeight;
    private String backgroundColor;
    /**
     * MMSRegion objects in insertion order; position i becomes the SMIL id REGION_i, so deleting a
     * region renames every later one.
     */
    private Vector regions;

    public static final String MULTIPART_RELATED = "multipart/related";
    public static final String MULTIPART_MIXED = "multipart/mixed";

    private static final String SMIL_HEADER =
        "<?xml version=\"1.0\"?>\n" +
        "<!DOCTYPE smil PUBLIC \"-//W3C//DTD SMIL 2.0//EN\"\n" +
        "\"http://www.w3.org/2001/SMIL20/SMIL20.dtd\">\n" +
        "<smil xmlns=\"http://www.w3.org/2001/SMIL20/Language\">\n" +
        "<head>\n" +
        "<meta name=\"title\" content=\"mms\" />\n" +
        "<layout> \n";

    /**
     * WIDTH and HEIGHT here are replaced by a whole attribute such as width="600", or by an empty
     * string, never by a bare number.
     */
    private static final String ROOT_LAYOUT =
        "<root-layout background-color=\"$COLOR$\" $WIDTH$ $HEIGHT$ />\n";

    private static final String REGION =
        "<region id=\"$REGION_ID$\" left=\"$LEFT$\" top =\"$TOP$\" width=\"$WIDTH$\" height=\"$HEIGHT$\" z-index=\"$ZINDEX$\" fit=\"$FIT$\"/> \n";

    private static final String END_HEADER =
        "</layout>\n" +
        "</head>\n" +
        "<body>\n" +
        "<seq>\n";

    /**
     * Filled from the same table as its region, so REGION_ID ties each media entry to the region
     * it was added to.
     */
    private static final String FILE = "<$TYPE$ src = \"cid:$FILENAME$\" region=\"$REGION_ID$\" dur=\"$DURATION$s\" />\n";
    private static final String FOOTER =
        "</seq>\n" +
        "</body>\n" +
        "</smil>\n";


    public MMSDocument(String backgroundColor, int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        this.backgroundColor = backgroundColor;
        this.regions = new Vector();
    }

    /**
     * Leaves both dimensions at zero, so the root layout carries only the background colour.
     */
    public MMSDocument(String backgroundColor) {
        this.maxWidth = 0;
        this.maxHeight = 0;
        this.backgroundColor = backgroundColor;
        this.regions = new Vector();
    }

    public void addRegion(MMSRegion region) {
        regions.add (region);
    }
    public int numberOfRegions() {
        return regions.size();
    }

    /**
     * An out-of-range index returns null rather than throwing.
     */
    public MMSRegion getRegion(int index) {
        if (index < 0 || regions.size() <= index)
            return null;
        return (MMSRegion) regions.elementAt(index);
    }

    /**
     * An out-of-range index is ignored; a valid delete shifts later regions down one place and so
     * changes their REGION ids.
     */
    public void deleteRegion(int index) {
        if (index < 0 || regions.size() <= index)
            return;
        regions.removeElementAt(index);
    }

    /**
     * Matches only four extensions, ignoring case, so "PIC.JPG" gives image/jpeg; any other name
     * gives null, which toMessage passes on as the part's content type.
     */
    private static String getMimeType(String filename) {
        String fname = filename.toLowerCase();
        String mime = null;
        if (fname.endsWith(".txt")) {
            mime = "text/plain";
        }
        else
            if (fname.endsWith(".jpg")) {
            mime = "image/jpeg";
        }
    else
            if (fname.endsWith(".gif")) {
            mime = "image/gif";
        }
    else
            if (fname.endsWith(".wbmp")) {
            mime = "image/wbmp";
        }
        return mime;

    }

    /**
     * A null or blank smilFilename yields multipart/mixed with no SMIL part; otherwise
     * multipart/related with the SMIL first. A failed file read is printed and rethrown, so no
     * Message is returned. The paths as given become each part's Content-ID and file name.
     */
    public static Message toMessage(String smilFilename,String[] mediaFilenames) throws IOException{
        boolean hasSMIL = true;

        if(smilFilename == null || smilFilename.trim().length() == 0){
            hasSMIL = false;
        }

        Message msg = new Message();
        MultiPart multipart = new MultiPart();

        if(hasSMIL){
            msg.setContentType(MULTIPART_RELATED);
        }else{
            msg.setContentType(MULTIPART_MIXED);
        }



        if(hasSMIL){
            byte[] smilContent =  null;
            try
            {
                smilContent = getBytesFromFile(smilFilename);

            }
            catch (IOException e){
                e.printStackTrace();
                throw e;
            }

            MessagePart mpSMIL = new MessagePart();
            mpSMIL.setContentType("application/smil");
            mpSMIL.setHeader("charset","US-ASCII");
            mpSMIL.setHeader("Content-ID", smilFilename );
            mpSMIL.setFileName(smilFilename);
            mpSMIL.setContent(smilContent);

            // Index 0 places the SMIL part ahead of the media parts, which are appended after it.
            multipart.addMessagePart(mpSMIL,0);


        }

        //add image and media file here;
        if(mediaFilenames != null){
            for(int i=0; i<mediaFilenames.length; i++){
                String filename = mediaFilenames[i];
                byte[] content = null;
                try
                {
                    content = getBytesFromFile(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    throw e;
                }
                String mime=getMimeType(filename);

                MessagePart mmsPart = new MessagePart();
                mmsPart.setContentType(mime);
                mmsPart.setHeader("Content-ID", filename);
                mmsPart.setFileName(filename);
                mmsPart.setContent(content);

               multipart.addMessagePart(mmsPart);
            }

        }

        msg.setContent(multipart);

        return msg;

    }

    /**
     * Sizes the buffer from available() and fills it with a single read call.
     */
    private static byte[] getBytesFromFile(String filePath)throws FileNotFoundException, IOException {

        FileInputStream fis = new FileInputStream(filePath);
        byte[] byteContent = new byte[fis.available()];
        fis.read(byteContent);
        fis.close();

            return byteContent;

    }



    /**
     * buildSMIL must run before the parts are added, because it is what fills the parts vector.
     * The generated SMIL goes in as text named index.smil at index 0. Media parts follow in region
     * order, then in file order within each region.
     */
    public Message toMessage()
    {
        Vector parts = new Vector(); // Store parts except the SMIL part because its not initialized right now.
        String smil = buildSMIL(parts);

        String fileName = "index.smil";
        MessagePart mpSMIL = new MessagePart();
        mpSMIL.setContentType("application/smil");
        mpSMIL.setHeader("Content-ID", fileName );
        mpSMIL.setFileName(fileName);
        mpSMIL.setContent(smil);


        Message msg = new Message();
        MultiPart multipart = new MultiPart();
        msg.setContentType(MULTIPART_RELATED);
        multipart.addMessagePart(mpSMIL,0);

        //add image and media file here;
        for (int i = 0; i<parts.size(); i++)
        {
            MessagePart msgPart = (MessagePart) parts.elementAt(i);
            multipart.addMessagePart(msgPart);

        }
        msg.setContent(multipart);
        return msg;
    }



    /**
     * Replaces only the first occurrence of each $KEY$ token, and skips keys whose token is
     * absent. For example, ROOT_LAYOUT with COLOR=white becomes background-color="white". Every
     * value is cast to String.
     */
    private String substitute(String template, Hashtable values) {
        String ret = template;
        for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            String token = "$" + key + "$";
            int index = ret.indexOf(token);
            if (index >= 0)
                ret = ret.substring(0,index) + (String) values.get(key) + ret.substring(index+token.length());
        }
        return ret;
    }

    private String buildSMIL(Vector parts) {
        StringBuffer smil = new StringBuffer();
        smil.append(SMIL_HEADER);

        // root layout...
        Hashtable v = new Hashtable();
        v.put("COLOR", backgroundColor);
        // With a 600 by 600 document this writes width="600" height="600"; if either dimension is
        // zero, both attributes are left out.
        if (maxWidth != 0 && maxHeight != 0) {
            v.put("WIDTH", "width=\"" + Integer.toString(maxWidth) + "\"");
            v.put("HEIGHT", "height=\"" + Integer.toString(maxHeight) + "\"");
        } else {
            v.put("WIDTH", "");
            v.put("HEIGHT", "");
        }
        smil.append(substitute(ROOT_LAYOUT, v));

        // Regions and files are gathered separately because region entries belong in the layout
        // header, while file entries go in the body sequence after END_HEADER.
        StringBuffer sbRegion = new StringBuffer();
        StringBuffer sbFiles = new StringBuffer();

        for (int i=0; i<regions.size(); i++) {
            MMSRegion r = (MMSRegion) regions.elementAt(i);
            // One table per region; file keys are added into it, so REGION_ID carries into each
            // FILE entry, and each file overwrites the previous file's values.
            v = new Hashtable();
            // For example, the third region in the vector gets the id REGION_2.
            v.put("REGION_ID", new StringBuffer().append("REGION_").append(Integer.toString(i)).toString());
            v.put("LEFT", r.getLeft());
            v.put("TOP", r.getTop());
            v.put("WIDTH", r.getWidth());
            v.put("HEIGHT",  r.getHeight());
            v.put("ZINDEX", r.getZIndex());
            v.put("FIT", r.getFit());
            sbRegion.append(substitute(REGION, v));

            Vector f = r.files();
            for (int j=0; j<f.size(); j++) {
                MMSFile file = (MMSFile) f.elementAt(j);
                v.put("FILENAME", file.getFilename());
                v.put("TYPE", file.getType());
                v.put("DURATION", file.getDuration());
                sbFiles.append(substitute(FILE, v));

                MessagePart mmsPart = new MessagePart();
                String contentType = file.getMime();
                mmsPart.setContentType(contentType);
                mmsPart.setHeader("Content-ID", file.getFilename());
                mmsPart.setFileName(file.getFilename());
                // Both branches set the same content; media parts only add a base64
                // Content-transfer-encoding header.
                if (file.getMime().startsWith("text/") ) {  // Text messages
                    mmsPart.setContent(file.getContent());
                }
                else { // Media messages
                    mmsPart.setHeader("Content-transfer-encoding", "base64");
                    mmsPart.setContent(file.getContent());
                }

               parts.add(mmsPart);
            }
        }
        smil.append(sbRegion.toString());
        smil.append(END_HEADER);
        smil.append(sbFiles.toString());
        smil.append(FOOTER);



        return smil.toString();
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Builds a white 600 by 600 document with two text-bearing regions and converts it; the
        // resulting Message is discarded.
        MMSDocument doc = new MMSDocument("white",600,600);
        MMSRegion reg1 = new MMSRegion(0,0,500,500, 0, 1, "scroll");
        doc.addRegion(reg1);
        MMSRegion reg2 = new MMSRegion(240,140,450,250, 2, 1, "hidden");
        doc.addRegion(reg2);
        reg1.addText("d:/temp/a.txt",10);
        reg1.addText("d:/temp/text1.txt",5);
        reg2.addText("d:/temp/b.txt",3);
        reg2.addText("d:/error /b.txt",2);
        doc.toMessage();
        
    }

}
