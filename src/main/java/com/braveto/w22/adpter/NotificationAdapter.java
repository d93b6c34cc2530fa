/*
 * Backs a list of notifications held in an ArrayList that callers change through remove, clear,
 * add and addAll. Each row shows the item's drawable and its content followed by the time-ago text
 * in gray, rendered from an HTML string. Every row's dismiss control shares one public listener
 * and carries its row position as a tag, so the listener can tell which item was clicked.
 */
package com.braveto.w22.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.utils.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<NotificationModel> list;
    public View.OnClickListener listener;
    /**
     * Opening font tag built once from Color.GRAY with the alpha dropped, which gives #888888.
     */
    private String font_color;

    public NotificationAdapter(Activity context) {
        inflater = context.getLayoutInflater();
        list = new ArrayList<>();
        font_color = "<font color=\"" + colorTohex(Color.GRAY) + "\">";
    }

    /**
     * None of these mutators notifies the list view. Callers must call notifyDataSetChanged
     * afterwards for the rows to refresh.
     */
    public void remove(int position) {
        list.remove(position);
    }

    public void clear() {
        list.clear();
    }

    public void add(NotificationModel notification) {
        list.add(notification);
    }

    public void addAll(ArrayList<NotificationModel> notifications) {
        list.addAll(notifications);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NotificationModel getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    class ViewHolder {
        TextView content;
        TextView cross;
        ImageView imageView;

        public ViewHolder(View view) {
            this.content = (TextView) view.findViewById(R.id.content);
            this.cross = (TextView) view.findViewById(R.id.cross);
            this.imageView = (ImageView) view.findViewById(R.id.notification_photo);
            // The listener is read when the holder is built, so it must be assigned before the
            // first rows are created. Rows built earlier keep whatever listener was set at that
            // time.
            cross.setOnClickListener(listener);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        NotificationModel item = getItem(position);
        ViewHolder viewHolder ;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.notification_item, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        TextView content = viewHolder.content;
        TextView cross = viewHolder.cross;
        ImageView imageView = viewHolder.imageView;
        // The tag is reset on every bind, recycled rows included, so it always matches the row's
        // current position.
        cross.setTag(position);
        imageView.setImageDrawable(item.drawable);
        StringBuilder builder = new StringBuilder(item.content);
        builder.append(" ").append(font_color).append(item.time_ago).append("</font></small>");
        content.setText(Html.fromHtml(builder.toString()));
        return rowView;
    }
    /**
     * Masks off the alpha byte and prints six uppercase hex digits, e.g. 0xFF888888 becomes
     * "#888888".
     */
    public static String colorTohex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
