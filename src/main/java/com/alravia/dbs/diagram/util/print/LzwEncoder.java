package com.alravia.dbs.diagram.util.print;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW Encoder
 */
class LzwEncoder {
    private static final int EOF = -1;
    private int imgWidth, imgHeight;
    private byte[] pixels;
    private int initCodeSize;
    private int remaining;
    private int pixelPos;
    static final int MAX_BITS = 12;
    static final int HASH_SIZE = 5003; // 80% occupancy

    int nBits; // number of bits/code
    int maxBits = MAX_BITS; // user settable max # bits/code
    int maxCode; // maximum code, given n_bits
    int maxMaxCode = 1 << MAX_BITS; // should NEVER generate this code
    int[] hashTable = new int[HASH_SIZE];
    int[] codeTable = new int[HASH_SIZE];
    int hashSize = HASH_SIZE; // for dynamic table sizing
    int freeEntry = 0; // first unused entry
    boolean clearFlag = false; // table clear flag
    int initBits; // initial number of bits/code
    int clearCode;
    int eofCode;
    int curAccum = 0;
    int curBits = 0;
    int[] bitMasks = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};
    int accumCount;
    byte[] accum = new byte[256];

    /**
     * The code size is never below 2, so a colour depth of 1 still uses 2.
     */
    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        imgWidth = width;
        imgHeight = height;
        this.pixels = pixels;
        initCodeSize = Math.max(2, colorDepth);
    }

    // Add a character to the end of the current packet, and
    // flush the packet to disk if necessary.
    void appendByte(byte c, OutputStream os) throws IOException {
        accum[accumCount++] = c;
        // Each packet is written as a count byte followed by its data. Flushing at 254 keeps every
        // packet under 255 bytes.
        if (accumCount >= 254) {
            flushPacket(os);
        }
    }

    // Clear the hash table and write a clear code
    void resetAndEmitClear(OutputStream os) throws IOException {
        clearHashTable(hashSize);
        freeEntry = clearCode + 2;
        clearFlag = true;
        output(clearCode, os);
    }

    void clearHashTable(int hsize) {
        for (int i = 0; i < hsize; ++i)
            hashTable[i] = -1;
    }

    void encode(int initBits, OutputStream os) throws IOException {
        this.initBits = initBits;
        clearFlag = false;
        nBits = this.initBits;
        maxCode = maxCodeFor(nBits);
        // Shift binds looser than minus, so this is 1 << (initBits - 1). With initBits 9, clear is
        // 256, EOF is 257 and the first free code is 258.
        clearCode = 1 << initBits - 1;
        eofCode = clearCode + 1;
        freeEntry = clearCode + 2;
        accumCount = 0;
        int ent = readPixel();
        int hshift = 0;
        // With hashSize 5003 the loop runs four times (5003, 10006, 20012, 40024), so hshift ends
        // as 4. Then c << 4 ^ ent stays below 4096 for pixels up to 255 and codes up to 4095,
        // inside the table.
        for (int fcode = hashSize; fcode < 65536; fcode *= 2) {
            ++hshift;
        }
        hshift = 8 - hshift; // set hash code range
        int hsizeReg = hashSize;
        clearHashTable(hsizeReg); // clear hash table
        output(clearCode, os);

        int c;
        outer_loop:
        while ((c = readPixel()) != EOF) {
            // The pixel sits above the 12-bit prefix code, so each (prefix, pixel) pair has a
            // single key.
            int fcode = (c << maxBits) + ent;
            int i = c << hshift ^ ent; // xor hashing
            if (hashTable[i] == fcode) {
                ent = codeTable[i];
                continue;
            } else if (hashTable[i] >= 0) // non-empty slot
            {
                // On collision the probe steps back by hsize - i and wraps. At i 0 that step would
                // be the whole table, so 1 is used instead.
                int disp = hsizeReg - i; // secondary hash (Knuth)
                if (i == 0) {
                    disp = 1;
                }
                do {
                    if ((i -= disp) < 0) {
                        i += hsizeReg;
                    }
                    if (hashTable[i] == fcode) {
                        ent = codeTable[i];
                        continue outer_loop;
                    }
                } while (hashTable[i] >= 0);
            }
            // No match was found, so the prefix's code is emitted and a new string starts from
            // this pixel.
            output(ent, os);
            ent = c;
            // Codes stop below 4096. Once the table is full it is cleared and a clear code is sent
            // instead of adding the entry.
            if (freeEntry < maxMaxCode) {
                codeTable[i] = freeEntry++; // code -> hashtable
                hashTable[i] = fcode;
            } else {
                resetAndEmitClear(os);
            }
        }
        // Put out the final code.
        output(ent, os);
        output(eofCode, os);
    }

    void writeHeader(OutputStream os) throws IOException {
        os.write(initCodeSize); // write "initial code size" byte
        remaining = imgWidth * imgHeight; // reset navigation variables
        pixelPos = 0;
        // Codes start one bit wider than the code size, so the clear and EOF codes fit.
        encode(initCodeSize + 1, os); // compress and write the pixel data
        os.write(0); // write block terminator
    }

    void flushPacket(OutputStream os) throws IOException {
        if (accumCount > 0) {
            os.write(accumCount);
            os.write(accum, 0, accumCount);
            accumCount = 0;
        }
    }

    final int maxCodeFor(int n_bits) {
        return (1 << n_bits) - 1;
    }

    /**
     * Return the next pixel from the image
     *
     * @return pix the next pixel from the image, or EOF if end of
     * image was reached
     */
    private int readPixel() {
        if (remaining == 0) {
            return EOF;
        } else {
            --remaining;
            // Masking undoes Java's signed byte, giving 0..255. pixels must hold at least width *
            // height bytes.
            return pixels[pixelPos++] & 0xff;
        }
    }

    void output(int code, OutputStream os) throws IOException {
        // Only the bits still pending are kept, and the new code goes above them. Bytes leave
        // lowest bits first.
        curAccum &= bitMasks[curBits];
        if (curBits > 0) {
            curAccum |= code << curBits;
        } else {
            curAccum = code;
        }
        curBits += nBits;
        while (curBits >= 8) {
            appendByte((byte) (curAccum & 0xff), os);
            curAccum >>= 8;
            curBits -= 8;
        }
        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maxCodeFor(nBits = initBits);
                clearFlag = false;
            } else {
                ++nBits;
                if (nBits == maxBits) {
                    maxCode = maxMaxCode;
                } else {
                    maxCode = maxCodeFor(nBits);
                }
            }
        }
        // After EOF any partial byte is padded out and the last packet is flushed.
        if (code == eofCode) {
            // At EOF, write the rest of the buffer.
            while (curBits > 0) {
                appendByte((byte) (curAccum & 0xff), os);
                curAccum >>= 8;
                curBits -= 8;
            }
            flushPacket(os);
        }
    }
}
