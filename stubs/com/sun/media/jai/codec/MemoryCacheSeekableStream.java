// Stand-in for the JAI codec class of the same name (not served by a registry): serves the
// source's bytes as they are read; nothing seeks back, so no bytes need keeping.
package com.sun.media.jai.codec;

import java.io.InputStream;

public class MemoryCacheSeekableStream extends SeekableStream {

    public MemoryCacheSeekableStream(InputStream source) {
        super(source);
    }
}
