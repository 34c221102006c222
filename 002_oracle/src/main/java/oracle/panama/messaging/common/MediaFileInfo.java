package oracle.panama.messaging.common;

/**
 * Contains Information on an Attachment of a message.
 *
 */
public class MediaFileInfo {

    private String		filename;
    private byte[]		content;
    private String		mimeType;
    private String		description;

    /**
     * Constructor.
     * @param filename  Name of the file (for file attachments) or null (for media parts). The name may contain path information e.g. 'C:\\tmp\\myfoto.jpg'
     * @param content  The payload data.
     * @param mimeType The MIME type of the content e.g. "image/jpeg".
     * @param description  Description of the content.
     */
    public MediaFileInfo(String filename, byte[] content, String mimeType, String description) {
        this.filename = filename;
        // The array is kept as given, not copied, so later changes by the caller show through
        // getContent.
        this.content = content;
        this.mimeType = mimeType;
        this.description = description;
    }

    /**
     * Returns the filename.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Returns the content data.
     */
    public byte[] getContent() {
        return this.content;
    }

    /**
     * Returns the MIME type of the content.
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Returns the description.
     */
    public String getDescription() {
        return this.description;
    }
}
