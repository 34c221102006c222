// Stand-in for the maker's multipart upload parser (not served by a registry): hands the parsing
// on to commons-fileupload. Only the members the image adaptation code calls.
package oracle.ord.im;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class OrdHttpUploadFormData {

    private final HttpServletRequest request;
    private final Hashtable parameters = new Hashtable();
    private final Hashtable files = new Hashtable();

    public OrdHttpUploadFormData(HttpServletRequest request) {
        this.request = request;
    }

    /** Reads the multipart/form-data body into its fields and files. */
    public void parseFormData() throws IOException {
        List items;
        try {
            items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
        } catch (FileUploadException e) {
            throw new IOException(e.getMessage(), e);
        }
        for (Iterator i = items.iterator(); i.hasNext();) {
            FileItem item = (FileItem) i.next();
            if (item.isFormField()) {
                if (!parameters.containsKey(item.getFieldName())) {
                    parameters.put(item.getFieldName(), item.getString());
                }
            } else {
                files.put(item.getFieldName(), new OrdHttpUploadFile(item));
            }
        }
    }

    /** The first value of a form field, or null. */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public Enumeration getFileParameterNames() {
        return files.keys();
    }

    public OrdHttpUploadFile getFileParameter(String name) {
        return (OrdHttpUploadFile) files.get(name);
    }
}
