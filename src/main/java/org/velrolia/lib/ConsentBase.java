/*
 * Empty abstract class; it declares no fields or methods.
 */
package org.velrolia.lib;

abstract public class ConsentBase {

}
