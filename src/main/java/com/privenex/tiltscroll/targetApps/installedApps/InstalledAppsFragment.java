/*
 * Shows installed apps for multiple selection and returns the chosen package names to the caller.
 * A loader with id 1 builds the list, using exclusion lists from the launching intent's extras.
 * onLoadFinished fills the adapter and keeps the full list in mApps. The search view filters the
 * adapter, and taps toggle an entry's selection. The Up button ends the screen with the selected
 * package names, including ones hidden by the current filter.
 */
package com.privenex.tiltscroll.targetApps.installedApps;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.targetApps.installedApps.loader.InstalledAppEntry;
import com.privenex.tiltscroll.targetApps.installedApps.loader.InstalledAppsLoader;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<List<InstalledAppEntry>>,
SearchView.OnQueryTextListener {
  public static String TAG = InstalledAppsFragment.class.getSimpleName();

  private InstalledAppsAdapter mAdapter;
  // Every loaded entry, whatever the search filter shows.
  private List<InstalledAppEntry> mApps = new ArrayList<>();

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // Read from the adapter, not mApps, because while a filter is active the position refers to
    // the filtered rows. The entry object is shared with mApps, so sendResult sees the toggle.
    InstalledAppEntry item = (InstalledAppEntry) getListAdapter().getItem(position);
    item.setSelected(!item.getSelected());
    mAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    LogHelper.log(TAG, "onActivityCreated");
    
    setHasOptionsMenu(true);
    
    // Create an empty adapter we will use to display the loaded data.
    mAdapter = new InstalledAppsAdapter(getActivity());
    setEmptyText("No applications");
    setListAdapter(mAdapter);
    // Shows the progress indicator until onLoadFinished reveals the list.
    setListShown(false);

    // Filtering is done through the adapter's filter from the search view.
    getListView().setTextFilterEnabled(false);
    
    // Prepare the loader. Either re-connect with an existing one,
    // or start a new one.
      LogHelper.log(TAG, "+++ Calling initLoader()! +++");

      // Looked up only for the log. initLoader below reconnects to a loader already kept under id
      // 1, such as one kept across a configuration change, and delivers its data; otherwise it
      // calls onCreateLoader.
      Loader loader = getLoaderManager().getLoader(1);
    if (loader == null){
        LogHelper.log(TAG, "+++ Initializing the new Loader... +++");
    }
    else {
        LogHelper.log(TAG, "+++ Reconnecting with existing Loader (id '1')... +++");
    }

    getLoaderManager().initLoader(1 , null, this);
  }
  

  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);

      // Inflate the search view
      inflater.inflate(R.menu.installed_apps, menu);

      SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

      final MenuItem searchViewMenuItem = menu.findItem(R.id.actionSearch);
      setupSearchView(searchViewMenuItem, searchManager);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;

      switch (item.getItemId()) {
          // The Up button is where the selection is handed back to the caller.
          case android.R.id.home: {
              sendResult();
              break;
          } default:
              handled = super.onOptionsItemSelected(item);
      }

      return handled;
  }

    /*
   * Sets up the search view so that its queries filter the list
   */
  private void setupSearchView(final MenuItem searchViewMenuItem, SearchManager searchManager) {
      SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);

      searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
      searchView.setIconifiedByDefault(false);
      searchView.setOnQueryTextListener(this);
  }

  private void sendResult()
  {
      ArrayList<String> selectedApps = new ArrayList<>();
      Intent data = new Intent();
      // The loaded list, not the adapter: selections a search filter hides are returned too.
      for (int i=0;i<mApps.size();++i){
        InstalledAppEntry item = mApps.get(i);
        if (item.getSelected()){
          String packageName = item.getPackageName();
          selectedApps.add(packageName);
        }
      }
      // With nothing selected, an empty list is sent, still with RESULT_OK.
      data.putStringArrayListExtra("keySelectedApps", selectedApps);

      getActivity().setResult(Activity.RESULT_OK, data);
      getActivity().finish();
  }
  
  @Override
  public Loader<List<InstalledAppEntry>> onCreateLoader(int id, Bundle args) {
      LogHelper.log(TAG, "+++ onCreateLoader() called! +++");


      InstalledAppsLoader loader = new InstalledAppsLoader(getActivity());


      // Either extra may be absent, in which case getStringArrayListExtra gives null and that null
      // is passed to the loader.
      Intent intent = getActivity().getIntent();
      if (intent != null){
          ArrayList<String> excludedList = intent.getStringArrayListExtra("keyExcludedPackages");
          ArrayList<String> excludedParentList = intent.getStringArrayListExtra("keyExcludedParentPackages");
          loader.setExcludedPackages(excludedList);
        loader.setExcludedParentPackages(excludedParentList);
      }

      return loader;
  }

  @Override
  public void onLoadFinished(Loader<List<InstalledAppEntry>> loader, List<InstalledAppEntry> data) {
      LogHelper.log(TAG, "+++ onLoadFinished() called! +++");

      // Set the new data in the adapter.
      mAdapter.setData(data);
      // mApps shares the entry objects with the adapter but not its list, since setData copies
      // them in with add, so filtering the adapter never shrinks mApps.
      mApps = data;

      // The list should now be shown.
      if (isResumed()) {
          setListShown(true);
      } else {
          setListShownNoAnimation(true);
      }

  }   
  
  
  @Override
  public void onLoaderReset(Loader<List<InstalledAppEntry>> loader) {
      LogHelper.log(TAG, "+++ onLoadReset() called! +++");

      // Clear the data in the adapter.
      mAdapter.setData(null);
  }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LogHelper.log(TAG, "onQueryTextSubmit : " + query);
        // False leaves submit to the SearchView's default handling; the list is already filtered
        // on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        LogHelper.log(TAG, "onQueryTextChange : " + query);
        // An empty query filters with null, which brings back all entries. ArrayAdapter's filter
        // runs asynchronously and matches against each entry's toString.
        if (TextUtils.isEmpty(query)){
            mAdapter.getFilter().filter(null);
        } else {
            mAdapter.getFilter().filter(query.toString());
        }
        return true;
    }

}
