package oracle.wireless.sdk.rt;

import oracle.wireless.sdk.SdkException;

/**
 * OracleAS Wireless SDK ResultProcessor
 *<p>
 * Subclasses will provide concrete implementations to
 * process various results (XHTML, WML, etc)
 */
public interface ResultProcessor
{
    /**
     * Process the result.
     * <p>
     * Once the runtime has done its processing, this
     * method is called to ‘tidy up’ the response.
     * <p>
     * In some cases this may be as simple as providing
     * a stream for the binary data. In other cases, it
     * may be xsl-transformations and so forth.
     *
     * @param   serviceContext  The service context.
     */
    public void processResult(SdkServiceContext serviceContext) throws SdkException;
}
