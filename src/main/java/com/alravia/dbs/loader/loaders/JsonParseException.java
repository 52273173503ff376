package com.alravia.dbs.loader.loaders;

/**
 * A JSON text that does not parse, with the position of the first character that is wrong.
 */
public class JsonParseException extends RuntimeException {

    private final int position;

    public JsonParseException(String message, int position) {
        super(message + " at position " + position);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
