package com.brisaro.charite.util;

import com.brisaro.charite.application.ChariteApplication;

/**
 * This class contains methods for easy debugging some functions. The result
 * of each function depends on the version type of the app (DEV, BETA, LIVE).
 *
 */
public class DebugHelper {
	public static boolean useResetBackendData(ChariteApplication app) {
		boolean r;
		// A missing version type falls to default only for values outside the listed cases; a null
		// value throws here.
		switch (app.appVersionType) {
		case DEV:
			r = true;
			break;
		case BETA:
			r = true;
			break;
		case LIVE:
			r = false;
			break;
		default:
			r = false;
		}
		return r;
	}
	
	public static boolean useCustomStartDate(ChariteApplication app) {
		boolean r;
		switch (app.appVersionType) {
		case DEV:
			r = true;
			break;
		case BETA:
			r = true;
			break;
		case LIVE:
			r = false;
			break;
		default:
			r = false;
		}
		return r;
	}
	
	public static boolean useCrashText(ChariteApplication app) {
		boolean r;
		switch (app.appVersionType) {
		case DEV:
			r = true;
			break;
		case BETA:
			r = true;
			break;
		case LIVE:
			// This is the only switch that returns true for LIVE.
			r = true;
			break;
		default:
			r = false;
		}
		return r;
	}
	
	public static boolean useTeilnehmerCodeInInfo(ChariteApplication app) {
		boolean r;
		switch (app.appVersionType) {
		case DEV:
			r = true;
			break;
		case BETA:
			r = true;
			break;
		case LIVE:
			r = false;
			break;
		default:
			r = false;
		}
		return r;
	}
}
