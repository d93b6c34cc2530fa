package com.braveto.w22.adpter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.view.IphoneTreeView;
import com.braveto.w22.view.MesureRelative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Expandable list whose groups are day strings and whose children are measurement rows for that
 * day. It also feeds the pinned header of IphoneTreeView through the IphoneTreeHeaderAdapter
 * callbacks.
 */
public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

	private LayoutInflater mInflater;
	private IphoneTreeView iphoneTreeView;

    ArrayList<String> days;
    ArrayList<String>  groups;

	public String[][] children;
	// 存放各个group的状态
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	/**
	 * Static so that the static dayForWeek can reach resources. Every constructor overwrites it,
	 * so the most recently built adapter's context is the one used.
	 */
	private static Context context;
    private GuardianHelper guardianHelper;
    /**
     * datatype and dataCount are read with the same [group][child] indices as children, so all
     * three must have the same shape.
     */
    private String[][] datatype;
    private String[][] dataCount;

    	/**
    	 * 修改 Font
    	 * @param contView
    	 * @param fontPath
    	 */
    	private void setFonts(View contView,String fontPath) {

        	Typeface tf = Typeface.createFromAsset(mInflater.getContext().getAssets(),fontPath);

        	for(int i = 0 ; i < ((ViewGroup)contView).getChildCount() ; i ++){
        		View txtGhost = ((ViewGroup) contView).getChildAt(i);
                     if (txtGhost != null && txtGhost instanceof TextView) {
                           ((TextView)txtGhost).setTypeface(tf);
                     }
                     if (txtGhost != null && txtGhost instanceof ViewGroup) {
                           setFonts(txtGhost, fontPath);

                     }
        	}

        }

    private boolean onlyHeaderView = false;

    /**
     * Each entry of days is used both as a group label source and as a date. It must start with
     * "yyyy-MM-dd" for the header text to be filled.
     */
    public IphoneTreeViewAdapter(LayoutInflater mInflater, IphoneTreeView iphoneTreeView, String[] days, String[][] children, String[][] datatype, String[][] dataCount,Context context) {
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        this.days = new ArrayList<String>(Arrays.asList(days));
        this.children = children;
        this.datatype = datatype;
        this.dataCount = dataCount;

        // groups and days are separate lists built from the same array. getGroupCount follows
        // groups, while the date labels read days.
        this.groups = new ArrayList<String>(Arrays.asList(days));
        IphoneTreeViewAdapter.context = context;
        if (guardianHelper == null) {
            guardianHelper = new GuardianHelper(context);
        }
    }
    /**
     * Header-only mode: one empty group, no days and children left null. getChildrenCount
     * therefore reports 0 for that single group.
     */
    public IphoneTreeViewAdapter(LayoutInflater mInflater, IphoneTreeView iphoneTreeView,Context context) {
        onlyHeaderView = true;
        this.mInflater = mInflater;
        this.iphoneTreeView = iphoneTreeView;
        String[] defaultgrup = {""};
        this.days = new ArrayList<String>();
        this.groups = new ArrayList<String>(Arrays.asList(defaultgrup));
        IphoneTreeViewAdapter.context = context;
        if (guardianHelper == null) {
            guardianHelper = new GuardianHelper(context);
        }
    }


    /**
     * Replaces all data and leaves header-only mode. No change notification is sent from here.
     */
    public void update(String[] days, String[][] children, String[][] datatype, String[][] dataCount){

        onlyHeaderView = false;
        this.days = new ArrayList<String>(Arrays.asList(days));
        this.children = children;
        this.datatype = datatype;
        this.dataCount = dataCount;
        this.groups = new ArrayList<String>(Arrays.asList(days));
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	// With children null, the group position itself is returned, which is 0 for the single
    	// header-only group.
    	if(children ==null || groupPosition<0)
    		return groupPosition;
        return children[groupPosition].length;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Caches the row's views once per inflated row, so a recycled convertView skips the
     * findViewById lookups.
     */
    public class ViewHolder {

    	        TextView tv;
    	        TextView tv_measuredata;
    	        TextView state;
    	        ImageView icon;
                ImageView plugin_icon;
    	        TextView item_iv_desc;

    	        public ViewHolder(View view) {
    	        	 tv = (TextView) view.findViewById(R.id.contact_list_item_name);
    	        	 tv_measuredata = (TextView) view.findViewById(R.id.item_maindata_measureresult);
    	             state = (TextView) view.findViewById(R.id.cpntact_list_item_state);
    	             icon = (ImageView) view.findViewById(R.id.icon);
                    plugin_icon = (ImageView) view.findViewById(R.id.plugin);
    	             item_iv_desc = (TextView) view.findViewById(R.id.item_maindata_desc);
    	        }
    	    }

    @Override
    public View getChildView(final int groupPosition, final  int childPosition, boolean isLastChild, View convertView, ViewGroup parent){

    	Resources resource=mInflater.getContext().getResources();
    	  ViewHolder viewHolder;
          if (convertView == null) {
              convertView = mInflater.inflate(R.layout.main_lv_adapter_item, null);
              viewHolder = new ViewHolder(convertView);
              convertView.setTag(viewHolder);
          } else {
              viewHolder = (ViewHolder) convertView.getTag();

          }

          // Set before the type branches. The Sleep branch sets the same text again.
          viewHolder.state.setText(children[groupPosition][childPosition]);
          viewHolder.tv_measuredata.setTypeface(MyApplication.sRegular);
          viewHolder.state.setTypeface(MyApplication.sRegular);
          viewHolder.item_iv_desc.setTypeface(MyApplication.sRegular);
          viewHolder.tv.setTypeface(MyApplication.sRegular);
          // Types are matched by exact, case-sensitive string. A type that matches no branch
          // leaves the icon and value a recycled row last showed, and only the state text is
          // updated.
          if ("Steps".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.GONE);
              viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              viewHolder.icon.setImageResource(R.drawable.tu2);
              viewHolder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
              viewHolder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_Step));
              viewHolder.tv.setText(mInflater.getContext().getString(R.string.steps5000));
          } else if ("Sleep".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.GONE);
              resource.getColorStateList(R.color.color_maindata_sleep);
              viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              viewHolder.icon.setImageResource(R.drawable.tu1);
              // Shows the value cut at its last ':', e.g. "7:30:00" becomes "7:30". A value with
              // no ':' is shown whole.
              String sleepValue = dataCount[groupPosition][childPosition];
              int sleepCut = sleepValue.lastIndexOf(":");
              String sleepShown = sleepCut < 0 ? sleepValue : sleepValue.substring(0, sleepCut);
              viewHolder.tv_measuredata.setText(sleepShown);
              Log.e("info",sleepShown);
              viewHolder.state.setText(children[groupPosition][childPosition]);
              // The description comes from element 6 of a shared static array, not from this row's
              // dataCount.
              viewHolder.item_iv_desc.setText(dealWithData(mInflater.getContext(), NewMainContentFramgment.mainNewestArrayListString[6]));
              viewHolder.tv.setText(mInflater.getContext().getString(R.string.main_slept));

          } else if ("Blood Pressure".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.VISIBLE);
              resource.getColorStateList(R.color.color_maindata_blood);
              // Only a return value of 1 turns the value red. Any other result shows it in black.
              if (1 == guardianHelper.guardianCheckBP(dataCount[groupPosition][childPosition])) {
                  viewHolder.tv_measuredata.setTextColor(Color.RED);
              } else {
                  viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              }
              viewHolder.icon.setImageResource(R.drawable.tu5);
              viewHolder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);

              viewHolder.item_iv_desc.setText(context.getString(R.string.main_mgmp));
              viewHolder.tv.setText(context.getResources().getString(R.string.bp_new_systolic) + "/" + context.getResources().getString(R.string.bp_new_diastolic));
          } else if ("ECG".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.VISIBLE);
              resource.getColorStateList(R.color.color_maindata_ecg);
              viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              viewHolder.icon.setImageResource(R.drawable.home_ecg);
              // The value is compared with localized strings, so it must match the current
              // locale's str_Normal or str_Abnormal. Any other value keeps whatever text a
              // recycled row held.
              if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_NormalECG));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Abnormal))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Abnormal));
              }
              viewHolder.item_iv_desc.setText(context.getString(R.string.main_status));
              viewHolder.tv.setText(mInflater.getContext().getString(R.string.main_ECG));
          } else if ("Mood".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.GONE);
              resource.getColorStateList(R.color.color_maindata_mood);
              viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              viewHolder.icon.setImageResource(R.drawable.datu2);
              // Same rule as ECG: an unmatched mood value leaves the previous text in place.
              if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Depression))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Depression));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Calm))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Calm));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Excitement))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Excitement));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
              }
              viewHolder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
              viewHolder.tv.setText(mInflater.getContext().getString(R.string.main_Mood));
          } else if ("Fatigue".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.GONE);
              resource.getColorStateList(R.color.color_maindata_fatigue);
              viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              viewHolder.icon.setImageResource(R.drawable.home_energy);
              viewHolder.item_iv_desc.setText(context.getResources().getString(R.string.main_Tiredtrend));
              if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Normal));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Tired))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Tired));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Verytired))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Verytired));
              } else if (dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid))) {
                  viewHolder.tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));
              }
              viewHolder.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
              viewHolder.tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));
          } else if ("Heart Rate".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.GONE);
              resource.getColorStateList(R.color.colro_maindata_hrs);
              // A non-numeric value such as "--" throws while parsing and falls back to black. The
              // raw text is still shown below.
              try {
                  int hr = Integer.parseInt(dataCount[groupPosition][childPosition]);

                  if (1 == guardianHelper.guardianCheck(hr, 3)) {
                      viewHolder.tv_measuredata.setTextColor(Color.RED);
                  } else {
                      viewHolder.tv_measuredata.setTextColor(Color.BLACK);
                  }
              } catch (Exception e){
                  viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              }
              viewHolder.icon.setImageResource(R.drawable.datu4);
              viewHolder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
              viewHolder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_beats));
              viewHolder.tv.setText(context.getResources().getString(R.string.main_minute));
          } else if ("Breath Rate".equals(datatype[groupPosition][childPosition])) {
              viewHolder.plugin_icon.setVisibility(View.GONE);
              resource.getColorStateList(R.color.color_maindata_breathTwo);
              // Same parse-or-black fallback as heart rate.
              try {
                  int br = Integer.parseInt(dataCount[groupPosition][childPosition]);

                  if (1 == guardianHelper.guardianCheck(br, 4)) {
                      viewHolder.tv_measuredata.setTextColor(Color.RED);
                  } else {
                      viewHolder.tv_measuredata.setTextColor(Color.BLACK);
                  }
              } catch (Exception e){
                  viewHolder.tv_measuredata.setTextColor(Color.BLACK);
              }
              viewHolder.icon.setImageResource(R.drawable.datu3);
              viewHolder.tv_measuredata.setText(dataCount[groupPosition][childPosition]);
              viewHolder.item_iv_desc.setText(mInflater.getContext().getString(R.string.main_breaths));
              viewHolder.tv.setText(context.getResources().getString(R.string.main_minute));
          }

        return convertView;
    }


    /**
     * 根据服务器数据处理睡眠
     *
     * @param context
     * @param times
     * @return
     */
    private String dealWithData(Context context, String times) {
        // Null, "--", unparsable or negative input leaves sleepTime outside every band, so an
        // empty string is returned. NaN also fails every comparison.
        String string = "";
        float sleepTime = -1;
        if (times != null && !"--".equals(times)) {

            try{
                sleepTime = Float.parseFloat(times);
            }catch (NumberFormatException e){

            }

        }
        // Bands are half-open: [0,60) gives measure8, [60,120) measure7, [120,180) measure6, and
        // 180 or more measure5. For example, "95" gives measure7.
        if (sleepTime >= 0 && sleepTime < 60) {
            string = (context.getResources().getString(R.string.text_detail_sleep_measure8));
        } else if (sleepTime >= 60 && sleepTime < 120) {
            string = (context.getResources().getString(R.string.text_detail_sleep_measure7));
        } else if (sleepTime >= 120 && sleepTime < 180) {
            string = (context.getResources().getString(R.string.text_detail_sleep_measure6));
        } else if (sleepTime >= 180) {
            string = (context.getResources().getString(R.string.text_detail_sleep_measure5));
        }

        return string;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){

    	if(convertView == null){

    	    convertView = mInflater.inflate(R.layout.mainexplist_head_view2, null);
    	    }

        MesureRelative mainNewestDataView = (MesureRelative) convertView.findViewById(R.id.dataview_maindata);

        // The measure panel appears only on the first group and only while MyMesureFragment is
        // active. It is hidden and disabled on every other group, including recycled views.
        if (MyMesureFragment.isMyMesureFragment) {
            if (groupPosition != 0) {
                mainNewestDataView.setVisibility(View.GONE);
                mainNewestDataView.setEnabled(false);
            } else {
                mainNewestDataView.setVisibility(View.VISIBLE);
                mainNewestDataView.setEnabled(true);
                // Rebound on every call because the group view may be recycled. Clicks are dropped
                // while no listener is set.
                mainNewestDataView.setonClickToMesure(new MesureRelative.onClickToMesure() {
                    @Override
                    public void click(int id) {
                        if (listenerDetail != null) {
                            listenerDetail.goToDetail(id);
                        }
                    }
                });
            }
        } else {
            mainNewestDataView.setVisibility(View.GONE);
            mainNewestDataView.setEnabled(false);
        }

        RelativeLayout r_layout_1=(RelativeLayout)convertView.findViewById(R.id.r_layout_1);
        if(onlyHeaderView){
            // INVISIBLE keeps the row's space so the header-only group keeps its height.
            r_layout_1.setVisibility(View.INVISIBLE);
        }else {
            r_layout_1.setVisibility(View.VISIBLE);

            ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            TextView onlineNum = (TextView) convertView.findViewById(R.id.online_counts);
            onlineNum.setTypeface(MyApplication.sBold);
            String daysdata = "";
            try{
                // days is empty in header-only mode, so the lookup is skipped there.
                if (days.size() > 0) {
                    String item = days.get(groupPosition);

                    if (!TextUtils.isEmpty(item)) {
                        // Characters 0 to 9 are parsed as the date, and characters 8 to 9 are the
                        // day of month. The label is the weekday name, a space, then the two-digit
                        // day. A short string or a parse failure is caught and leaves the label
                        // empty.
                        daysdata = dayForWeek(item.substring(0, 10)) + " " + item.substring(8, 10);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            onlineNum.setText(daysdata);
            if(isExpanded){
                indicator.setImageResource(R.drawable.leftbar_btn3_press);
            }else{
                indicator.setImageResource(R.drawable.leftbar_btn3);

            }
        }
      return convertView;
    }


    @Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {

        // 获取某个group的child个数
         final int childCount = getChildrenCount(groupPosition);
        // An empty group has childCount 0, so childPosition -1 matches this test and gets 2 before
        // the collapsed check is reached.
        if(childPosition==childCount-1){
            // 最后一个child
            return 2;
        }
        else if(childPosition==-1 && !iphoneTreeView.isGroupExpanded(groupPosition)){
            // 没有子控件，并且是收缩的情况
            return 0;
        }
        else{
            // 其余情况
             return 1;
        }

    }

    /**
     * 获取日期是星期几
     * @param pTime
     * @throws Exception
     * @return
     */
    public static String dayForWeek(String pTime) throws Exception{
        // Built per call because SimpleDateFormat is not thread-safe. It is lenient by default, so
        // out-of-range fields roll over instead of failing. Unparsable text throws ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String weekdata = "";
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(pTime));
            int dayForWeek = 0;
            // Calendar numbers Sunday as 1 through Saturday as 7. This remaps to Monday 1 through
            // Sunday 7, e.g. Calendar 1 becomes 7 and Calendar 2 becomes 1.
            if(c.get(Calendar.DAY_OF_WEEK) == 1){
                dayForWeek = 7;
            }else{
                dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            }
        switch (dayForWeek) {
            case 1:
                // Uses the static context, so an adapter must have been constructed before this is
                // called.
                weekdata = context.getResources().getString(R.string.time_line_monday);
                break;
            case 2:
                weekdata = context.getResources().getString(R.string.time_line_tuesday);
                break;
            case 3:
                weekdata = context.getResources().getString(R.string.time_line_wens);
                break;
            case 4:
                weekdata = context.getResources().getString(R.string.time_line_thurs);
                break;
            case 5:
                weekdata = context.getResources().getString(R.string.time_line_friday);
                break;
            case 6:
                weekdata = context.getResources().getString(R.string.time_line_sat);
                break;
            case 7:
                weekdata = context.getResources().getString(R.string.time_line_sun);
                break;
        }
        return  weekdata;
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition,   int childPosition, int alpha) {

        String daysdata = "";
        try{
            // Not guarded by a size check. In header-only mode days is empty, so get throws, the
            // exception is caught, and the header shows an empty text.
            String  item = days.get(groupPosition);
            daysdata = dayForWeek(item.substring(0,10)) + " " +item.substring(8,10);
        }catch (Exception e){
            e.printStackTrace();
        }
        ((TextView)header.findViewById(R.id.head_online_count)).setText(daysdata + "");

    }


    //设置group的状态
    @Override
    public void onHeadViewClick(int groupPosition, int status) {

        // Status is keyed by group position, so after update() a stored status stays with the
        // position rather than the day.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {


        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            // Groups never clicked report status 0.
            return 0;
        }
    }

    private goToDetailListener listenerDetail;

    public interface goToDetailListener {

        public void goToDetail(int id);
    }

    public void setGoToDetailListener(goToDetailListener listener) {
        this.listenerDetail = listener;
    }


}
