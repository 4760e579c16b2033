/*
 * Loading this class sets the inherited static AUTHORITY to its own string; nothing else is
 * overridden.
 */
package com.brisaro.charite.persistence.lws;

import com.brisaro.charite.persistence.ChariteContentProvider;

public class LWSContentProviderBeta extends ChariteContentProvider {
	static {
		AUTHORITY = "com.brisaro.charite.provider.lws.LWSContentProviderBeta";
	}

}
