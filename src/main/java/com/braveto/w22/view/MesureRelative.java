/*
 * Wraps an inflated panel of measurement entries and reports which one the user clicks.
 * Construction inflates the layout, wires the click listeners and registers a "Refresh" receiver
 * on the main activity. The receiver is unregistered on detach and registered again on the next
 * attach, with receiverContext recording whether it is currently registered. showUi shows or hides
 * entries depending on which plugin packages are installed. onClick turns each entry's view id
 * into an integer code for the onClickToMesure callback.
 */
package com.braveto.w22.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.utils.ErgodicUtils;

import java.util.Map;

public class MesureRelative extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout plugn_new_mesure_hr;
    private RelativeLayout plugn_new_mesure_br;
    private RelativeLayout plugn_new_mesure_mood;
    private RelativeLayout plugn_new_mesure_ecg;
    private RelativeLayout plugn_new_mesure_bp;
    private RelativeLayout plugn_new_mesure_hc;

    private ImageView plugn_hc;
    private ImageView plugn_bp;
    private ImageView plugn_hg;
    private View view;

    public MesureRelative(Context context) {
        this(context, null);
    }

    /**
     * initView must run before initListener, because the listeners are set on the views it
     * inflates.
     */
    public MesureRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
        registReceiver();
    }

    public void initView() {
        // Inflated without a parent and then added as the only child, so this layout wraps the
        // inflated tree.
        view = View.inflate(getContext(), R.layout.mesure_relative, null);
        plugn_new_mesure_hr = (RelativeLayout) view.findViewById(R.id.new_mesure_hr);
        plugn_new_mesure_br = (RelativeLayout) view.findViewById(R.id.new_mesure_br);
        plugn_new_mesure_mood = (RelativeLayout) view.findViewById(R.id.new_mesure_mood);
        plugn_new_mesure_ecg = (RelativeLayout) view.findViewById(R.id.new_mesure_ecg);
        plugn_new_mesure_hc = (RelativeLayout) view.findViewById(R.id.new_mesure_hc);
        plugn_new_mesure_bp = (RelativeLayout) view.findViewById(R.id.new_mesure_bp);
        plugn_hc = (ImageView) view.findViewById(R.id.hc_plugin);
        plugn_bp = (ImageView) view.findViewById(R.id.bp_plugin);
        plugn_hg = (ImageView) view.findViewById(R.id.hg_plugin);

        this.addView(view);
    }

    /**
     * Each plugin entry and icon is VISIBLE when its package key is in the map, otherwise
     * INVISIBLE, which keeps its space in the layout. plugn_hg follows the ECG key. If the HC key
     * is present, all six views become visible whatever the other keys say. A map with only the BP
     * key shows just the BP entry and icon.
     */
    public void showUi() {
        Map<String, AppInfo> packMap = ErgodicUtils.getInstance(getContext()).getPackMap(getContext());
        plugn_new_mesure_hc.setVisibility(packMap.containsKey(GlobalData.PACKNAMEHC) ? VISIBLE : INVISIBLE);
        plugn_new_mesure_ecg.setVisibility(packMap.containsKey(GlobalData.PACKNAMEECG) ? VISIBLE : INVISIBLE);
        plugn_new_mesure_bp.setVisibility(packMap.containsKey(GlobalData.PACKNAMEBP) ? VISIBLE : INVISIBLE);

        plugn_hc.setVisibility(packMap.containsKey(GlobalData.PACKNAMEHC) ? VISIBLE : INVISIBLE);
        plugn_bp.setVisibility(packMap.containsKey(GlobalData.PACKNAMEBP) ? VISIBLE : INVISIBLE);
        plugn_hg.setVisibility(packMap.containsKey(GlobalData.PACKNAMEECG) ? VISIBLE : INVISIBLE);
        if (packMap.containsKey(GlobalData.PACKNAMEHC)) {
            plugn_new_mesure_hc.setVisibility(VISIBLE);
            plugn_new_mesure_ecg.setVisibility(VISIBLE);
            plugn_new_mesure_bp.setVisibility(VISIBLE);
            plugn_hc.setVisibility(VISIBLE);
            plugn_bp.setVisibility(VISIBLE);
            plugn_hg.setVisibility(VISIBLE);
        }
    }

    public void initListener() {
        plugn_new_mesure_ecg.setOnClickListener(this);
        plugn_new_mesure_hc.setOnClickListener(this);
        plugn_new_mesure_bp.setOnClickListener(this);
        plugn_new_mesure_hr.setOnClickListener(this);//心率
        plugn_new_mesure_br.setOnClickListener(this);//呼吸
        plugn_new_mesure_mood.setOnClickListener(this);//情绪
    }


    /**
     * Registers on the static MainActivity.mActivity rather than this view's context.
     * receiverContext records it so detach unregisters from the same object.
     */
    public void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Refresh");
        MainActivity.mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
        receiverContext = MainActivity.mActivity;
    }

    private Context receiverContext;

    /**
     * After construction receiverContext is already set, so only an attach that follows a detach
     * registers again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (receiverContext == null) {
            registReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The null check and reset keep a second detach from unregistering twice.
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(mBroadcastReceiver);
            receiverContext = null;
        }
        super.onDetachedFromWindow();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Refresh")) {

            }
        }
    };

    /**
     * May stay null; onClick checks it before each call.
     */
    private onClickToMesure clickToMesure;

    public void setonClickToMesure(onClickToMesure clickToMesure) {
        this.clickToMesure = clickToMesure;
    }

    public interface onClickToMesure {
        void click(int type);

    }

    /**
     * Sends ecg 3, hc 2, bp 0, mood 4, br 1 and hr 5. Clicks are ignored while no callback is set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_mesure_ecg:
                if (clickToMesure != null)
                    clickToMesure.click(0x03);
                break;
            case R.id.new_mesure_hc:
                if (clickToMesure != null)
                    clickToMesure.click(0x02);
                break;
            case R.id.new_mesure_bp:
                if (clickToMesure != null) {
                    clickToMesure.click(0x00);
                    Log.d("ZABQQ", "zzzz");
                }
                break;
            case R.id.new_mesure_mood:
                if (clickToMesure != null)
                    clickToMesure.click(0x04);
                break;
            case R.id.new_mesure_br:
                if (clickToMesure != null)
                    clickToMesure.click(0x01);
                break;
            case R.id.new_mesure_hr:
                if (clickToMesure != null)
                    clickToMesure.click(0x05);
                break;
        }


    }
}
