/*
 * Shows a single test button. A tap serializes the values held in the static
 * ECG_MeasureCount.data, runs ZipUtil.compress on that JSON, and posts the JSON string through
 * HttpUrlRequest with fixed id, type and timestamp arguments.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.ECG_MeasureCount;
import com.braveto.w22.utils.JsonUtilDeserialize;
import com.braveto.w22.utils.ZipUtil;

import java.io.IOException;

public class BpMyReport_MonthFragment extends Fragment implements
		View.OnClickListener {
	private View view;
	private Button btn;

	private ECG_MeasureCount mECG_MeasureCount;
	private float testData[];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_month, container,
				false);
		btn = (Button) view.findViewById(R.id.test_btn);
		btn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_btn:
			postJsonData2Server();
			break;

		default:
			break;
		}
	}

	private void postJsonData2Server() {
		// The values come from a shared static field, and nothing is sent while it is null.
		testData = ECG_MeasureCount.data;
		if (testData != null) {
			String jsonStr = JsonUtilDeserialize.serialize(testData);
			try {
				// If compress throws, the post below is skipped and the exception is only logged.
				ZipUtil.compress(jsonStr);

				HttpUrlRequest
						.getInstance()
						.postECG2Server2(getActivity(), "1", "1",
								"2014-05-10 22:06:44", "ECG", jsonStr, "add.do");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
