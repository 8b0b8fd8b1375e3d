/*
 * Shows one section of list rows in one of two modes. With no FormList it lists the data bindings,
 * narrowed by the search text, and tapping one opens a nested instance of this fragment for that
 * list. With a FormList it selects records through the matching ListDefinition, caches them in
 * rowData, narrows them with the filter definitions, then applies the search text on each
 * configureView call, and it ends the section with an "Add New" row. Typed, scanned and NFC input
 * all reach searchText through the SearchView listener, which rebuilds the rows. rowData is
 * cleared on resume and when filters are applied, so records are only reselected at those points.
 */
package com.renveto.droplet.ui;

import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.renveto.droplet.R;
import com.renveto.droplet.app.AppDataBinding;
import com.renveto.droplet.formsmodel.FormCollection;
import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDefinition;
import com.renveto.droplet.formsmodel.FormField;
import com.renveto.droplet.formsmodel.FormList;
import com.renveto.droplet.formsmodel.ListDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormListFragment extends FormDataFragment {

	/**
	 * Null selects data-source mode; non-null selects record mode (see configureView).
	 */
	private FormList formList = null;
	private SearchView searchView = null;
	/**
	 * When true, the list definition's parent is cleared, so selection is not limited to children
	 * of the current data item's record id.
	 */
	private boolean flattenHierarchy = false;
	
	public boolean isFlattenHierarchy() {
		return flattenHierarchy;
	}

	public void setFlattenHierarchy(boolean flattenHierarchy) {
		this.flattenHierarchy = flattenHierarchy;
	}

	/**
	 * Cached rows after filtering, before search. In each row, column 1 is the record id used in
	 * row keys and lookups, and columns from 2 on are display values. Null means the next
	 * configureDataRows reselects them.
	 */
	ArrayList<ArrayList<Object>> rowData = null;
	/**
	 * Count selected before filtering; recordsVisible counts rows left after filters and search;
	 * recordsFiltered is set when filters dropped any row.
	 */
	private int recordsTotal = 0;
	private int recordsVisible = 0;
	private boolean recordsFiltered = false;
	private TextView recordCountView = null;
	private View actionButtons = null;

	@Override
	public void onResume() {
		// Cleared before the base resume so the rows are reselected from the data collection the
		// next time they are configured, which picks up records added while this fragment was off
		// screen.
		rowData = null;
		super.onResume();
		setHasOptionsMenu(true);	
		showScannerToolbar();
	}
	
	/**
	 * Filters are applied when the filter dialogue is closed with Done, and the cached rows are
	 * reselected.
	 */
	private DialogInterface.OnDismissListener filterListener = 
	        new DialogInterface.OnDismissListener() {
	    @Override
	    public void onDismiss(DialogInterface dialog) {
	    	// The cast relies on this listener being attached only in tappedFilter. Dismissing
	    	// without Done leaves the filters and cached rows unchanged.
	    	FormListFilterDialogue dialogue = (FormListFilterDialogue)dialog;
	    	if (dialogue.tappedDone())
	    		applyFilters(dialogue.getFilterDefinitions());
	    }
	};
	
	
	private List<AppDataBinding> dataBindings = null;	
	public List<AppDataBinding> getDataBindings() {
		return dataBindings;
	}
	public void setDataBindings(List<AppDataBinding> dataBindings) {
		this.dataBindings = dataBindings;
	}

	public FormList getFormList() {
		return formList;
	}
	public void setFormList(FormList formList) {
		this.formList = formList;
	}

	
	
	
	private String searchText = null;
	
    /**
     * Submit and every keystroke both rebuild the rows. In record mode the rowData cache survives,
     * so only the search pass is repeated, not selection and filtering.
     */
    private SearchView.OnQueryTextListener searchTextListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextSubmit(String query) {
        	
    		searchText = query;
    		configureView();
        	
            return true;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
        	
    		searchText = newText;
    		configureView();
    		
    		return true;
        }
    };    

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The activity's inflater is used, not the inflater parameter.
		getActivity().getMenuInflater().inflate(R.menu.list_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
      	MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
     	searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {

             searchView.setIconifiedByDefault(true);
             searchView.setOnQueryTextListener(searchTextListener);
        }		

		// Filter definitions are built only in configureDataRows, so in data-source mode, or
		// before the first record configuration, the menu has no filter item.
		if ( filterDefinitions == null || filterDefinitions.size() == 0)
			menu.removeItem(R.id.menuFilter);
		
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menuAdd)
			tappedAdd();

		if (item.getItemId() == R.id.menuFilter)
			tappedFilter();	
		
		// Both handled items still fall through, and the base result is returned.
		return super.onOptionsItemSelected(item);	
	}

	private void tappedSearchBarcode(){
		BarcodeInputDialog dialog = new BarcodeInputDialog(getActivity());
		dialog.setBarcodeListener(new BarcodeInputDialog.BarcodeInputListener() {
			
			@Override
			public void barcodeDetected(String data) {

				// Submitting the scanned text goes through searchTextListener, which stores it and
				// rebuilds the rows. searchView must already have been set by onCreateOptionsMenu.
				searchView.setQuery(data, true);
				searchView.setIconified(false);
				searchView.requestFocus();
				searchView.requestFocusFromTouch();				
				
			}
		});
		dialog.show();		
	}
	
	private void tappedSearchNFC(){
		NfcInputDialog dialog = new NfcInputDialog(getActivity());
		dialog.listener = new NfcInputDialog.NfcInputListener() {
			@Override
			public void nfcDataDetected(String data) {
				searchView.setQuery(data, true);
				searchView.setIconified(false);
				searchView.requestFocus();
				searchView.requestFocusFromTouch();
			}
		};
		dialog.show();
	}
	
	private void tappedFilter(){
		FormListFilterDialogue dialogue = new FormListFilterDialogue(getActivity());
		dialogue.setDataCollection(getDataCollection());
		// The dialogue receives this list instance, and applyFilters later stores whatever list
		// the dialogue returns.
		dialogue.setFilterDefinitions(filterDefinitions);
		dialogue.setOnDismissListener(filterListener);
		dialogue.show();
	}
	
	
	private void tappedAdd(){

		FormCollection formDetails = getDataCollection().getFormDetails();
		// The list definition is found by the form list's name, and its form definition gives the
		// type of the new record.
		ListDefinition ld = (ListDefinition) formDetails.get(getFormList().getListDef());
		FormDefinition formDef = (FormDefinition)formDetails.get(ld.getFormData());

		FormDataFragment editor = getFragmentForType(formDef.getName());

		if (editor != null) {
			// The new record is parented to the current item, so in non-flattened mode it falls
			// within this list's parent selection when the user comes back.
			editor.setDataItem(formDef.newDataObject());
			editor.setDataViewsForFormTypes(getDataViewsForFormTypes());
			editor.getDataItem().setParentId(getDataItem().getRecordId());
			editor.getDataItem().setParentObject(getDataItem());
			editor.setDataCollection(getDataCollection());
		} else {
			// No editor can be made for this form type, so nothing is added.
			return;
		}

		// The record joins the collection before the editor is shown.
		getDataCollection().addForm(editor.getDataItem());

		// The editor replaces this fragment in the container holding its view. The back stack
		// entry lets Back return here, where onResume clears rowData.
		View view = (View)getView().getParent();	
		int id = view.getId();

		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.replace(id, editor);
		transaction.addToBackStack(null);

		transaction.commit();

		// The keys are copied first, because the editor shares this map and setDataView removes and
		// puts them again.
		for(String key :  new ArrayList<>(getDataViewsForFormTypes().keySet())){
			editor.setDataView(key, getDataViewsForFormTypes().get(key));
		}
	}

	private ArrayList<FilterDefinition> filterDefinitions;
	
	private void configureDataRows(){

		FormList list = formList;

		FormDataCollection dataCollection = getDataCollection();
		FormCollection formDetails = dataCollection.getFormDetails();
		FormDataObject form = getDataItem();
						
		HashMap<String,HashMap<String,String> > typesDict = new HashMap<String,HashMap<String,String> >();
		ArrayList<ArrayList<String> > rows = new ArrayList<ArrayList<String> >();
		ArrayList<String> sectionTitles = new ArrayList<String>();
		HashMap<String,Object> dataDict = getValuesDict();
		ArrayList<String> rowsForSection = new ArrayList<String>();

		// could have cached the original list, ah well.
		ListDefinition foundListDef = null;
		// With duplicate names the last match wins. The copy means the setParent call below does
		// not alter the definition held in formDetails.
		for(ListDefinition listDef : formDetails.getListDefinitions()){
			if (listDef.getName().equals(formList.getListDef()))
				foundListDef = new ListDefinition(listDef);				
		}
		if (foundListDef == null) {
			Log.w("FormCollection","List not found: " + formList.getListDef());
			return;
		}

		// Filters are built once, from the first list definition found; later calls keep them,
		// including the list returned by the dialogue.
		if (filterDefinitions == null)
			updateFilterList(foundListDef);
		
		if (rowData == null){
			if (foundListDef != null) {

				// Non-flattened selection is limited to records whose parent is this item's record
				// id.
				if (!flattenHierarchy)
					foundListDef.setParent(form.getRecordId().toString());
				else
					foundListDef.setParent(null);
				
				rowData = foundListDef.selectFromData(dataCollection);				
				// The last fetch receives the unfiltered selection.
				list.setLastFetch(rowData);
				
				if (rowData != null)
					recordsTotal = rowData.size();

				recordsFiltered = false;
				
				// Example: 10 rows selected and 7 kept by the filters gives recordsTotal 10 and
				// recordsFiltered true; search may then lower recordsVisible further.
				rowData = filterRows(rowData);
				if (rowData != null && recordsTotal != rowData.size()) {
					recordsFiltered = true;
				}

			}
		}

		// The search pass runs on every call, over the cached rows.
		recordsVisible = 0;
		if ( rowData != null ) {
			for(ArrayList<Object> row : rowData){
				// use the Id which should be the second column for the rowKey
				String rowKey = String.format("formDefinition.%s.%s", list.getName(), row.get(1));
				// Every row gets a value and type entry even when search hides it; only
				// rowsForSection decides what is shown.
				dataDict.put(rowKey, ""); // add a marker to tell us it's there
				HashMap<String,String> type = new HashMap<String,String>();
				type.put("name", rowKey);
				type.put("type", "listItem");
				typesDict.put(rowKey, type);

				boolean matched = false;
				if (searchText == null || searchText.length() == 0)
					matched = true;

				if (row.size() > 2) {
					// and the display data
					String []rowArray = new String[row.size() - 2];

					// only every second display column is searched
					boolean toggle = true;
					// toggle starts true, so column 2 is skipped, column 3 searched, column 4
					// skipped, and so on. With display columns "Pump", "P-17", the search "p-1"
					// matches but "pump" does not.
					for(int i = 2 ; i < row.size() ; i++  ){
						String value = row.get(i).toString();
						rowArray[i - 2] = value;
						// This is reached with matched false only when searchText is non-empty, so
						// searchText is never null here.
						if (matched == false && toggle == false && value.toLowerCase().contains(searchText.toLowerCase()) )
							matched = true;
						toggle = !toggle;
					}
					// The display array replaces the marker; rows with only two columns keep the
					// empty-string marker.
					dataDict.put(rowKey, rowArray);
				}
				
				if (matched){
					rowsForSection.add(rowKey);
					recordsVisible++;
				}
				
			}
		}

		// This key has no record id, so it cannot collide with record rows. The row is added
		// whatever the search text, and its value is the FormList itself.
		String rowKey = String.format("formDefinition.%s", list.getName());
		HashMap<String,String> type = new HashMap<String,String>();
		type.put("name", String.format("Add New %s...", foundListDef.getLabel()));
		type.put("type", "listItem");
		typesDict.put(rowKey, type);

		rowsForSection.add(rowKey); 
		dataDict.put(rowKey, list);

		rows.add(rowsForSection);
		sectionTitles.add(list.getLabel());

		setEditorRows(rows);
		setTypesDict(typesDict);
		setSectionTitles(sectionTitles);

		// Totals are refreshed after the reload, using the counts set above.
		reloadData();
		updateTotals();
	}

	private ArrayList<ArrayList<Object>> filterRows(ArrayList<ArrayList<Object>> in) {
		
		// A filter with a null or empty id set is ignored. A row is kept only if every active
		// filter matches.
		ArrayList<FilterDefinition> activeFilterDefs = new ArrayList<FilterDefinition>(); // non-empty only
		if (filterDefinitions != null)
			for (FilterDefinition filterDefinition : filterDefinitions) {
				if (filterDefinition.getIds() != null && filterDefinition.getIds().size() > 0)
					activeFilterDefs.add(filterDefinition);
			}
		
		// Without a collection or filter definitions the input list is returned as is; otherwise a
		// new list is built.
		if (getDataCollection() == null)
			return in;
		if (filterDefinitions == null)
			return in;
		ArrayList<ArrayList<Object>> out = new ArrayList<ArrayList<Object>>();
		for(ArrayList<Object> row : in){
			
			FormDataCollection dataCollection = getDataCollection();
			// The record is found through column 1, cast to String.
			FormDataObject fdo = dataCollection.dataObjectWithId((String)row.get(1));
			
			boolean matchedRow = true;
			
			for(FilterDefinition filterDefinition : activeFilterDefs ){	
				boolean matchedFilter = filterDefinition.match(fdo);
				if (!matchedFilter)
					matchedRow = false;
				
			}
			
			if (matchedRow)
				out.add(row);
		}	
		
		return out;
	}
	
	
	private void updateFilterList(ListDefinition ld){
		FormCollection formDetails = getDataCollection().getFormDetails();			
		// The form definition of the list's records; each of its fields that refers to a list
		// definition yields one FilterDefinition.
		FormDefinition formDef = (FormDefinition)formDetails.get(ld.getFormData());		
		
		filterDefinitions = new ArrayList<FilterDefinition>();

		for(FormField formField: formDef.getFields()){
			ListDefinition listDef = (ListDefinition) formDetails.get(formField.getListDef());
			if (listDef != null) {
				FilterDefinition filterDefinition = new FilterDefinition(formField,listDef);
				filterDefinitions.add(filterDefinition);
			}
		}
		
	}
	

	@Override
	public void tappedItemWithUnknownType(View view, String rowKey, String type, boolean detailView) {

		// In data-source mode the value is the object stored under "formDef.<source>" in
		// configureDataSourceRows, and it is cast to FormList below.
		Object value = valueForKey(rowKey);

		// Only data-source mode opens a nested list; in record mode list item taps go to the base
		// class.
		if ( type.equals("listItem") && formList == null) {
			// tapping a data source opens the next list level
			
			FormListFragment nextLevel = new FormListFragment();
			nextLevel.setDataCollection(getDataCollection());
			nextLevel.setDataItem(getDataItem());
			// The nested fragment shares the collection, item and bindings. Its non-null formList
			// makes it show records.
			nextLevel.setDataBindings(dataBindings);
			nextLevel.setFormList((FormList) value);
	
			for(String key :  getDataViewsForFormTypes().keySet()){
				nextLevel.setDataView(key, getDataViewsForFormTypes().get(key));
			}
	
			View topView = (View)getView().getParent();	
			int id = topView.getId();
	
			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			transaction.replace(id, nextLevel);
			transaction.addToBackStack(null);
			transaction.commit();			
			
		} else 
			super.tappedItemWithUnknownType(view, rowKey, type, detailView);
	}
		
	
	private String title;

	@SuppressWarnings("unchecked")
	private void configureDataSourceRows(){
		// select the data

		FormDataCollection dataCollection = getDataCollection();
		FormCollection formDetails = dataCollection.getFormDetails();
		FormDataObject form = getDataItem();
		FormDefinition formDef = (FormDefinition)formDetails.get(form.getFormType());

		HashMap<String,HashMap<String,String> > typesDict = new HashMap<String,HashMap<String,String> >();

		ArrayList<ArrayList<String> > rows = new ArrayList<ArrayList<String> >();
		ArrayList<String> sectionTitles = new ArrayList<String>();

		HashMap<String,Object> dataDict = getValuesDict();

		ArrayList<String> rowsForSection = new ArrayList<String>();

		if (dataBindings != null) {
			for (AppDataBinding dataBinding : dataBindings) {
				// Each binding's row holds whatever the current form definition returns for its
				// data source name.
				String rowKey = String.format("formDef.%s", dataBinding.getDataSource());

				Object dataObject = formDef.get(dataBinding.getDataSource());
				dataDict.put(rowKey, dataObject);

				HashMap<String,String> type = new HashMap<String,String>();
				type.put("name", dataBinding.getLabel());
				type.put("type", "listItem");
				typesDict.put(rowKey, type);

				boolean matched = false;
				if (searchText == null || searchText.length() == 0)
					matched = true;

				// Bindings match the search by label, ignoring case.
				if (!matched && dataBinding.getLabel().toLowerCase().contains(searchText.toLowerCase())){
					matched = true;
				}

				if (matched)
					rowsForSection.add(rowKey);
			}
		}

		rows.add(rowsForSection);
		sectionTitles.add(title);

		setEditorRows(rows);
		setTypesDict(typesDict);
		setSectionTitles(sectionTitles);

		reloadData();
	}

	@Override
	public void configureView() {
		// The mode follows from whether a FormList was set.
		if (formList == null)
			configureDataSourceRows();
		else 	
			configureDataRows();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		
		// The record count reuses textView1. It shows the unformatted resource text until
		// updateTotals fills it.
		TextView label = (TextView) view.findViewById(R.id.textView1);
		label.setText(R.string.lbl_record_count);
		recordCountView = label;
		
		actionButtons = view.findViewById(R.id.actionButtons);
		actionButtons.setVisibility(View.VISIBLE);
		
		ImageButton nfcBtn = (ImageButton) view.findViewById(R.id.btnSearchNFC);
		nfcBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				tappedSearchNFC();
			}
		});

		ImageButton barcodeBtn = (ImageButton) view.findViewById(R.id.btnSearchBarcode);
		barcodeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				tappedSearchBarcode();
			}
		});
		
		
		// This runs before any configuration in this view, so it uses the earlier counts, and the
		// label stays hidden while they are zero.
		updateTotals();
		return view;
		
	}
	
	
	private void applyFilters(ArrayList<FilterDefinition> filterDefinitions) {
		// Clearing the cache makes the new filters apply to a fresh selection, not to rows already
		// narrowed by the old ones.
		rowData = null;
		this.filterDefinitions = filterDefinitions;		
		configureView();
	}

	private void updateTotals() {
		
		// getString needs an attached fragment.
		if ( isAdded() == false )
			return;
		// Example: 3 visible of 12 after filtering formats as (3, 12, " (Filtered)"). With no
		// records and no filtering the label is hidden.
		if (recordsTotal > 0 || recordsFiltered == true) {
			if (recordCountView != null) {
				recordCountView.setVisibility(View.VISIBLE);
				String filtered = recordsFiltered ? " (Filtered)" : "";
				String label = String.format(getString(R.string.lbl_record_count), recordsVisible, recordsTotal, filtered);
				recordCountView.setText(label);
			}
		} else {
			if (recordCountView != null) {
				recordCountView.setVisibility(View.GONE);
			}
		}
		
	}


	
}
