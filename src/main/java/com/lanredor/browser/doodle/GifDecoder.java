/*
 * Reads only the header of a GIF-style byte array. The constructor checks three signature bytes,
 * then takes the screen width, height, flags byte and background index. It loads the global color
 * table into colorTable as ARGB ints. frameEnd records the absolute index in data just past all of
 * this, and hasError marks a bad signature or a read failure. The array and its offset are kept
 * for later readers.
 */
package com.lanredor.browser.doodle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GifDecoder {
    boolean hasGlobalColorTable;
    int globalColorCount;
    int backgroundColor;
    int backgroundIndex;
    private int width;
    private int height;
    int[] colorTable = new int[256];
    private final byte[] data;
    private final int dataOffset;
    int frameEnd;
    boolean hasError;

    public GifDecoder(byte[] data) {
        this(data, 0);
    }

    /**
     * A buffer backed by an array yields its whole backing array, and arrayOffset gives where the
     * data starts. Otherwise the remaining bytes are copied and the position is restored, so the
     * caller's buffer does not move.
     */
    private static byte[] toByteArray(ByteBuffer buffer) {
        if (buffer.hasArray()) {
            return buffer.array();
        }
        int oldPosition = buffer.position();
        try {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        } finally {
            ((Buffer) buffer).position(oldPosition);
        }
    }

    private static int arrayOffset(ByteBuffer buffer) {
        if (buffer.hasArray()) {
            return buffer.arrayOffset();
        }
        return 0;
    }

    private final class PositionStream extends ByteArrayInputStream {
        public int getPosition() {
            return this.pos;
        }

        private PositionStream(byte[] data) {
            super(data);
        }
    }

    public GifDecoder(ByteBuffer buffer) {
        this(toByteArray(buffer), arrayOffset(buffer));
    }

    public GifDecoder(byte[] data, int offset) {
        this.data = data;
        this.dataOffset = offset;
        PositionStream in = new PositionStream(data);
        // The stream covers the whole array, so after skipping offset, getPosition reports
        // absolute indices into data.
        in.skip(offset);
        try {
            readHeader(in);
            this.frameEnd = in.getPosition();
        } catch (IOException e) {
            this.hasError = true;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    // Shared scratch buffer for reading up to 256 RGB color table entries
    private static final byte[] COLOR_BUFFER = new byte[768];

    // Reads colorCount RGB entries into table as opaque ARGB colors; returns false on a short read
    static boolean readColorTable(InputStream src, int[] table, int colorCount) throws IOException {
        // At most 256 colors times 3 bytes is 768, the size of the scratch buffer. Locking it
        // keeps decoders on different threads from overwriting each other's bytes.
        int byteCount = colorCount * 3;
        synchronized (COLOR_BUFFER) {
            if (src.read(COLOR_BUFFER, 0, byteCount) < byteCount) {
                return false;
            }
            int red = 0;
            for (int i = 0; i < colorCount; i++) {
                int green = red + 1;
                int blue = green + 1;
                // Alpha is always forced to full: bytes 0x12, 0x34, 0x56 become 0xFF123456.
                table[i] = (COLOR_BUFFER[red] & 255) << 16 | -16777216 | (COLOR_BUFFER[green] & 255) << 8 | (COLOR_BUFFER[blue] & 255);
                red = blue + 1;
            }
            return true;
        }
    }

    private void readHeader(InputStream src) throws IOException {
        // All three bytes must match, or hasError is set. The three header bytes after them are
        // skipped unread.
        if (!((src.read() != 71) || (src.read() != 73) || (src.read() != 70))) {
            src.skip(3);
            readScreenDescriptor(src);
            if (this.hasGlobalColorTable && !this.hasError) {
                readColorTable(src, this.colorTable, this.globalColorCount);
                this.backgroundColor = this.colorTable[this.backgroundIndex];
            }
        } else {
            this.hasError = true;
        }
    }

    private void readScreenDescriptor(InputStream src) throws IOException {
        this.width = readShort(src);
        this.height = readShort(src);
        int field = src.read();
        this.hasGlobalColorTable = (field & 128) != 0;
        // The size is 2 shifted left by the low three bits: 0 gives 2 colors and 7 gives 256.
        this.globalColorCount = 2 << (field & 7);
        this.backgroundIndex = src.read();
        src.skip(1);
    }

    private int readShort(InputStream src) throws IOException {
        // Little-endian: bytes 0x40 then 0x01 give 0x0140, which is 320.
        return src.read() | (src.read() << 8);
    }

    public byte[] getData() {
        return this.data;
    }

    public int getDataOffset() {
        return this.dataOffset;
    }

    public boolean hasError() {
        return this.hasError;
    }

    public int getHeight() {
        return this.height;
    }

    public int getSize() {
        // Counts the raw bytes plus 4 bytes per table slot, a fixed 1024 whatever the real palette
        // size.
        return this.data.length + (this.colorTable.length * 4);
    }

    public int getWidth() {
        return this.width;
    }
}
