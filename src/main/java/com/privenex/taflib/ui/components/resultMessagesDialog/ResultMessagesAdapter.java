/*
 * Builds each row of a result-message list from one inflated layout. Each item takes one of three
 * looks: a separator bar a third of the screen wide, an HTML message with tappable links, or a
 * plain message with a state icon. getView inflates a row once and stores its child views in a
 * ResultMessageHolder kept as the row's tag, so a recycled row skips the view lookups. Every call
 * first hides all six child views and then shows only the ones the item's kind needs, because a
 * recycled row may still show views from an earlier item.
 */
package com.privenex.taflib.ui.components.resultMessagesDialog;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.taflib.R;
import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.Size;

public class ResultMessagesAdapter extends ArrayAdapter {
	/**
	 * Used only to get the layout inflater when a fresh row is needed.
	 */
	private Context mContext;

    /**
     * The messages array backs getItem, so position n in the list shows messages[n].
     */
    public ResultMessagesAdapter(Context context, ResultMessage[] messages) {
        super(context, R.layout.result_messages_list_item, messages);
        this.mContext = context;
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ResultMessageHolder viewHolder = null; // view lookup cache stored in tag
        View rowView;
        if(convertView == null) {

            // Inflate the row layout
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.result_messages_list_item, parent, false);
            viewHolder = new ResultMessageHolder();
            viewHolder.ivStateIcon = (ImageView)rowView.findViewById(R.id.ivStateIcon);
            viewHolder.tvMessage = (TextView)rowView.findViewById(R.id.tvMessage);

            
            viewHolder.ivMoreInfoIcon = (ImageView)rowView.findViewById(R.id.ivMoreInfoIcon);                        
            
            viewHolder.tvRawMsg = (TextView)rowView.findViewById(R.id.tvRawMsg);
            // Set once at inflation, because the movement method stays on the view when the row is
            // reused.
            viewHolder.tvRawMsg.setMovementMethod(LinkMovementMethod.getInstance());

            viewHolder.tvMoreInfo = (TextView)rowView.findViewById(R.id.tvMoreInfo);  
            viewHolder.vSeparator = rowView.findViewById(R.id.vSeparator);  
            viewHolder.ivMoreInfoIcon.setClickable(true);
            // The listener belongs to the row view, so it toggles the tvMoreInfo of the row it was
            // created for, whichever item that row shows later.
            final ResultMessageHolder clickHolder = viewHolder;
            viewHolder.ivMoreInfoIcon.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if (clickHolder.tvMoreInfo.getVisibility() == View.GONE)
    					clickHolder.tvMoreInfo.setVisibility(View.VISIBLE);
    				else 
    					clickHolder.tvMoreInfo.setVisibility(View.GONE);


    			}
			});
            
            // Cache the viewHolder object inside the fresh view
            rowView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            rowView = convertView;
            // The tag is set only in the inflation branch above, so convertView must be a row this
            // adapter built.
            viewHolder = (ResultMessageHolder) rowView.getTag();
        }

        // Get the data item for this position
        ResultMessage item = (ResultMessage)getItem(position);
        
        // Hiding everything also collapses any extra info a user expanded before the row was
        // recycled.
        viewHolder.tvMessage.setVisibility(View.GONE);            
        viewHolder.ivMoreInfoIcon.setVisibility(View.GONE);            
        viewHolder.ivStateIcon.setVisibility(View.GONE);
        viewHolder.tvRawMsg.setVisibility(View.GONE);
        viewHolder.vSeparator.setVisibility(View.GONE);
        viewHolder.tvMoreInfo.setVisibility(View.GONE);

        
        if (item.isSeparator()){
        	viewHolder.vSeparator.setVisibility(View.VISIBLE);
        	Size size = Gtaf.getDisplayHelper().getScreenSize();

            // The width comes from the display size, for example 1080 pixels wide gives a
            // 360-pixel separator.
            Gtaf.getViewHelper().resizeViewWidth(viewHolder.vSeparator, size.width/3);
        } else if (item.isRaw()) {
        	viewHolder.tvRawMsg.setVisibility(View.VISIBLE);
        	// The message is parsed as HTML, and with the movement method set above its links
        	// respond to taps.
        	viewHolder.tvRawMsg.setText(Html.fromHtml(item.getMessage()));
        }
        else {
        	// Only a negative result shows the info icon, so details can be expanded only for
        	// failures.
        	if (item.getState() == true) {
        		Gtaf.getViewHelper().setBackgroundOnUi(viewHolder.ivStateIcon, Gtaf.getAppHelper().getResDrawable(R.drawable.ic_result_positive));
        		viewHolder.ivMoreInfoIcon.setVisibility(View.GONE);        		
        	} else {
        		Gtaf.getViewHelper().setBackgroundOnUi(viewHolder.ivStateIcon, Gtaf.getAppHelper().getResDrawable(R.drawable.ic_result_negative));        		
        		viewHolder.ivMoreInfoIcon.setVisibility(View.VISIBLE);
        	}

        	viewHolder.tvMessage.setVisibility(View.VISIBLE);            
            viewHolder.ivStateIcon.setVisibility(View.VISIBLE);
            viewHolder.tvRawMsg.setVisibility(View.GONE);

            Gtaf.getViewHelper().setBackgroundOnUi(viewHolder.ivMoreInfoIcon, Gtaf.getAppHelper().getResDrawable(R.drawable.ic_result_more_info));        		
            viewHolder.tvMessage.setText(item.getMessage());
        }
        
        
        // Set for every kind of item, but the text stays hidden until the info icon is tapped, and
        // that icon is visible only on negative results.
        viewHolder.tvMoreInfo.setText(item.getMoreInfo());        

        return rowView;
    }
    
    static class ResultMessageHolder
    {
    	ImageView ivStateIcon;
    	TextView tvMessage;

    	ImageView ivMoreInfoIcon;   
    	TextView tvMoreInfo;

    	TextView tvRawMsg;
    	
    	View vSeparator;    	
    }

}
