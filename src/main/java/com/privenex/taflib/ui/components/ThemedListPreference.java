/*
 * List preference that shows its entries in a custom layout as a single-choice list with no
 * confirm button, so tapping an entry saves it and closes the dialog. onCreateDialogView builds
 * the list, onItemClick records the tapped index and reports a positive close, and onDialogClosed
 * writes the chosen value after the change listener agrees.
 */
package com.privenex.taflib.ui.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privenex.taflib.R;

public class ThemedListPreference extends ListPreference implements AdapterView.OnItemClickListener {
    public final static String TAG = ThemedListPreference.class.getSimpleName();
    /**
     * Index of the entry to save; findIndexOfValue gives -1 when the current value is not among
     * the entries, which onDialogClosed treats as nothing chosen.
     */
    private int mClickedDialogEntryIndex;
    
    public ThemedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedListPreference(Context context) {
        super(context);
    }

    protected View onCreateDialogView() {
        View view =  View.inflate(this.getContext(), R.layout.taf_custom_listpref, null);
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        
        ArrayAdapter adapter = new ArrayAdapter(this.getContext(), android.R.layout.select_dialog_singlechoice, getEntries());
        listView.setAdapter( adapter);
        listView.setChoiceMode( AbsListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked( findIndexOfValue( getValue()), true);
        listView.setOnItemClickListener(this);
        
        return view;
    }
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
        }else{
            mClickedDialogEntryIndex = findIndexOfValue(getValue());
            // With entries present the positive button is removed, since a tap on an item already
            // confirms the choice.
            builder.setPositiveButton(null, null);
        }
    }

    public void onItemClick(AdapterView parent, View itemView, int pos,
            long id) {
        // After the index is stored, onClick records the positive button, and dismiss then makes
        // the dialog preference call onDialogClosed with a positive result.
        mClickedDialogEntryIndex = pos;
        
        // Clicking on an item simulates the positive button
        // click, and dismisses the dialog.
        this.onClick(getDialog(), Dialog.BUTTON_POSITIVE);
        getDialog().dismiss();
    }
    
    protected void onDialogClosed(boolean positiveResult) {
        // The superclass's own index is never set here, so it must not store anything itself.
        super.onDialogClosed(false);
           
        if (positiveResult && mClickedDialogEntryIndex >= 0
                && getEntryValues() != null) {
            String value = getEntryValues()[mClickedDialogEntryIndex]
                    .toString();
            // The preference change listener may veto the new value, in which case it is not
            // stored.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }

    }
    
    
}
