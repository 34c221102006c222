// Stand-in for the maker's multipart upload parser (not served by a registry): one uploaded file,
// held by commons-fileupload. Only the members the image adaptation code calls.
package oracle.ord.im;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class OrdHttpUploadFile {

    private final FileItem item;

    OrdHttpUploadFile(FileItem item) {
        this.item = item;
    }

    public InputStream getInputStream() throws IOException {
        return item.getInputStream();
    }

    public String getMimeType() {
        return item.getContentType();
    }

    public int getContentLength() {
        return (int) item.getSize();
    }

    /** The file name without the client's directories. */
    public String getSimpleFileName() {
        String name = item.getName();
        if (name == null) {
            return null;
        }
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }
}
