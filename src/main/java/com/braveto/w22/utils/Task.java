/*
 * An AsyncTask with no type arguments that can carry one object. The object is passed to the
 * constructor and read back with getObject; the no-arg constructor leaves it null.
 */
package com.braveto.w22.utils;

import android.os.AsyncTask;

public abstract class Task extends AsyncTask<Void, Void, Void> {

	Object object;

	public Task() {
		
	}
	public Task(Object arg) {
		this.object = arg;
	
	}

	public Object getObject() {
		return object;
	}
}
