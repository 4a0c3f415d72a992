package sh.lilith.lilithchat.lib.util;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer can be read in place, without the copy toByteArray makes;
 * only its first size() bytes are valid.
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    public byte[] getBuffer() {
        // The live buffer: a write that outgrows it replaces it, so fetch it again after writing.
        return buf;
    }
}
