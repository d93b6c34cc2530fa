/*
 * Shows a five-star rating dialog and hands the chosen count back to the fragment that opened it.
 * Tapping star n fills stars 1 to n, shows "n" plus a resource text, and remembers n. Confirm
 * calls the target fragment's onActivityResult with request code 10001, RESULT_OK and the count in
 * the "RATE_STAR_ONACTIVITY_RESULT" extra. Cancel sends RESULT_CANCELED. Both buttons call
 * getTargetFragment() without a null check, so a target fragment must be set before the dialog is
 * shown.
 */
package com.braveto.w22.fragment.sos;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.w22.R;

public class RateStarDialogFragment extends DialogFragment implements View.OnClickListener{

	private TextView tv_rate_star_num;       // 几颗星
	
	private TextView tv_rate_star_confirm,tv_rate_star_cancel;
	
	private ImageView iv_rate_star1,iv_rate_star2,iv_rate_star3,iv_rate_star4,iv_rate_star5;
	
	private Dialog dialog;
	
	/**
	 * Stays 0 until a star is tapped, so confirming without a choice returns 0.
	 */
	private int star_flag = 0;  //几颗星
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is kept in a field because initView and onClick look up views and dismiss
		// through it. requestFeature must come before setContentView, or Android throws.
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Only outside touches are blocked. The back key can still cancel the dialog, and in that
		// case no result reaches the target fragment.
		dialog.setCanceledOnTouchOutside(false);//设置为false时 点击对话框外部不会关闭对话框
		dialog.setContentView(R.layout.dialog_rate_star);
		initView();
		
		return dialog;
	}
	
	
	
	
	/**
	 * Must run after setContentView, or findViewById returns null. All seven views get this
	 * fragment as their click listener.
	 */
	private void initView(){
		tv_rate_star_num = (TextView) dialog.findViewById(R.id.tv_rate_star_num);

		tv_rate_star_confirm = (TextView) dialog.findViewById(R.id.tv_rate_star_confirm);
		tv_rate_star_cancel = (TextView) dialog.findViewById(R.id.tv_rate_star_cancel);
		tv_rate_star_confirm.setOnClickListener(this);
		tv_rate_star_cancel.setOnClickListener(this);
		
		iv_rate_star1 = (ImageView) dialog.findViewById(R.id.iv_rate_star1);
		iv_rate_star2 = (ImageView) dialog.findViewById(R.id.iv_rate_star2);
		iv_rate_star3 = (ImageView) dialog.findViewById(R.id.iv_rate_star3);
		iv_rate_star4 = (ImageView) dialog.findViewById(R.id.iv_rate_star4);
		iv_rate_star5 = (ImageView) dialog.findViewById(R.id.iv_rate_star5);
		iv_rate_star1.setOnClickListener(this);
		iv_rate_star2.setOnClickListener(this);
		iv_rate_star3.setOnClickListener(this);
		iv_rate_star4.setOnClickListener(this);
		iv_rate_star5.setOnClickListener(this);
	
	}




	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_rate_star1:{
			// Every star case sets all five images, so choosing fewer stars clears the higher
			// ones. For example, picking 4 and then 2 turns stars 3 and 4 back to the outline
			// image.
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("1 "+getResources().getString(R.string.rate_stars));
			star_flag = 1;
			break;
		}
		case R.id.iv_rate_star2:{
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("2 "+getResources().getString(R.string.rate_stars));
			star_flag = 2;
			break;
		}
		case R.id.iv_rate_star3:{
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("3 "+getResources().getString(R.string.rate_stars));
			star_flag = 3;
			break;
		}
		case R.id.iv_rate_star4:{
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("4 "+getResources().getString(R.string.rate_stars));
			star_flag = 4;
			break;
		}
		case R.id.iv_rate_star5:{
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start);
			tv_rate_star_num.setText("5 "+getResources().getString(R.string.rate_stars));
			star_flag = 5;
			break;
		}
		case R.id.tv_rate_star_cancel:{
			// Uses the Activity's own Intent object as the result Intent rather than a new one.
			Intent intent = getActivity().getIntent();
			getTargetFragment().onActivityResult(10001, getActivity().RESULT_CANCELED, intent);
			if(dialog!=null){
				dialog.dismiss();
			}
			break;
		}
		case R.id.tv_rate_star_confirm:{
			Intent intent = getActivity().getIntent();
			// The extra is written onto that Activity Intent, so it stays there after the dialog
			// closes.
			intent.putExtra("RATE_STAR_ONACTIVITY_RESULT", star_flag);
			// The target fragment tells this result apart by request code 10001 and reads the
			// count from the extra.
			getTargetFragment().onActivityResult(10001, getActivity().RESULT_OK, intent);
			if(dialog!=null){
				dialog.dismiss();
			}
			break;
		}
		}
		
	}

}
