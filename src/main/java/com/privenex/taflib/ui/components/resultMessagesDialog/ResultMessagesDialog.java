/*
 * Shows a titled dialog that lists result messages and has a close button. The constructor keeps
 * the activity only through a weak reference, along with the title and the messages. show() passes
 * that activity's FragmentManager to the base dialog, which later calls getView to inflate the
 * content, set the title and button, and attach a ResultMessagesAdapter.
 */
package com.privenex.taflib.ui.components.resultMessagesDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.privenex.taflib.R;
import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.windows.TafDefaultDialog;

import java.lang.ref.WeakReference;

public class ResultMessagesDialog  extends TafDefaultDialog {


	public static String TAG = ResultMessagesDialog.class.getSimpleName();

	/**
	 * Weak, so the dialog holds no strong reference to the activity.
	 */
	private WeakReference mActivityPtr;
	private String mTitle;
	ResultMessage[] mResultMessges;

	public ResultMessagesDialog(Activity activity, String title, 
								ResultMessage[] resultMessages) {
		 super();
		 mActivityPtr = new WeakReference(activity);		 
		 mResultMessges = resultMessages;
		 mTitle = title;
		 

	}
	
	public void show(){
		// Uses the activity's framework FragmentManager, not a support-library one.
		super.show(((Activity) mActivityPtr.get()).getFragmentManager());
	}
	   
   
    
    @Override
    public View getView(final Dialog dialog) {
       
        LayoutInflater inflater = 	(LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View contentView = inflater.inflate(R.layout.result_messages_dialog, null);

        setTitle(mTitle);
        
        setPositiveButton(Gtaf.getAppHelper().getResString(R.string.verb_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        
        final Activity activity  = (Activity) mActivityPtr.get();
        
        // If the activity has been collected or no messages were given, the list is left without
        // an adapter and shows empty.
        if (activity != null && mResultMessges != null) {
        	ListView listView = (ListView)contentView.findViewById(R.id.lvResultMessages);
        	ResultMessagesAdapter messagesAdapter = new ResultMessagesAdapter(activity, mResultMessges);
        	listView.setAdapter(messagesAdapter);
        }

        
        return contentView;
        
    }

}
