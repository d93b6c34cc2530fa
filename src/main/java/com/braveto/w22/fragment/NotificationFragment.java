/*
 * Lists stored notifications and keeps an unread count in preferences. Rows are read from
 * NotificationDBHelper on a background AsyncTask, and the list is reloaded whenever the local
 * broadcast ACTION_NEW_NOTIFICATION arrives. Other code bumps the count and sends that broadcast
 * through the static helpers. The count is reset to 0 when the view opens and again when it
 * closes. The receiver is registered in onCreateView and unregistered in onDestroyView, so the two
 * calls must stay paired.
 */
package com.braveto.w22.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.adpter.NotificationAdapter;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.NotificationModel;
import com.braveto.w22.utils.PrefUtils;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {


    public  static final String  ACTION_NEW_NOTIFICATION   = "action_new_notification";
    /**
     * Preferences key for the unread count. The default is 0 when the key has never been set.
     */
    public static final String KEY_NOTIFICATION_COUNT = "notification_count";

    private NotificationAdapter adapter;
    private TextView textViewEmpty;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setnotification_read();

        View view = inflater.inflate(R.layout.fragment_notification, null);


        // Registered before the first load, so a broadcast sent during setup still triggers a
        // reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(ACTION_NEW_NOTIFICATION));

        textViewEmpty = (TextView) view.findViewById(android.R.id.empty);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new NotificationAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag must hold the row's position as an Integer. A null tag
                // would throw on unboxing.
                int position = (Integer) view.getTag();
                // The item is fetched before removal, because afterwards the same position refers
                // to the next row.
                final NotificationModel hekaNotification = adapter.getItem(position);
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                // Rows with an id of 0 or less leave only the list and are not deleted from the
                // database.
                if (hekaNotification.id > 0) {
                    NotificationDBHelper.getInstance().deleteNotification(hekaNotification.id);
                }
            }
        };

        loadNotifications();
        return view;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };


    /**
     * Each call replaces the adapter contents rather than appending, because onPostExecute clears
     * the adapter first. An empty result shows the empty-text view instead.
     */
    private void loadNotifications() {
        AsyncTask<Void,Void,ArrayList<NotificationModel>> task = new AsyncTask<Void, Void, ArrayList<NotificationModel>>() {
            @Override
            protected ArrayList<NotificationModel> doInBackground(Void... params) {
                ArrayList<NotificationModel> list = new ArrayList<>();
                list.addAll(NotificationDBHelper.getInstance().loadNotifications());
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<NotificationModel> list) {
                super.onPostExecute(list);
                adapter.clear();

                if(list.isEmpty()) {
                    textViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    textViewEmpty.setVisibility(View.GONE);
                    adapter.addAll(list);
                }

                adapter.notifyDataSetChanged();

            }
        };

        AsyncTaskHelper.execute(task);
    }



    public static boolean isnotification_read(){
        // True only when the stored count is exactly 0.
        if (get_notification_count() != 0) return false;
        return true;

    }

    public static int get_notification_count(){
        return PrefUtils.getInt(MyApplication.getInstance(), KEY_NOTIFICATION_COUNT, 0);

    }

    public static void setnotification_read(){
        PrefUtils.setInt(MyApplication.getInstance(), KEY_NOTIFICATION_COUNT, 0);
    }

    public static  void increase_notification_count(){
        // Read-modify-write, so a stored count of 2 becomes 3.
        PrefUtils.setInt(MyApplication.getInstance(), KEY_NOTIFICATION_COUNT, get_notification_count() + 1);
    }


    @Override
    public void onDestroyView() {

        setnotification_read();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Uses the application context, so code without a fragment can call it. Any
     * NotificationFragment whose view is alive then reloads its list.
     */
    public static void sendNotification_update() {
        Intent intent = new Intent(ACTION_NEW_NOTIFICATION);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }
}
