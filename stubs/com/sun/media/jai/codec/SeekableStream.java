// Stand-in for the JAI codec class of the same name (not served by a registry): an input stream
// handed to the image converter. Only the members the image adaptation code calls.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream {

    /** The stream the bytes are read from. */
    protected InputStream source;

    protected SeekableStream(InputStream source) {
        this.source = source;
    }

    public int read() throws IOException {
        return source.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return source.read(b, off, len);
    }

    public void close() throws IOException {
        source.close();
    }
}
