// Stand-in for the JAI codec class of the same name (not served by a registry): on the first
// read copies the source into a temporary file and serves it from there; the file is deleted on
// close.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCacheSeekableStream extends SeekableStream {

    private final InputStream original;
    private File cache;

    public FileCacheSeekableStream(InputStream source) {
        super(null);
        original = source;
    }

    private void fill() throws IOException {
        if (cache == null) {
            cache = File.createTempFile("jaicache", ".tmp");
            cache.deleteOnExit();
            Files.copy(original, cache.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source = new FileInputStream(cache);
        }
    }

    public int read() throws IOException {
        fill();
        return super.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        fill();
        return super.read(b, off, len);
    }

    public void close() throws IOException {
        if (cache == null) {
            original.close();
        } else {
            source.close();
            cache.delete();
        }
    }
}
