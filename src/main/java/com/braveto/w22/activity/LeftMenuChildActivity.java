package com.braveto.w22.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.fragment.MyNewReportFragment;
import com.braveto.w22.utils.AppManager;

/**
 * Screen opened from the left menu with the "title" extra: "My report" (str_Myreport) hosts the
 * report, MyNewReportFragment. Any other title, such as the collection (str_Collectiontitle),
 * shows only the header over an empty frame.
 */
public class LeftMenuChildActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leftmenu_child);
		AppManager.getAppManager().addActivity(this);

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_leftmenu_child_title)).setText(title);
		findViewById(R.id.iv_leftmenu_child_back).setOnClickListener(this);

		if (getString(R.string.str_Myreport).equals(title)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.leftmenu_child_framelayout, new MyNewReportFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_leftmenu_child_back) {
			finish();
		}
	}
}
