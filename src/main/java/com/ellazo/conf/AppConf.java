package com.ellazo.conf;

/**
 * App settings.
 */
public class AppConf {
	/**
	 * The backend's base URL, ending in "/"; by default the backend stand-in on this machine.
	 */
	public static String restfulUrl = "http://localhost:8080/";
}
