package oracle.panama.http.util;

import java.io.File;
import java.io.Serializable;

/**
 * Used to represent file parameters in multipart requests.
 *
 * Note: This class is simply a handy way to pair a file with its content type.
 */
public class HttpFileParameter implements Serializable
{
  /** The file */
  private File file;
  /** The file's content type */
  private String contentType;


  /**
   * Constructor.
   *
   * @param file the file -- this must exist and must represent a file (as opposed to a directory).
   * @param contentType the content type -- cannot be null or empty
   * @exception IllegalArgumentException if any of the parameters are null, if what is passed does not represent an existing file, or when the content type is a zero length string.
   */
  public HttpFileParameter( File file, String contentType )
  {
    // Existence is checked only here. A file deleted later is not detected.
    if( ( file == null ) || ( ! file.exists() ) || ( ! file.isFile()) ) {
      throw new IllegalArgumentException( "file == null || !file.exists() || !file.isFile()" );
    }
    // Only null and "" are rejected; the text is not otherwise checked.
    if( ( contentType == null ) || ( contentType.length() == 0 ) ) {
      throw new IllegalArgumentException( "contentType == null || contentType.length() == 0" );
    }

    this.file = file;
    this.contentType = contentType;
  }


  /**
   * Gets the file attached to this instance -- note that the file is not cloned.
   *
   * @return the file
   */
  public File getFile()
  {
    // The File was stored as passed in.
    return this.file;
  }

  /**
   * Gets the file's content type.
   *
   * @return the file's content type
   */
  public String getContentType()
  {
    return this.contentType;
  }

}
