/*
 * Program entry point whose main method does nothing.
 */
package com.alravia.dbs.diagram.util.compatibility;

public class SampleOracle {

    public static void main(String[] args) {
    }

}
