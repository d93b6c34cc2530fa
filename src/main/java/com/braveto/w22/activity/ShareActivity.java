package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

/**
 * Draws the card of one reading and saves it as an image for sharing. Extras: "flag" (1 heart
 * rate, 2 ECG, 3 blood pressure, 4 breath rate, 5 mood, 6 fatigue, 7 steps, 8 sleep), "data" and
 * "date" (Strings), and for sleep "sleepLight" and "sleepDeep" (minutes, float). Once the card is
 * laid out it is captured and the activity finishes with RESULT_OK and the image path in the
 * "filePath" extra, or with RESULT_CANCELED and no data when the capture fails.
 */
public class ShareActivity extends Activity {

	private View shareCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		shareCard = findViewById(R.id.ll_share_card);
		fillCard(getIntent());
		// Runs after the first layout pass, when the card has its size and place on screen.
		shareCard.post(new Runnable() {
			@Override
			public void run() {
				captureAndFinish();
			}
		});
	}

	private void fillCard(Intent intent) {
		int flag = intent.getIntExtra("flag", 0);
		String data = intent.getStringExtra("data");
		String date = intent.getStringExtra("date");
		int title;
		int unit = 0;
		switch (flag) {
		case 1:
			title = R.string.main_Heartrate;
			unit = R.string.main_beats;
			break;
		case 2:
			title = R.string.main_ECG;
			break;
		case 3:
			title = R.string.main_Bloodpressures;
			unit = R.string.main_mgmp;
			break;
		case 4:
			title = R.string.main_Breathrate;
			unit = R.string.main_breaths;
			break;
		case 5:
			title = R.string.main_Mood;
			break;
		case 6:
			title = R.string.main_Fatigue;
			break;
		case 7:
			title = R.string.str_Measurestep;
			unit = R.string.text_share_steps_uint;
			break;
		case 8:
			title = R.string.main_Sleep;
			float light = intent.getFloatExtra("sleepLight", 0);
			float deep = intent.getFloatExtra("sleepDeep", 0);
			data = formatMinutes(light + deep);
			TextView sleep = (TextView) findViewById(R.id.tv_share_sleep);
			sleep.setText(getString(R.string.str_Measuresleep_deep) + "  " + formatMinutes(deep) + "\n"
					+ getString(R.string.str_Measuresleep_light) + "  " + formatMinutes(light));
			sleep.setVisibility(View.VISIBLE);
			break;
		default:
			title = R.string.app_name;
			break;
		}
		((TextView) findViewById(R.id.tv_share_title)).setText(title);
		((TextView) findViewById(R.id.tv_share_data)).setText(
				data == null || "".equals(data) ? "--" : data);
		((TextView) findViewById(R.id.tv_share_unit)).setText(unit == 0 ? "" : getString(unit));
		((TextView) findViewById(R.id.tv_share_date)).setText(date == null ? "" : date);
	}

	/** Whole minutes as "h min", e.g. 345.6 gives "5 h 45 min". */
	private String formatMinutes(float minutes) {
		long total = (long) minutes;
		return getString(R.string.share_sleep_duration, total / 60, total % 60);
	}

	private void captureAndFinish() {
		int[] location = new int[2];
		shareCard.getLocationOnScreen(location);
		String filePath = null;
		try {
			filePath = ScreenCapture.getBitmap(this, location[0], location[1],
					shareCard.getWidth(), shareCard.getHeight());
			if (filePath == null) {
				UIToastUtil.setToast(this, getString(R.string.toast_share_null));
			}
		} catch (Exception e) {
			UIToastUtil.setLongToast(this, getString(R.string.toast_share_error));
		}
		if (filePath != null) {
			setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
