/*
 * Empty abstract class with no members.
 */
package de.zenrevan;

public abstract class CellBase
{

}
