/*
 * Declares an empty abstract class holding no fields or methods.
 */
package sdk.network;

public abstract class ScanResultBase
{
}
