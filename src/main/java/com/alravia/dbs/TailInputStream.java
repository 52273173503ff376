package com.alravia.dbs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Connects to an InputStream and stores the last read characters in a buffer.
 * The buffer size is set to 1024.
 *
 * This is useful on large streaming processed where the contents must be logged
 * as it happens, but only the last 1024 characters will remain in memory.
 *
 */
public class TailInputStream extends InputStream {

    /**
     * Wrapped stream; every call besides read() goes straight to it.
     */
    private final InputStream is;
    /**
     * Ring buffer of the last 1024 bytes read; pos is the next write slot and full means it has
     * wrapped at least once.
     */
    private final int[] buffer = new int[ 1024 ];
    private int pos = 0;
    private boolean full = false;

    public TailInputStream( InputStream is ) {
        this.is = is;
    }


    @Override
    public int read() throws IOException {
        int ch = is.read();
        // End of stream (-1) is not stored.
        if( ch > -1 ) {
            buffer[ pos ] = ch;
            pos++;
            if( pos == buffer.length ){
                pos = 0;
                full = true;
            }
        }
        return ch;
    }


    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        if( full ) {
            sb.append( new String(buffer, pos, buffer.length - pos ));
        }
        if( pos > 0 ) {
            sb.append( new String(buffer, 0, pos ));
        }
        return sb.toString();
    }



    /* Connected methods */


    @Override
    public long skip( long n ) throws IOException {
        return is.skip( n );
    }

    @Override
    public int available() throws IOException {
        return is.available();
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        is.mark( readlimit );
    }

    @Override
    public synchronized void reset() throws IOException {
        is.reset();
    }

    @Override
    public boolean markSupported() {
        return is.markSupported();
    }
}
