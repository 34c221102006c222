package oracle.panama.http.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data duplicating input stream saves all input data
 * it is reading from its backing inputstream into an
 * internal buffer as the data is being read. 
 */
public class DataDuplicatingInputStream extends FilterInputStream {

  /**
   * Grows with every byte handed out by read, so it holds the whole stream read so far. Skipped
   * bytes are never added.
   */
  private ByteArrayOutputStream   buffer; 
  private boolean                 closed;
  private int                     markSize;

  public DataDuplicatingInputStream(InputStream in) {
    super(in);
    buffer = new ByteArrayOutputStream();
  }
  
  /**
   * Gets a data buffer containing all data that
   * has been read from the backing input stream
   */
  public ByteArrayOutputStream getBuffer() {
    // Returns the live buffer, not a snapshot, so later reads keep appending to it. Closing a
    // ByteArrayOutputStream has no effect, so the contents stay readable after close().
    return buffer;
  }

  /**
   * Reads the next byte of data from this input stream.
   */
  public int read() throws IOException {
    int b = in.read();
    // -1 marks end of stream and must not be stored as a byte.
    if (b> -1) {
      buffer.write(b);
    }
    return b;
  }

  /**
   * Reads up to b.length bytes of data from this input stream into an array of bytes. For the rest of the data
   * see read(byte[] , int , int)
   */
  public int read(byte[] b) throws IOException {
    // Goes through the three-argument read so bytes are copied into the buffer in one place only.
    int rv = read(b,0,b.length);
    return rv;
  }

  /**
   * Reads up to len bytes of data from this input stream into an array of bytes
   * and copies the bytes read into the internal buffer.
   */
  public int read(byte[] b, int off, int len) throws IOException {
    int rv = in.read(b,off,len);
    // rv is -1 at end of stream, and 0 when len is 0, which writes nothing.
    if (rv>-1) {
      buffer.write(b,off,rv);
    }
    return rv;
  }

  /**
   * Skips over and discards n bytes of input data from the input stream.
   */
  public long skip(long n) throws IOException {
    long rv = in.skip(n);
    return rv;
  }

  /**
   * Returns the available bytes from the backing input stream.
   */
  public int available() throws IOException {
    int rv = in.available();
    return rv;
  }

  /**
   * Closes both this and the backing input stream.
   */
  public synchronized void close() throws IOException {
    // Makes a second close() a no-op.
    if (!closed) {
      try { 
        buffer.flush(); 
        buffer.close();
      } 
      catch (IOException ignore) {}
      
      in.close();
      closed = true;
    }
  }

  /**
   * Marks the current position in this input stream.
   */
  public synchronized void mark(int readlimit) {
    in.mark(readlimit);
    markSize = buffer.size();
  }

  /**
   * Repositions this stream to the position at the time the mark method 
   * was last called on this input stream.
   */
  public synchronized void reset() throws IOException {
    in.reset();
    // Drop bytes read since the mark, as they will be read and stored again.
    if (markSize < buffer.size()) {
      byte[] data = buffer.toByteArray();
      buffer.reset();
      buffer.write(data, 0, markSize);
    }
  }

  /**
   * Tests if this input stream supports the mark and reset method.
   */
  public boolean markSupported() {
    boolean rv = in.markSupported();
    return rv;
  }
}
