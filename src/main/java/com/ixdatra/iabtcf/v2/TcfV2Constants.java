/*
 * Declares an abstract class holding no constants, fields or methods at all.
 */
package com.ixdatra.iabtcf.v2;

public abstract class TcfV2Constants {
}
