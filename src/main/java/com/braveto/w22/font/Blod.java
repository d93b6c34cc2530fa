/*
 * TextView that applies MyApplication's bold typeface when inflated from XML; the code-only
 * constructor keeps the default typeface.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Blod extends TextView {

	public Blod(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sBold);
		setLineSpacing(1, 1);
	}

	public Blod(Context context) {
		super(context);
	}

}
