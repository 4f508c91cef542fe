/*
 * Declares an empty final class; it defines no constants or members.
 */
package sdk.network;

public final class ConfigConstants
{
}
