// Stand-in for the ad service's banner view, which can't be had here: an empty view.
package com.menue.adlibs.openxad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OpenXAdView extends View {
	public OpenXAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
