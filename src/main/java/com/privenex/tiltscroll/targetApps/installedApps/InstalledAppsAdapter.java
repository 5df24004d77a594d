/*
 * Binds installed-app entries to list rows with icon, title and checkbox, and writes checkbox taps
 * back into the entry. Rows are recycled through a ViewHolder kept in the row's tag. The
 * checkbox's own tag always points at the entry currently bound to that row.
 */
package com.privenex.tiltscroll.targetApps.installedApps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.targetApps.installedApps.loader.InstalledAppEntry;

import java.util.List;

/**
 * Helper for populating the array adapter for the list of installed applications.
 */
public class InstalledAppsAdapter extends ArrayAdapter<InstalledAppEntry> {
    public static String TAG = InstalledAppsAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    
    static class ViewHolder {
        public ImageView appIconView;
        public TextView appTitleView;
        public CheckBox selectedView;
    }

    public InstalledAppsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_checked);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.installed_apps_list_item, 
                    parent, false); 
            holder = new ViewHolder();
            holder.appIconView = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.appTitleView = (TextView) convertView.findViewById(R.id.tvAppTitle);
            holder.selectedView =  (CheckBox) convertView.findViewById(R.id.cbSelected);
            // Created once per inflated row, not per item, so it finds its entry through the
            // checkbox tag that getView resets on every bind. Without that reset, a recycled row
            // would update the entry it first showed.
            holder.selectedView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    InstalledAppEntry entry = (InstalledAppEntry)cb.getTag();
                    entry.setSelected(cb.isChecked());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InstalledAppEntry item = getItem(position);
        holder.appIconView.setImageDrawable(item.getIcon());
        holder.appTitleView.setText(item.getTitle());
        // setChecked does not fire the click listener, so binding a row leaves the entry's
        // selection unchanged.
        holder.selectedView.setChecked(item.getSelected());
        holder.selectedView.setTag(item);

        return convertView;
    }

    /**
     * Populate new items in the list.
     */
    public void setData(List<InstalledAppEntry> data) {
        // Each add notifies the list by default; a null list just leaves the adapter empty.
        clear();
        if (data != null) {
            for (int i=0; i<data.size(); i++){
                add(data.get(i));
            }
        }
    }
    
}
