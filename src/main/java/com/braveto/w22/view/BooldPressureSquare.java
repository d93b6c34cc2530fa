package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The blood-pressure zone square of the day report; BPSquare draws it. The one-argument
 * constructor goes through BPSquare's attribute constructor, because BPSquare's own one-argument
 * constructor skips its set-up.
 */
public class BooldPressureSquare extends BPSquare {

    public BooldPressureSquare(Context context) {
        super(context, null);
    }

    public BooldPressureSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BooldPressureSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
