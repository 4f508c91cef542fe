// Stand-in for the Tutela SDK's TUException (com.tutelatechnologies.sdk.framework), which no
// registry serves: the checked exception that stopDataCollection declares.
package com.tutelatechnologies.sdk.framework;

public class TUException extends Exception {
}
