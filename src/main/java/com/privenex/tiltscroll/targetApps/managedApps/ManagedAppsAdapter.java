/*
 * Adapts a list of ManagedAppEntry objects to rows showing icon, title and either a power-status
 * icon or a selection checkbox. The fragment switches between MODE_DISPLAY and MODE_SELECTION with
 * setMode and then refreshes. It reads checked entries with getSelectedApps and clears them with
 * deselectAll. Selection state lives in the entries, not in the views, so it survives row
 * recycling.
 */
package com.privenex.tiltscroll.targetApps.managedApps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;

import java.util.ArrayList;
import java.util.List;

public class ManagedAppsAdapter extends ArrayAdapter {
    public static String TAG = ManagedAppsAdapter.class.getSimpleName();
    /**
     * Plain ints compared against mMode in getView; any value other than MODE_DISPLAY shows the
     * checkboxes.
     */
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;
    private LayoutInflater mInflater;
    private int mMode;


    private Context mContext;
    public ManagedAppsAdapter(Context context) {
        // The platform row layout passed here is not used for rows, since getView inflates its own
        // layout.
        super(context, android.R.layout.simple_list_item_checked);
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMode = MODE_DISPLAY;
    }

    public void setMode(int mode){
        mMode = mode;
    }

    /**
     * Scans every item and returns those whose flag is set; the list is empty when nothing is
     * checked.
     */
    public ArrayList getSelectedApps(){
        ArrayList<ManagedAppEntry> apps = new ArrayList<>();
        for ( int i = 0 ; i < getCount(); i++){
            ManagedAppEntry entry = (ManagedAppEntry) getItem(i);
            if ( entry.getSelected() ){
                apps.add(entry);
            }
        }

        return apps;
    }

    public void deselectAll(){
        for ( int i = 0 ; i < getCount(); i++){
            ManagedAppEntry entry = (ManagedAppEntry) getItem(i);
            entry.setSelected(false);
        }
        // Needed so visible checkboxes redraw unchecked; changing the entries alone updates no
        // views.
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows get a holder cached as the view tag, and the checkbox listener is attached once
        // per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.managed_apps_list_item, parent, false);
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.appTitle = (TextView) convertView.findViewById(R.id.tvAppTitle);
            holder.enabled = (ImageView) convertView.findViewById(R.id.ivEnabled);
            holder.selected = (CheckBox) convertView.findViewById(R.id.cbSelected);
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    // The entry is read from the checkbox tag at click time, so a recycled row
                    // updates the entry it currently shows, not the one it was inflated for.
                    ManagedAppEntry entry = (ManagedAppEntry)cb.getTag();
                    entry.setSelected(cb.isChecked());

                }
            });
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ManagedAppEntry entry = (ManagedAppEntry) getItem(position);
        
        
        holder.appIcon.setImageDrawable( entry.getIcon());
        holder.appTitle.setText(entry.getTitle());
        
// Banished shows the off icon, enabled shows the on icon, and neither shows a grayscale off icon.
// Banished wins when both flags are set.
Drawable statusIcon = null;
            if ( entry.getBanished() ){
                statusIcon = mContext.getResources().getDrawable( R.drawable.ic_btn_power_off);
            }
            else if (entry.getEnabled()  ){
                statusIcon = mContext.getResources().getDrawable( R.drawable.ic_btn_power_on);
            }
            else{
                statusIcon = mContext.getResources().getDrawable( R.drawable.ic_btn_power_off);
                // mutate gives this drawable its own state, so graying it does not gray other
                // drawables loaded from the same resource.
                Gtaf.getGraphicsHelper().converToGrayscale(statusIcon.mutate());
            }

        holder.enabled.setImageDrawable(statusIcon);

        // setChecked does not fire the click listener, so restoring the state here does not write
        // back to an entry.
        holder.selected.setChecked(entry.getSelected());
        holder.selected.setTag(entry);

        if ( mMode == MODE_DISPLAY){
            holder.enabled.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.GONE);
        }
        else{
            holder.enabled.setVisibility(View.GONE);
            holder.selected.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Clears, then adds items one by one; ArrayAdapter notifies after each change by default. A
     * null list leaves the adapter empty.
     */
    public void setData(List data) {
        clear();
        if (data != null) {
            for (int i=0; i<data.size(); i++){
                add(data.get(i));
            }
        }
    }
    static class ViewHolder {
        public ImageView appIcon;
        public TextView appTitle;
        public ImageView enabled;
        public CheckBox selected;

    }
}
