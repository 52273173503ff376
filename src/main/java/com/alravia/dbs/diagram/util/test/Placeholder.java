/*
 * An empty package-private class with no fields or methods.
 */
package com.alravia.dbs.diagram.util.test;

class Placeholder {}
