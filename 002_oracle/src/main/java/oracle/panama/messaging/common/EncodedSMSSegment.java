package oracle.panama.messaging.common;

import java.io.Serializable;

/**
 * Serializable pair of header and data byte arrays. The setters and getters pass the arrays
 * through without copying, and both fields start null.
 */
public class EncodedSMSSegment implements Serializable{

	byte[] mHeader;
	byte[] mData;

	public EncodedSMSSegment(){
	}

	public void setData(byte[] data){
		mData = data;
	}

	public void setHeader(byte[] header){
		mHeader = header;
	}

	public byte[] getData(){
		return mData;
	}

	public byte[] getHeader(){
		return mHeader;
	}
}
