/*
 * Holds an EMS variable-size picture as raw pixel bytes with width and height, and emits a 5-byte
 * header derived from those dimensions and the inherited position.
 */
package oracle.panama.messaging.common.ems;

/**
 *  This class represents an EMS variable picture.
 *
 */

public class VariablePicture extends EMSService
{
	byte[] mPixels;

    byte mHeight;

    byte mWidth;

    public void setPicture(byte[] pixels)
    {
		mPixels = pixels;
    }

    public void setHeight(byte height)
    {
		mHeight = height;
    }

    public void setWidth(byte width)
    {
		mWidth = width;
    }

    public int size()
    {
		// Header plus pixel data: height 2 and width 8 give 16 + 5 = 21.
		return (mHeight * mWidth) + 5;
    }

    public byte[] getData()
    {
        int len = mHeight * mWidth;
        byte[] pix = new byte[len];
        // Only height times width bytes are copied, so mPixels must be at least that long or
        // arraycopy throws.
        System.arraycopy(mPixels, 0, pix, 0, len);
		return pix;
    }

    public byte[] getBytes()
    {
		byte[] bytes = new byte[5];
		bytes[0] = 0x12;
		// The length byte counts the pixel bytes plus the 3 header bytes after it, truncated to 8
		// bits.
		bytes[1] = (byte)(mHeight * mWidth + 3);
		bytes[2] = (byte)mPosition;
		bytes[3] = mWidth; 
		bytes[4] = mHeight; 
	
		return bytes;
    }
}
