/*
 * TextView that applies MyApplication's regular typeface when inflated from XML; the code-only
 * constructor keeps the default typeface.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Regular extends TextView {

	public Regular(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface(MyApplication.sRegular);
		setLineSpacing(1, 1);
	}

	public Regular(Context context) {
		super(context);
	}

}
