/*
 * Finishes a binary result by having the response wrapper write its binary content, rethrowing any
 * IOException as SdkException. One instance is created at class load and shared through
 * getInstance.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;

import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkResponseWrapper;

/**
 * OracleAS Wireless SDK NativeBinaryResultProcessor
 */
public class NativeBinaryResultProcessor implements ResultProcessor
{
    private static NativeBinaryResultProcessor s_resultProcessor = 
        new NativeBinaryResultProcessor();

    private NativeBinaryResultProcessor()
    {
        // do nothing
    }    

    public static NativeBinaryResultProcessor getInstance()
    {
        return s_resultProcessor;
    }

    public void processResult(SdkServiceContext serviceContext) throws SdkException
    {
        SdkResponseWrapper response = serviceContext.getResponse();
        
        try
        {
            // Nothing is taken from the context here but the response; the wrapper writes from its
            // own state.
            response.writeBinaryContent();
        }
        catch (IOException ioe)
        {
            throw new SdkException(ioe);
        }
    }
}
