/*
 * Shows a dialog with no title, sized to 85% of the screen, whose Send button emails
 * G.failedServerStartupLog to an address taken from string resources. The nested builder is handed
 * to the base class through setFactory. Its createDialog makes a plain Dialog, and setupDialog
 * sets the layout, size and button actions.
 */
package com.privenex.tiltscroll.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.windows.TafBaseDialog;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.helpers.LogReporter;

public class CheckAppWorkingDialog extends TafBaseDialog {
	public static String TAG = CheckAppWorkingDialog.class.getSimpleName();
	
    private ReportProblemDialogBuilder mFactory;
   
    public CheckAppWorkingDialog() {
       init();
    }

    private void init(){
        mFactory = new ReportProblemDialogBuilder();
        setFactory(mFactory);
    }
  
    /**
     * Builder the base class uses to create and configure the dialog; it holds no state of its
     * own.
     */
    private static class ReportProblemDialogBuilder extends  BaseDialogBuilder {
	    @Override
	    public int describeContents() {
	        return 0;
	    }
	
	    public ReportProblemDialogBuilder() {
	    }
	    
	    @Override
	    public Dialog createDialog(Context context) {
	        Dialog dialog = new Dialog(context);
	        setupDialog(dialog);
	
	        return dialog;
	    }
	

	    
	    
	    @Override
	    public void setupDialog(final Dialog dialog) {
	    	
	        // The title feature must be requested before setContentView, which is why it comes
	        // first.
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.dialog_check_app_working);
	        resizeWindow(dialog);
	 
	        initView(dialog);
	    }
	
	    void initView(final Dialog dialog){
    		// The receiver address fills the format placeholder in both the title and message
    		// strings and is also the email target.
    		final String receiver = Gtaf.getAppHelper().getResString(R.string.alert_reportAppNotWorking_email);
    		final String subj = Gtaf.getAppHelper().getResString(R.string.alert_reportAppNotWorking_emailSubject);
	    	TextView text = (TextView) dialog.findViewById(R.id.tvTitle);
	    	text.setText(Gtaf.getAppHelper().getResString(R.string.alert_reportAppNotWorking_title,receiver));
	    	
	    	text = (TextView) dialog.findViewById(R.id.tvMessage);
	    	text.setText(Gtaf.getAppHelper().getResString(R.string.alert_reportAppNotWorking_message,receiver));
	    	
	        
	        Button button = (Button) dialog.findViewById(R.id.btnClose);
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	dialog.dismiss();
	            }
	        });
	        
	        // Send does not dismiss the dialog; only Close does.
	        button = (Button) dialog.findViewById(R.id.btnSend);
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	LogReporter.sendEmail(receiver, subj, G.failedServerStartupLog);
	            }
	        });
	 		
	    }
	    

	    /**
	     * Example: a 1080x1920 screen gives a 918x1632 window; the cast drops any fraction.
	     */
	    void resizeWindow(Dialog dialog){
	        // resize the dialog window
	        int width = (int)(Gtaf.getScreenWidth() * 0.85f);
	        int height = (int)(Gtaf.getScreenHeight() * 0.85f);
	 
	        dialog.getWindow().setLayout(width,height);
	    }

	
    }

}
