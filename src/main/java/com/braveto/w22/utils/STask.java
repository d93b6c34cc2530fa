/*
 * Declares an AsyncTask with no parameter, progress or result types, leaving doInBackground to
 * subclasses.
 */
package com.braveto.w22.utils;

import android.os.AsyncTask;

public abstract class STask extends AsyncTask<Void, Void, Void> {

}
