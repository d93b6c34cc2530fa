/*
 * A small dialog-style activity that shows a message and, when the passed delay is zero or more,
 * the clock time that many minutes from now. start packs the message and delay into an Intent and
 * launches it in a new task; onCreate reads them back, sizes and offsets the window, and fills the
 * two texts. Only the OK button closes it, since touches outside are ignored.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvotro.w22.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogTestActivity extends Activity
{

    TextView txtMsg;
    TextView txtDate;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_test);
        // With false, a touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false);

        txtMsg = (TextView) findViewById(R.id.txtmsg);
        txtDate = (TextView) findViewById(R.id.txtDate);

        // Offsets and fixed pixel sizes take effect only once written back with setAttributes
        // below.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = -20;
        params.height = 400;
        params.width = 550;
        params.y = -10;

        getWindow().setAttributes(params);
        txtMsg.setText(getIntent().getStringExtra("msg"));
        // A missing extra defaults to 0, which shows the current time; e.g. 90 at 10:15 PM shows
        // "Next resync time is 11:45 PM".
        int nextResync = (int)getIntent().getLongExtra("nextResync", 0);
        if(nextResync>=0)
        {
            // "hh:mm a" is 12-hour time with an AM/PM marker, in the default locale.
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.MINUTE, nextResync);

            String newTime = df.format(cal.getTime());
            txtDate.setText("Next resync time is " + newTime);
        }
    }

    public void onClick(View view)
    {
        // Only the view with id btn_ok closes the dialog; clicks from any other view are ignored.
        if(view.getId()==R.id.btn_ok)
        {
            finish();
        }
    }

    public static void start(Context context,String msg,long nextResync)
    {
        Intent intent = new Intent(context, DialogTestActivity.class);
        intent.putExtra("msg",msg);
        intent.putExtra("nextResync",nextResync);
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; otherwise
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
