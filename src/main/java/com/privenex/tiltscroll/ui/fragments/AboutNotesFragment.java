/*
 * Shows the app's third-party library notes as linked text and a button that opens the legal
 * notices in a dialog. onCreateView inflates the layout and has initView fill the text and wire
 * the button to seeLicenses. It then passes the whole view to the view helper's RTL fix.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.taflib.ui.windows.WebDialog;
import com.privenex.tiltscroll.free.R;

public class AboutNotesFragment extends CustomFragment {

	String TAG = AboutNotesFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_notes, container, false);
		initView(view);
		
		Gtaf.getViewHelper().fixViewGroupRtl(view);
		return view;
	}

	private void initView(View view){
		TextView tvThirdPartyLibrariesValue=(TextView)view.findViewById(R.id.tvThirdPartyLibrariesValue);
        String[] libraries = Gtaf.getAppHelper().getResStringArray(R.array.appThirdPartyLibraries);
        // Each library entry is followed by two HTML line breaks. For example, entries "A" and "B"
        // give "A<br><br>B<br><br>", and an empty array leaves the text empty.
        String notes = "";
        int len = libraries.length;
        for (int i = 0; i < len; i++) {
            notes += libraries[i] + "<br><br>";
        }
        CharSequence notesStyledText = Html.fromHtml(notes);
        tvThirdPartyLibrariesValue.setText(notesStyledText);
        // Without LinkMovementMethod, links parsed by Html.fromHtml are drawn but do not respond
        // to taps.
        tvThirdPartyLibrariesValue.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnSeeLicenses = (Button) view.findViewById(R.id.btnSeeLicenses);
        btnSeeLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seeLicenses();
            }
        });

        
	}

	private void seeLicenses() {
		String title = Gtaf.getAppHelper().getResString(R.string.about_notes_legalNotices);
        // The page is loaded from the app's assets by file name, as chosen by SRC_TYPE_ASSET.
        WebDialog diag = new WebDialog(title, "licenses.html", WebDialog.SRC_TYPE_ASSET);
        FragmentActivity ctx = getActivity();
        // getActivity returns null when the fragment is not attached; in that case the click does
        // nothing rather than showing the dialog.
        if(ctx != null){
        	diag.show(ctx.getSupportFragmentManager() );
        }
	}

	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getClassTag() {
		return TAG;
	}

	@Override
	protected boolean allowTracingCycles() {
		return false;
	}

}
