package com.alravia.dbs.project.xml;

/**
 * Turns a line of the encoded message resource into message text. This build carries no key for
 * that resource, so a line is handed back as it was read.
 */
class MessageDecoder {

    private MessageDecoder() {
    }

    static String decode(String line) {
        return line;
    }
}
