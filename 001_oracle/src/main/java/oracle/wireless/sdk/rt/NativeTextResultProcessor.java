/*
 * Finishes a text result by having the response wrapper write its text content, rethrowing any
 * IOException as SdkException. One instance is created at class load and shared through
 * getInstance.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;

import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkResponseWrapper;

/**
 * OracleAS Wireless SDK NativeTextResultProcessor
 */
public class NativeTextResultProcessor implements ResultProcessor
{
    private  static NativeTextResultProcessor s_resultProcessor = 
        new NativeTextResultProcessor();

    private NativeTextResultProcessor()
    {
        // do nothing
    }    

    public static NativeTextResultProcessor getInstance()
    {
        return s_resultProcessor;
    }

    public void processResult(SdkServiceContext serviceContext) throws SdkException
    {
        SdkResponseWrapper response = serviceContext.getResponse();

        try
        {
            // Only the response comes from the context; the wrapper writes the text from its own
            // state.
            response.writeTextContent();
        }
        catch (IOException ioe)
        {
            throw new SdkException(ioe);
        }
    }
}
