package com.braveto.w22.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_HRVFragment;
import com.braveto.w22.utils.AppManager;

/**
 * Help page of one metric, chosen by the "help_flag" extra: 1 heart rate, 2 ECG, 3 blood
 * pressure, 4 breath rate, 5 HRV (mood and fatigue, shown by Help_Myreport_HRVFragment), 6 steps,
 * 7 sleep. Any other value, such as the 0 the report sends before a metric is chosen, shows the
 * help of the report itself.
 */
public class Hlep_MyReport_Activity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_myreport);
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.iv_help_myreport_back).setOnClickListener(this);

		int title;
		int text;
		switch (getIntent().getIntExtra("help_flag", 0)) {
		case 1:
			title = R.string.main_Heartrate;
			text = R.string.help_text_hr;
			break;
		case 2:
			title = R.string.main_ECG;
			text = R.string.help_text_ecg;
			break;
		case 3:
			title = R.string.main_Bloodpressures;
			text = R.string.help_text_bp;
			break;
		case 4:
			title = R.string.main_Breathrate;
			text = R.string.help_text_br;
			break;
		case 5:
			title = R.string.text_myreport_mf;
			text = 0;
			break;
		case 6:
			title = R.string.str_Measurestep;
			text = R.string.help_text_steps;
			break;
		case 7:
			title = R.string.main_Sleep;
			text = R.string.help_text_sleep;
			break;
		default:
			title = R.string.str_Myreport;
			text = R.string.help_text_report;
			break;
		}
		((TextView) findViewById(R.id.tv_help_myreport_title)).setText(title);
		if (text != 0) {
			((TextView) findViewById(R.id.tv_help_myreport_text)).setText(text);
		} else {
			findViewById(R.id.sv_help_myreport_text).setVisibility(View.GONE);
			findViewById(R.id.help_myreport_framelayout).setVisibility(View.VISIBLE);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.help_myreport_framelayout, new Help_Myreport_HRVFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_help_myreport_back) {
			finish();
		}
	}
}
