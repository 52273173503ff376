/*
 * Reads a stream one byte at a time into a growing buffer, up to an optional limit, then closes
 * the stream and turns the bytes into a string.
 */
package com.alravia.dbs.diagram.util.common;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    public static String readString(InputStream stream, int maxSize) throws IOException {
        if (stream == null) return null;
        int capacity = 10000;
        byte[] buff = new byte[capacity];
        int len = 0;
        int input;
        try {
            // A maxSize of -1 reads to the end of the stream; otherwise reading stops once len
            // reaches maxSize.
            while (-1 != (input = stream.read()) && (maxSize == -1 || len < maxSize)) {
                buff[len++] = (byte) input;
                // The buffer grows by 10000 bytes when one slot is left, so after 9999 bytes the
                // capacity becomes 20000.
                if (len == capacity -1) {
                    // need more room
                    capacity += 10000;
                    byte[] newBuff = new byte[capacity];
                    System.arraycopy(buff, 0, newBuff, 0, len);
                    buff = newBuff;
                }
            }
        } finally {
            // The stream is closed even when a read throws, and a failure to close is ignored.
            try {
                stream.close();
            } catch (IOException e) {
                /*ignored*/
            }
        }
        // Decodes with the platform default charset.
        return new String( buff, 0, len);
    }

}
