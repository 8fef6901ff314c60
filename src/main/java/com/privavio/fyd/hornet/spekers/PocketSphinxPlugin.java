/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.privavio.fyd.hornet.spekers;

public class PocketSphinxPlugin {
}
