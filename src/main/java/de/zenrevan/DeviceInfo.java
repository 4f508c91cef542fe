/*
 * Static snapshot of OS and device properties, read once when the class is first loaded. It
 * combines JVM system properties with android.os.Build fields; values that the platform does not
 * report stay null.
 */
package de.zenrevan;

import android.os.Build;

public abstract class DeviceInfo
{

	public static final String osName;
	public static final String osVersion;
	public static final String androidRelease;
	public static final String device;
	public static final String model;
	public static final String product;
	public static final String brand;
	public static final String display;
	public static final String hardware;
	public static final String buildId;
	public static final String manufacturer;

	public static final String user;
	public static final String host;
	public static final String radioVersion;
	public static final String securityPatch;

	static
	{
		osName = System.getProperty("os.name");
		osVersion = System.getProperty("os.version");
		androidRelease = Build.VERSION.RELEASE;
		device = Build.DEVICE;
		model = Build.MODEL;
		product = Build.PRODUCT;
		brand = Build.BRAND;
		display = Build.DISPLAY;
		hardware = Build.HARDWARE;
		buildId = Build.ID;

		manufacturer = Build.MANUFACTURER;

		user = Build.USER;
		host = Build.HOST;
		// The radio firmware version can be null when the platform does not report one.
		radioVersion = Build.getRadioVersion();

		// SECURITY_PATCH exists only from API level 23, so older devices get null.
		if (Build.VERSION.SDK_INT >= 23) securityPatch = Build.VERSION.SECURITY_PATCH;
		else securityPatch = null;

	}


}
