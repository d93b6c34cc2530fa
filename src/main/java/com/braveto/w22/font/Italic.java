/*
 * TextView that applies MyApplication's italic typeface when inflated from XML; the code-only
 * constructor keeps the default typeface.
 */
package com.braveto.w22.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braveto.helolx.MyApplication;

public class Italic extends TextView {

	public Italic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MyApplication.sItalic);
		setLineSpacing(1, 1);
	}

	public Italic(Context context) {
		super(context);
	}

}
