/*
 * Shows a trial-VIP notice as a titleless dialog whose two body texts are chosen by an int page
 * code passed in the arguments. onCreateDialog builds the Dialog, binds its views in initView and
 * then fills the texts in getData. The caller has to set the arguments before show, as
 * WeCareMainFragment does. The OK button opens a store web link, and cancel dismisses the dialog.
 */
package com.braveto.w22.fragment.vip;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvotro.w22.R;

public class FlagTrailVipDialog extends DialogFragment implements View.OnClickListener {

	private Dialog dialog;
	private TextView tv_flag_trail_content1;
	private TextView tv_flag_trail_content3;
	private TextView tv_ok_flag_vip;
	private TextView tv_cancel_flag_vip;
	
	/**
	 * Key for the page code in the arguments. A missing key reads as 0, which like any value other
	 * than 1 to 3 leaves the layout's own texts in place.
	 */
	public static final String FLAG_PAGE_KEY = "FLAG_PAGE";
	public static final int FLAG_PAGE_WECARE = 1;
	public static final int FLAG_PAGE_SOS = 2;
	public static final int FLAG_PAGE_GUARDIAN = 3;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With this false, only the cancel button or the back key closes the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_flag_trail_vip);
		// initView must run first, because getData writes into the text views that initView looks
		// up.
		initView();
		getData();
		return dialog;
	}

	private void getData() {
		int flag_page = getArguments().getInt(FLAG_PAGE_KEY);
		switch (flag_page) {
		case FLAG_PAGE_WECARE:
			tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_wecare));
			tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_wecare));
			break;
		case FLAG_PAGE_SOS:
			tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_sos));
			tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_sos));
			break;
		case FLAG_PAGE_GUARDIAN:
			tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_guardian));
			tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_guardian));
			break;
		default:
			break;
		}
	}

	private void initView()
	{
		tv_flag_trail_content1 = (TextView)dialog.findViewById(R.id.tv_flag_trail_content1);
		tv_flag_trail_content3 = (TextView)dialog.findViewById(R.id.tv_flag_trail_content3);
		tv_ok_flag_vip = (TextView)dialog.findViewById(R.id.tv_ok_flag_vip);
		tv_ok_flag_vip.setOnClickListener(this);
		tv_cancel_flag_vip = (TextView)dialog.findViewById(R.id.tv_cancel_flag_vip);
		tv_cancel_flag_vip.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// The ids come from the two buttons registered in initView; any other id does nothing.
		switch(v.getId())
		{
		case R.id.tv_ok_flag_vip:
			// ACTION_VIEW hands the URI to whatever app handles it, normally a browser or a store
			// app.
			Uri uri = Uri.parse("https://shop.example/store");//自己的应用商店连接
			Intent intent=new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.tv_cancel_flag_vip:
			if(dialog != null){
				dialog.dismiss();
			}
			break;
		}
	}


}
