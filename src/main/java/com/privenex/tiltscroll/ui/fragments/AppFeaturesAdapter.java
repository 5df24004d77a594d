/*
 * Renders an array of AppFeature rows as a free-versus-pro comparison list. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, then styles the row. Spacer rows show
 * only the spacer view. Position 0 and category rows get bold, highlighted styling, and other rows
 * get alternating background colors by position. It then fills in the description, the state icons
 * and the values, and chooses which of the state or value containers to show. Because rows are
 * recycled, branches undo properties that another kind of row may have set.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;

class AppFeaturesAdapter extends ArrayAdapter<AppFeature> {
    
    public static String TAG = AppFeaturesAdapter.class.getSimpleName();
	/**
	 * The context is used to get the layout inflater and the color resources in getView.
	 */
	private Context mContext;
	


	
	/**
	 * The layout id passed to super is not what draws the rows; getView inflates the same layout
	 * itself.
	 */
	public AppFeaturesAdapter(Context context, AppFeature[] features) {
        super(context, R.layout.pro_features_list_item, features);

		mContext=context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false applies the layout params without adding
            // the view; the list adds it.
            convertView = inflater.inflate(R.layout.pro_features_list_item, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.llFeatureContainer = (LinearLayout)convertView.findViewById(R.id.llFeatureContainer);
            viewHolder.infoRow = (LinearLayout)convertView.findViewById(R.id.llInfoRow);
            viewHolder.llFeatureStateContainer = (LinearLayout)convertView.findViewById(R.id.llFeatureStateContainer);
            viewHolder.llFeatureValueContainer = (LinearLayout)convertView.findViewById(R.id.llFeatureValueContainer);
            viewHolder.tvFeatureDescription = (TextView)convertView.findViewById(R.id.tvFeatureDescription);
            viewHolder.ivFreeFeatureState = (ImageView)convertView.findViewById(R.id.ivFreeFeatureState);
            viewHolder.ivProFeatureState = (ImageView)convertView.findViewById(R.id.ivProFeatureState);
            viewHolder.tvFreeFeatureValue = (TextView)convertView.findViewById(R.id.tvFreeFeatureValue);
            viewHolder.tvProFeatureValue = (TextView)convertView.findViewById(R.id.tvProFeatureValue);
            viewHolder.spacerView=convertView.findViewById(R.id.vSpacer);

            // Storing the holder in the tag means a recycled view skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            // view holder pattern
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AppFeature feature = getItem(position);
        // A spacer only swaps visibility. Its hidden info row keeps whatever the previous row left
        // in it.
        if(feature.isSpacer()){
        	viewHolder.spacerView.setVisibility(View.VISIBLE);
        	viewHolder.infoRow.setVisibility(View.GONE);
        }
        else {
        
	        viewHolder.spacerView.setVisibility(View.GONE);
	        viewHolder.infoRow.setVisibility(View.VISIBLE);
	        
	        // Position 0 is always styled as the header, whatever kind of feature it holds.
	        if(position!=0 && !feature.isCategory()){            
	            viewHolder.tvFeatureDescription.setTextColor(mContext.getResources().getColor(R.color.pro_features_tc));
	            // A row recycled from the header or a category loses its highlight.
	            viewHolder.tvProFeatureValue.setBackgroundResource(0);
	            // The pro value copies the free value's colors, undoing the black set for header
	            // and category rows.
	            viewHolder.tvProFeatureValue.setTextColor(viewHolder.tvFreeFeatureValue.getTextColors());
	            viewHolder.tvProFeatureValue.setTypeface(Typeface.DEFAULT);
	            viewHolder.tvFeatureDescription.setTypeface(Typeface.DEFAULT);
	            viewHolder.tvFreeFeatureValue.setTypeface(Typeface.DEFAULT);
	        }
	        else{
	        	viewHolder.tvProFeatureValue.setBackgroundResource(R.drawable.features_list_heighlight_bg);
	            viewHolder.tvProFeatureValue.setTextColor(Color.BLACK);
	            viewHolder.tvProFeatureValue.setTypeface(Typeface.DEFAULT_BOLD);
	            viewHolder.tvFeatureDescription.setTypeface(Typeface.DEFAULT_BOLD);
	            viewHolder.tvFreeFeatureValue.setTypeface(Typeface.DEFAULT_BOLD);
	
	            // The header gets its own text color and background; otherwise, this branch is
	            // reached only by categories.
	            if(position==0) {
	                viewHolder.tvFeatureDescription.setTextColor(mContext.getResources().getColor(R.color.pro_features_header_tc));
	                viewHolder.llFeatureContainer.setBackgroundResource(R.drawable.features_list_header_bg);
	            }
	            else if(feature.isCategory()){
	                viewHolder.tvFeatureDescription.setTextColor(mContext.getResources().getColor(R.color.pro_features_cat_tc));
	                viewHolder.llFeatureContainer.setBackgroundResource(R.drawable.features_list_category_bg);
	            }
	        }

	        // This sets the background for plain rows only. Even positions get the dark color and
	        // odd positions the light one, so position 2 is dark and position 3 is light. A row
	        // recycled from a header or category has its drawable background replaced here.
	        if (position!=0 && !feature.isCategory()) {
                int color = 0;
                if (position % 2 == 0) color = Gtaf.getAppHelper().getResColor(R.color.pro_features_zebra_dark_bc);
	            else color = Gtaf.getAppHelper().getResColor(R.color.pro_features_zebra_light_bc);
                viewHolder.llFeatureContainer.setBackgroundColor(color);
	        }
	
	        // feature description
	        viewHolder.tvFeatureDescription.setText(feature.getDescription());
	        
	        // feature state
	        viewHolder.ivProFeatureState.setImageResource(R.drawable.ic_result_positive);
	        // The pro column always shows the positive icon. The free column shows the negative
	        // icon only for pro-only features.
	        if(feature.getIsPro()){
	            viewHolder.ivFreeFeatureState.setImageResource(R.drawable.ic_result_negative);
	        }
	        else{
	            viewHolder.ivFreeFeatureState.setImageResource(R.drawable.ic_result_positive);
	        }
	        
	        // feature value
	        viewHolder.tvFreeFeatureValue.setText( feature.getFreeValue() );
	        viewHolder.tvProFeatureValue.setText( feature.getProValue() );
	        
	        // categories show neither; valued features show values, others show state icons
	        if(feature.isCategory()) {
	        	viewHolder.llFeatureStateContainer.setVisibility(View.GONE);
	        	viewHolder.llFeatureValueContainer.setVisibility(View.GONE);
	        }
	        else if(!feature.isValued()){
	            viewHolder.llFeatureStateContainer.setVisibility(View.VISIBLE);
	            viewHolder.llFeatureValueContainer.setVisibility(View.GONE);
	        }
	        else {
	        	viewHolder.llFeatureStateContainer.setVisibility(View.GONE);
	        	viewHolder.llFeatureValueContainer.setVisibility(View.VISIBLE);
	        }
        }

        return convertView;
    }

            
            
    /**
     * View holder pattern
     */
    static class ViewHolder {
        /**
         * Shown for every non-spacer row and hidden for spacers.
         */
        public LinearLayout infoRow;
        public LinearLayout llFeatureContainer;
        public LinearLayout llFeatureStateContainer;
        public LinearLayout llFeatureValueContainer;
        public TextView tvFeatureDescription;
        public ImageView ivFreeFeatureState;
        public ImageView ivProFeatureState;
        public TextView tvFreeFeatureValue;
        public TextView tvProFeatureValue;
        /**
         * Shown only for spacer rows, in place of infoRow.
         */
        public View spacerView;
    }


}
