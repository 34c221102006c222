package oracle.panama.messaging.push;

/**
* The <code>StatusListener</code> interface is used to receive a client application callback
* when message status has changed.
*
* The client application should implement this interface and pass an instance
* of the implementing class as a parameter to setStatusListener() method
* of PushLite or PushQA API.
* 
* When onStatus method returns SUCCEEDED, the corresponding callback was successfully received; 
* When onStatus method returns FAILED, the corresponding callback was failed to receive;
* When onStatus method returns IGNORED, the received callback was for other PTS client;
*/

public interface StatusListener
{
    /**
     * The result codes onStatus returns; the class comment above gives their meaning.
     */
    static int UNKNOWN = 0;
    static int FAILED = 1;
    static int SUCCEEDED = 2;
    static int IGNORED = 3;

    /**
     * Should return one of UNKNOWN, FAILED, SUCCEEDED or IGNORED.
     */
    public int onStatus(Status status);
}
