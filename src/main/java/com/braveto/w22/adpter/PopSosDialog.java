/*
 * Shows an SOS alert dialog for one user's location. onCreate sets the layout, initView looks up
 * the text views and wires the OK button, and initData fills them in. The text combines the user
 * name, the current device time, and two pairs of map links built from lat and lng on different
 * hosts. A click on OK is passed straight to the OnSosMessageDialogListener given in the
 * constructor, and nothing here dismisses the dialog.
 */
package com.braveto.w22.adpter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvotro.w22.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 弹出sos message
 */

public class PopSosDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView tv_username_sos;
    private TextView tv_position_sos;

    private TextView tv_username_sos2;
    private TextView tv_position_sos2;

    private TextView tv_ok_sos;
    private String userName;
    private String lng;
    private String lat;
    private TextView tv_title_sos;
    private  OnSosMessageDialogListener listener;

    /**
     * lng and lat are kept as strings and inserted into the links unchanged, with lat first in
     * each query.
     */
    public PopSosDialog(Context context, String userName, String lng, String lat, OnSosMessageDialogListener listener) {
        super(context);
        this.context = context;
        this.userName=userName;
        this.lng = lng;
        this.lat = lat;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView. initView must run before
        // initData, because initData writes to the views that initView finds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sos_message);

        initView();
        initData();

    }


    /**
     * 生成sos信息并刷新界面
     */
    private void initData() {
        //获取系统当前时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The time shown is the device time when the dialog is created, formatted as
        // year-month-day and 24-hour time in the default locale.
        String time = sDateFormat.format(new Date());
        String message1 = userName + context.getResources().getString(R.string.sos_sms_activate) + " " + time + " " + context.getResources().getString(R.string.sos_sms_location) + " ";
        String message2 = context.getResources().getString(R.string.sos_new_email_warn1);

        // Each map message holds two links with the query loc:lat,lng; message3 and message4
        // differ only in the hosts they point to.
        String message3 = context.getResources().getString(R.string.sos_message_mainactivity_popwindow1) + "\n" + "http://www.google.com/maps?q=loc:" + lat + "," + lng + "\n\n" +
                context.getResources().getString(R.string.sos_message_mainactivity_popwindow2) + "\n"+ "http://maps.google.com/maps?q=loc:" + lat + "," + lng;


        String message4 = context.getResources().getString(R.string.sos_message_mainactivity_popwindow1) + "\n" + "http://www.google.cn/maps?q=loc:" + lat + "," + lng + "\n\n" +
                context.getResources().getString(R.string.sos_message_mainactivity_popwindow2) + "\n"+"http://maps.google.cn/maps?q=loc:" + lat + "," + lng;

        tv_username_sos.setText(message1);
        tv_position_sos.setText(message3);

        tv_username_sos2.setText(message2);
        tv_position_sos2.setText(message4);
    }


    /**
     * 初始化界面
     */
    private void initView() {

        tv_title_sos = (TextView) findViewById(R.id.tv_title_sos);
        tv_username_sos = (TextView) findViewById(R.id.tv_username_sos);
        tv_position_sos = (TextView) findViewById(R.id.tv_position_sos);
        tv_username_sos2 = (TextView) findViewById(R.id.tv_username_sos2);
        tv_position_sos2 = (TextView) findViewById(R.id.tv_position_sos2);
        tv_ok_sos = (TextView) findViewById(R.id.tv_ok_sos);
        // Only the OK view is registered, so onClick receives clicks from it alone.
        tv_ok_sos.setOnClickListener(PopSosDialog.this);

    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Every click is forwarded without a null check, so the listener passed to the constructor
        // must not be null.
        listener.onClick(v);
    }

    /**
     * Callback the dialog's owner supplies to handle the OK click.
     */
    public interface OnSosMessageDialogListener{
        void onClick(View v);
    }
}
