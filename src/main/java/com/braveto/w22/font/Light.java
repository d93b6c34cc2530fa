/*
 * TextView that applies MyApplication's light typeface when inflated from XML; the code-only
 * constructor keeps the default typeface.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Light extends TextView {

	public Light(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sLight);
		setLineSpacing(1, 1);
	}

	public Light(Context context) {
		super(context);
	}

}
