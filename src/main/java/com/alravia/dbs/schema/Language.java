package com.alravia.dbs.schema;

/**
 * The language of a text that an editor shows and highlights.
 */
public interface Language {

    String name();
}
