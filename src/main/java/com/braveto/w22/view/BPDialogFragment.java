/*
 * Shows a titleless dialog in which the user picks a high and a low blood-pressure value from two
 * spinners. Each spinner callback copies the chosen string and its index into fields. The Yes
 * button parses the two strings. An accepted pair is sent with WriteToDevice.sendStandardBP, saved
 * to preferences and the dialog is dismissed; a rejected pair shows a toast and leaves the dialog
 * open.
 */
package com.braveto.w22.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.calvotro.w22.R;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

public class BPDialogFragment extends DialogFragment {

    private static final String TAG = BPDialogFragment.class.getSimpleName();
    private Spinner spinnerMeasureBpHigh;
    private Spinner spinnerMeasureBpLow;
    /**
     * The Yes handler parses these strings, so if no selection callback has run, the defaults are
     * what get checked and sent.
     */
    private String strHigh = "80", strLow = "50"; // systolic and diastolic, each must lie between 0 and 300
    /**
     * Spinner indexes are kept as decimal strings so they can be joined into the saved record.
     */
    private String positionHigh = "0", positionLow = "0";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //init Dialog
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_blood_pressure);

        spinnerMeasureBpHigh = (Spinner) dialog.findViewById(R.id.spinner_measurebp_high);
        spinnerMeasureBpHigh.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {

                // The position indexes R.array.high directly, so that array must keep the
                // spinner's order and have at least as many entries.
                String[] high = getResources().getStringArray(R.array.high);
                strHigh = high[position];
                positionHigh = position +"";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerMeasureBpLow = (Spinner) dialog.findViewById(R.id.spinner_measurebp_low);
        spinnerMeasureBpLow.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The same rule as the high spinner applies here, against R.array.low.
                String[] low = getResources().getStringArray(R.array.low);
                strLow = low[position];
                positionLow = position +"";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parseInt throws NumberFormatException if an array entry is not a plain integer.
                int sb = Integer.parseInt(strHigh);
                int db = Integer.parseInt(strLow);
                // Only values from 1 to 299 with high strictly above low are accepted: 120 and 80
                // pass, while 80 and 80 fail and 300 and 80 fail.
                if(sb > 0 && sb <300 && db > 0 && db < 300 && sb > db){

                    WriteToDevice.sendStandardBP(getActivity(),sb,db);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()){

                    }
                    Log.i(TAG,"strHigh = "+strHigh + "  strLow = "+strLow);
                    // Stored as high#low#highIndex#lowIndex, for example "120#80#4#3" when the
                    // entries sit at indexes 4 and 3.
                    PrefUtils.setString(getActivity(), "bp_measument_to_local",strHigh+"#"+strLow+"#"+positionHigh+"#"+positionLow);
                    dismiss();
                }else{
                    UIToastUtil.setToast(getActivity(),getString(R.string.string_measure_bp_toast));

                }
            }
        });
        dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without sending or saving anything.
                dismiss();
            }
        });

        return dialog;
    }

}
