package oracle.panama.messaging.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable holder for a vector of segments plus two byte settings, dcs and pid. The setters
 * store the given references, and segments stays null until setSegments is called.
 */
public class EncodedSMS implements Serializable {

	public static final String MIME       = "application/encoded-ems";

	Vector mSegments;
	byte   mDcs = (byte) 0xf5;
	byte   mPid = 0;

	public EncodedSMS() {
	}

	public void setSegments(Vector segments) {
		mSegments = segments;
	}

	public void setDcs(byte dcs) {
		mDcs = dcs;
	}

	public void setPid(byte pid) {
		mPid = pid;
	}

	public Vector getSegments() {
		return mSegments;
	}

	public byte getDcs(){
		return mDcs;
	}

	public byte getPid() {
		return mPid;
	}
}
