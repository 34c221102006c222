package oracle.panama.xproxy;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 *
 * This class is an <code>OutputStream</code>
 * implementation for <code>ProxyHttpServletResponse</code>.
 *
 */
public class ProxyServletOutputStream
        extends ServletOutputStream
{
  // The ProxyHttpServletResponse that this stream belongs to.
  protected ProxyHttpServletResponse response;

  // The Boolean flag that determines whether writes to this stream
  // are ignored
  protected boolean suspended;

  // the Boolean flag that indicates whether the method
  // ServletOutputStream.close() has been called.
  // This variable is set inside the method ServletOutputStream.close().
  protected boolean closed = false;

  protected boolean commit = false;

  /**
   * Constructor method that associates this ProxyServletOutputStream with the
   * ProxyHttpServletResponse.
   */
  public ProxyServletOutputStream(ProxyHttpServletResponse response)
  {
    this.response = response;
    this.suspended = response.isSuspended();
  }

  /**
   * Returns the Boolean flag that determines whether this
   * ProxyServletOutputStream is allowed to commit data to the response output
   * stream.
   */
  boolean getCommit()
  {
    return (commit);
  }

  /**
   * Sets the Boolean flag that determines whether this
   * ProxyServletOutputStream is allowed to commit data to the response output
   * stream.
   */
  void setCommit(boolean commit)
  {
    this.commit = commit;
  }

  /**
   * Sets the Boolean flag that determines whether this
   * ProxyServletOutputStream is suspended.
   */
  void setSuspended(boolean suspended)
  {
    this.suspended = suspended;
  }

  /**
   * Returns the Boolean flag that determines whether this
   * ProxyServletOutputStream is suspended.
   */
  boolean isSuspended()
  {
    return (suspended);
  }

  /**
   * Closes this ouput stream to further writes.
   * <p>
   * Calls the method flushBuffer of the
   * ProxyHttpServletReponse to clear out the data in the buffer and
   * then sets the Boolean flag <code>closed</code> to <i>true</i>.
   * Throws an IOException if this stream has been already closed or
   * suspended.
   *
   * @exception IOException if this ouput stream has been already closed
   * or suspended.
   */
  public void close()
    throws IOException
  {
    // if the ProxyServletOutputStream has already been suspended
    // throw an IOException
    if (isSuspended())
    {
      throw (new IOException("The output stream has been suspended"));
    }

    // if the ProxyServletOutputStream has already been closed
    // throw an IOException:
    if (closed)
    {
      throw (new IOException("The output stream has already been closed"));
    }

    response.flushBuffer();
    closed = true;
  }

  /**
   * Flushes the data in the response buffer to the response
   * output stream if this ouput stream is allowed to commit data.
   * <p>
   * If this boolean flag is set to <i>false</i> then calling
   * this method has no effect.
   * <p>
   * Throws an IOException if this stream has been already closed or
   * suspended.
   *
   * @exception IOException if this output stream has been already closed
   * or suspended.
   */
  public void flush()
    throws IOException
  {
    if (isSuspended())
    {
      throw (new IOException("The output stream has been suspended"));
    }

    if (closed)
    {
      throw (new IOException("The output stream has already been closed"));
    }

    if (commit)
    {
      response.flushBuffer();
    }
  }

  /**
   * Writes the <code>int</code> passed to this method to this ProxyServletOutputStream.
   * If this ProxyServletOutputStream has been suspended, then this method does nothing.
   * <p>
   * If this ProxyServletOutputStream has already been closed, then this method throws
   * an IOException. Otherwise, this method calls the
   * ProxyHttpServletResponse.write(int b) to write the <code>b</code> to the
   * response buffer.
   */
  public void write(int b)
    throws IOException
  {
    // if this output stream has already been suspended, then do nothing.
    if (isSuspended())
    {
      return;
    }

    // if this output stream has already been closed, then
    // throw an IOException
    if (closed)
    {
      throw (new IOException("The output stream has already been closed"));
    }

    response.write(b);
  }

  /**
   * Writes the data in the byte buffer passed to this method to this
   * ProxyServletOutputStream.
   * If this ProxyServletOutputStream has been suspended, then this method does nothing.
   * <p>
   * This method just calls the ProxyServletOutputStream.write(byte[] buffer, int off, int len) with
   * <code>off</code> and <code>len<code> been equal to 0 and the size of the
   * <code>buffer</code> respectively.
   */
  public void write(byte[] b)
    throws IOException
  {
    if (isSuspended())
    {
      return;
    }

    write(b, 0, b.length);
  }

  /**
   * Writes <code>len</code> number of remaining bytes in the byte buffer
   * <code>b</code>, starting at index <code>off</code>, to this
   * ProxyServletOutputStream. If this ProxyServletOutputStream has been suspended,
   * then this method does nothing.
   * <p>
   * If this ProxyServletOutputStream has already been closed, then this method throws
   * an IOException. Otherwise, this method calls the method
   * ProxyHttpServletResponse.write(byte[] buffer, int off, int len) to write the <code>len</code>
   * number of remaining bytes in the byte buffer
   * <code>b</code>, starting at index <code>off</code>, to the
   * response buffer.
   */
  public void write(byte[] b, int off, int len)
    throws IOException
  {
    // if this output stream has already been suspended, then do nothing.
    if (isSuspended())
    {
      return;
    }

    // if this output stream has already been closed, then
    // throw an IOException
    if (closed)
    {
      throw (new IOException("The output stream has already been closed"));
    }

    response.write(b, off, len);
  }

  /**
   * Returns <i>true</i> if this ProxyServletOutputStream has been closed.
   * Else returns <i>false</i>.
   *
   */
  boolean closed()
  {
    return (closed);
  }

  /**
   * Resets this ProxyServletOutputStream by calling the
   * ProxyHttpServletResponse.resetBuffer() to clear out the data in the
   * response buffer.
   */
  void reset()
  {
    response.resetBuffer();
  }
}
