package oracle.panama.xproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.panama.http.HttpConstants;

/**
 * A response handed down the filter chain in place of the device's response: everything the back
 * end writes (body, content type and length, headers, cookies) is kept in this buffer instead of
 * being committed, so the transcoder can read it and write its own answer to the device.
 */
public class ProxyHttpServletResponse extends HttpServletResponseWrapper
{
  private static final Pattern XML_ENCODING =
    Pattern.compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']");

  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private ProxyServletOutputStream outputStream;
  private PrintWriter writer;
  private String contentType;
  private String characterEncoding;
  private int contentLength = -1;
  // header names in the case first given, keyed by their lower-case form
  private final Map names = new LinkedHashMap();
  private final Map headers = new LinkedHashMap();
  private final List cookies = new ArrayList();

  public ProxyHttpServletResponse(HttpServletResponse response)
  {
    super(response);
  }

  /**
   * Returns the charset parameter of a Content-Type value, without quotes, or null when there is
   * none.
   */
  public static String parseCharacterEncoding(String contentType)
  {
    if (contentType == null)
      return null;
    int start = contentType.toLowerCase().indexOf("charset=");
    if (start < 0)
      return null;
    String encoding = contentType.substring(start + "charset=".length());
    int end = encoding.indexOf(';');
    if (end >= 0)
      encoding = encoding.substring(0, end);
    encoding = encoding.trim();
    if (encoding.length() > 1 && encoding.startsWith("\"") && encoding.endsWith("\""))
      encoding = encoding.substring(1, encoding.length() - 1);
    return encoding.length() == 0 ? null : encoding;
  }

  /** Writes are never ignored: everything the back end writes is kept. */
  public boolean isSuspended()
  {
    return false;
  }

  public void write(int b)
  {
    buffer.write(b);
  }

  public void write(byte[] b, int off, int len)
  {
    buffer.write(b, off, len);
  }

  public byte[] getContent()
  {
    if (writer != null)
      writer.flush();
    return buffer.toByteArray();
  }

  /**
   * The buffered body decoded with the charset of getCharacterEncoding.
   */
  public String getContentAsString() throws UnsupportedEncodingException
  {
    return new String(getContent(), getCharacterEncoding());
  }

  public int getContentLength()
  {
    return contentLength;
  }

  public String getContentType()
  {
    return contentType;
  }

  /**
   * The charset of the content type, else the one set; with neither, an XML body is read as its
   * XML declaration says (UTF-8 when it names none) and other text as ISO-8859-1.
   */
  public String getCharacterEncoding()
  {
    String encoding = parseCharacterEncoding(contentType);
    if (encoding == null)
      encoding = characterEncoding;
    // the text types other than XML ones keep the HTTP default
    String type = contentType == null ? "" : contentType.toLowerCase();
    boolean xml = type.indexOf("xml") >= 0 || !type.startsWith("text/");
    if (encoding == null && xml && isTextContent())
    {
      Matcher declaration = XML_ENCODING.matcher(buffer.toString());
      encoding = declaration.lookingAt() ? declaration.group(1) : "UTF-8";
    }
    return encoding == null ? HttpConstants.ISO8859_1 : encoding;
  }

  /** True when the content type starts with one of the text content type prefixes. */
  public boolean isTextContent()
  {
    // a Content-Type header sets contentType too
    if (contentType == null)
      return false;
    String type = contentType.toLowerCase();
    for (int i = 0; i < HttpConstants.TEXT_CONTENT_TYPE_PREFIXES.length; i++)
    {
      if (type.startsWith(HttpConstants.TEXT_CONTENT_TYPE_PREFIXES[i]))
        return true;
    }
    return false;
  }

  public Cookie[] getCookies()
  {
    return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
  }

  public String getHeader(String name)
  {
    List values = (List) headers.get(name.toLowerCase());
    return values == null || values.isEmpty() ? null : (String) values.get(0);
  }

  public String[] getHeaderNames()
  {
    return (String[]) names.values().toArray(new String[names.size()]);
  }

  public String[] getHeaderValues(String name)
  {
    List values = (List) headers.get(name.toLowerCase());
    return values == null ? null : (String[]) values.toArray(new String[values.size()]);
  }

  public ServletOutputStream getOutputStream() throws IOException
  {
    if (outputStream == null)
      outputStream = new ProxyServletOutputStream(this);
    return outputStream;
  }

  public PrintWriter getWriter() throws IOException
  {
    if (writer == null)
    {
      // the body is written in this charset, so it is the one read back too
      characterEncoding = getCharacterEncoding();
      writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), characterEncoding));
    }
    return writer;
  }

  public void setContentType(String type)
  {
    contentType = type;
    setHeader(HttpConstants.HEADER_CONTENT_TYPE, type);
  }

  public void setCharacterEncoding(String encoding)
  {
    characterEncoding = encoding;
  }

  public void setContentLength(int len)
  {
    contentLength = len;
    setHeader(HttpConstants.HEADER_CONTENT_LENGTH, String.valueOf(len));
  }

  /** Servlet 3.1 containers call this form: the length is kept in the buffer too. */
  public void setContentLengthLong(long len)
  {
    setContentLength((int) len);
  }

  public boolean containsHeader(String name)
  {
    return headers.containsKey(name.toLowerCase());
  }

  public void setHeader(String name, String value)
  {
    headers.remove(name.toLowerCase());
    addHeader(name, value);
  }

  public void addHeader(String name, String value)
  {
    String key = name.toLowerCase();
    if (!names.containsKey(key))
      names.put(key, name);
    List values = (List) headers.get(key);
    if (values == null)
      headers.put(key, values = new ArrayList());
    values.add(value);
    if (HttpConstants.HEADER_CONTENT_TYPE.equalsIgnoreCase(name))
      contentType = value;
  }

  public void setIntHeader(String name, int value)
  {
    setHeader(name, String.valueOf(value));
  }

  public void addIntHeader(String name, int value)
  {
    addHeader(name, String.valueOf(value));
  }

  public void setDateHeader(String name, long date)
  {
    setHeader(name, String.valueOf(date));
  }

  public void addDateHeader(String name, long date)
  {
    addHeader(name, String.valueOf(date));
  }

  public void addCookie(Cookie cookie)
  {
    cookies.add(cookie);
  }

  public void flushBuffer() throws IOException
  {
    if (writer != null)
      writer.flush();
  }

  public void resetBuffer()
  {
    buffer.reset();
  }

  public void reset()
  {
    buffer.reset();
    headers.clear();
    names.clear();
    cookies.clear();
    contentType = null;
    contentLength = -1;
  }

  public boolean isCommitted()
  {
    return false;
  }
}
