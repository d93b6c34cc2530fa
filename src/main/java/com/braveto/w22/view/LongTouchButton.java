/*
 * Fires a listener once a button press has lasted a set time. An ACTION_DOWN while idle starts an
 * AsyncTask that sleeps pressTime ms off the main thread, then publishes progress. The listener
 * fires in onProgressUpdate only if the finger is still down and no release or second press has
 * happened since. clickDown and canClick are shared between touch handling and the task callbacks;
 * onPostExecute resets both so the next press can start a new task.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

public class LongTouchButton extends Button {

    public static final String TAG = "LongTouchButton";
    private LongTouchListener mListener;
    private boolean clickDown = false;
    /**
     * Milliseconds; 0 until setOnLongTouchListener is called.
     */
    private int pressTime;
    /**
     * Counts presses. A task starts only on the first down (value 1). UP sets it to 10 while a task is pending, so further
     * downs start nothing until onPostExecute resets it to 0.
     */
    private int canClick = 0;

    public LongTouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Events always reach the superclass too, so ordinary click handling still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            canClick++;
            clickDown = true;
            if (canClick == 1) {
                new LongTouchTask().execute();
            }
            Log.i(TAG, "action...down");

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clickDown = false;
            if (canClick != 0) {
                canClick = 10;
            }
            Log.i(TAG, "action...up");
        }
        return super.onTouchEvent(event);
    }

    class LongTouchTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.i(TAG, "onPreExecute...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the finger was already lifted before the task ran, it skips the sleep and the
            // listener.
            if (clickDown) {
                Log.i(TAG, "thread sleep。。。");
                makeSleep(pressTime);
                publishProgress(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            clickDown = false;
            canClick = 0;
            Log.i(TAG, clickDown + "。。。" + canClick);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            if (mListener != null) {
                // canClick is still 1 only if there was no UP (which sets 10) and no second DOWN
                // (which makes it 2).
                if (clickDown && canClick == 1) {
                    mListener.onLongTouch();
                }
            }

        }

    }

    private void makeSleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setOnLongTouchListener(LongTouchListener listener, int time) {
        this.mListener = listener;
        this.pressTime = time;
    }

    public interface LongTouchListener {
        void onLongTouch();
    }
}
