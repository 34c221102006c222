package oracle.panama.messaging.push;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Sets up SSL for an https messaging gateway when the default SOAP transport is used: the JDK's
 * default SSL context supplies the sockets. Fails at once when the JDK has none.
 */
public class InitSSL
{
    public InitSSL()
    {
        try
        {
            SSLContext.getDefault();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("No SSL support for https gateways: " + e.getMessage());
        }
    }
}
