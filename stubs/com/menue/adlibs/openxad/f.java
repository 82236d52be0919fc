// Stand-in for the ad service's loader, which can't be had here: it loads and shows no ads.
package com.menue.adlibs.openxad;

import android.content.Context;

public class f {
	public f(Context context) {
	}

	/** Would start loading ads for the given application id into the activity; does nothing here. */
	public void a(String applicationId, Context context, int placement, boolean test) {
	}
}
