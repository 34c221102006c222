package oracle.panama.xhtml;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Element;

/**
 * An XResponse class encapsulates methods that support navigation,
 * URL rewriting and output page generation in XForms applications. 
 *
 */

public interface XResponse {
  
  /**
   * These are the codes passed as multimediaType to rewriteMultimediaURL. They run from 1 to 6,
   * and 0 is not among them. Callers pass them as plain ints, so keep the numbers distinct and
   * unchanged. A new media kind needs a new number rather than a reused one.
   */
  public static final int MULTIMEDIA_IMAGE_TYPE   = 1;
  public static final int MULTIMEDIA_AUDIO_TYPE   = 2;
  public static final int MULTIMEDIA_VIDEO_TYPE   = 3;
  public static final int MULTIMEDIA_GRAMMAR_TYPE = 4;
  public static final int MULTIMEDIA_RINGTONE_TYPE= 5;
  /**
   * Use this code for media that none of the codes above describe.
   */
  public static final int MULTIMEDIA_OTHER_TYPE   = 6;

  /**
   * Returns the URL of the midtier.
   * 
   * @param arc optional AbstractViewRenderingContext 
   * @param elm optional XFormsAbstractElement
   * @param xel optional XMLElement
   *
   * @return URL of the midtier
   *
   */
  public String getMidTierURL(AbstractViewRenderingContext arc,
			      XFormsAbstractElement elm, 
			      XMLElement xel);

  /**
   * Returns the URL of an XHTML document.
   * 
   * @param arc optional AbstractViewRenderingContext 
   * @param elm optional XFormsAbstractElement
   * @param xel optional XMLElement
   * @param currentDocumentUrl the current URL of xhtml document
   *
   * @return URL of the xhtml document
   *
   */
  public String getXhtmlDocumentURL(AbstractViewRenderingContext arc,
				    XFormsAbstractElement elm,
				    XMLElement xel,
				    String currentDocumentUrl);

  /** 
   * Encodes a URL to ensure that the session ID persists even when a 
   * browser will not accept
   * a cookie.
   * 
   * @param arc optional AbstractViewRenderingContext 
   * @param elm optional XFormsAbstractElement
   * @param xel optional XMLElement
   * @param href the url to be encoded.
   * @param name the name associated with the url
   *
   * @return the encoded URL if encoding is needed; the unchanged URL otherwise.
   *
   */
  public String encodeURL(AbstractViewRenderingContext arc,
			  XFormsAbstractElement elm, 
			  XMLElement xel, String href, String name);

  /**
   * Returns true if the url to which the action points at uses a
   * protocol that is different from the protocol associated with the
   * current request.
   *
   * @param arc optional AbstractViewRenderingContext 
   * @param elm optional XFormsAbstractElement
   * @param xel optional XMLElement
   *
   * @return true if a protocol switch has been detected.
   *
   */
  public boolean isProtocolSwitch(AbstractViewRenderingContext arc,
				  XFormsAbstractElement elm, 
				  XMLElement xel);

  /** 
   * Rewrite media (image, audio, video, etc.) URL so that the client can
   * access the media.
   * 
   * @param arc optional AbstractViewRenderingContext 
   * @param elm optional XFormsAbstractElement
   * @param liel optional XMLElement
   * @param documentUrl the URL of the media to be rewritten
   * @param multimediaType one of XResponse.MULTIMEDIA_IMAGE_TYPE, XResponse.MULTIMEDIA_AUDIO_TYPE, 
   *                       XResponse.MULTIMEDIA_VIDEO_TYPE, XResponse.MULTIMEDIA_GRAMMAR_TYPE,
   *                       XResponse.MULTIMEDIA_RINGTONE_TYPE, XResponse.MULTIMEDIA_OTHER_TYPE
   * @param absoluteUrlRequired when true an absolute URL is returned
   * @param fallbackUrl the default value (maybe null)
   *
   * @return the rewritten URL
   *
   */
  public String rewriteMultimediaURL(AbstractViewRenderingContext arc,
                                     XFormsAbstractElement elm,
                                     XMLElement liel, String documentUrl, 
                                     int multimediaType, boolean absoluteUrlRequired, 
                                     String fallbackUrl);

  /** 
   * Rewrite mobile script URLs to adjust references to point to the midtier.
   * 
   * @param scriptElement the element containing the mobile script to be rewritten
   * 
   */
  public void rewriteMobileScriplets(Element scriptElement);

}
