/*
 * Shows an editable form as a ListView in which every row is a string key. generateIndex flattens
 * sectionTitles and editorRows into editorIndex, putting a "title.N" header key before each
 * section's keys. For each key, the adapter reads per-key attributes from typesDict and the
 * current value from valuesDict, then builds the matching kind of cell and tags it with the key.
 * Cell listeners turn each edit back into a stored value through setValueForKey, and taps go
 * through tappedItemWithKey; subclasses can override the hooks for unknown types and added values.
 * Callers set the dictionaries and then call reloadData, because editorIndex is built lazily once
 * and only rebuilt by generateIndex.
 */
package com.renveto.droplet.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renveto.droplet.R;
import com.renveto.droplet.ui.cells.DataCell;
import com.renveto.droplet.ui.cells.DataCell.DataCellUpdateListener;
import com.renveto.droplet.ui.cells.DataDateCell;
import com.renveto.droplet.ui.cells.DataListCell;
import com.renveto.droplet.ui.cells.DataListItemCell;
import com.renveto.droplet.ui.cells.DataLocationCell;
import com.renveto.droplet.ui.cells.DataPathCell;
import com.renveto.droplet.ui.cells.DataTextCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Subclasses customise behaviour by overriding the protected hooks setValueForKey, addValueForKey,
 * tappedItemWithUnknownType and getViewForUnknownType.
 */
public class DetailEditorFragment extends Fragment {
	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Holds one list of keys per section, and index i must line up with sectionTitles index i.
	 * generateIndex reads editorRows.get(i) for every title, so fewer row lists than titles
	 * throws, and extra row lists are never shown.
	 */
	private ArrayList<ArrayList<String>> editorRows = new ArrayList<ArrayList<String>>();
	private ArrayList<String> sectionTitles = new ArrayList<String>();
	/**
	 * Maps each key to its attributes. "type" picks the cell kind, "name" is the row title, and
	 * "required" marks the row when it equals "true". "detail" and "value" name other valuesDict
	 * keys that hold the list's option labels and option values.
	 */
	private HashMap<String, HashMap<String, String>> typesDict = new HashMap<String, HashMap<String, String>>();
	/**
	 * Stored value types vary by cell: String for text, list, location and path cells; Date for
	 * date cells; Long for int cells; and whatever floatValue returns for numeric cells. It also
	 * holds the option arrays that detail and value keys point at.
	 */
	private HashMap<String, Object> valuesDict = new HashMap<String, Object>();
	private ListView listView;
	
	/**
	 * Stays null until the first getCount or reloadData call.
	 */
	private ArrayList<String> editorIndex = null;


	/**
	 * currentValue is a comma-separated list of option values, matched case-insensitively against
	 * optionValues to get the selected positions. For example, optionValues {"a","b","c"} and
	 * currentValue "C,a" give indices {2,0}, in currentValue's order, and a value repeated in
	 * currentValue selects the same index twice.
	 */
	protected View prepareListCell(String title, String[][] options, String[] optionValues, String currentValue, boolean multiselect) {
		DataListCell cell = new DataListCell(getActivity());
		TextView titleView = (TextView)cell.findViewById(R.id.cellTitle);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		
		// A selection change is re-encoded by cellListOptionSelected, and a newly typed option
		// goes to cellListOptionAdded.
		cell.setListener(new DataCellUpdateListener() {
			@Override
			public void onValueChanged(DataCell cell) {
				cellListOptionSelected((DataListCell)cell);
			}
			
			@Override
			public void onValueAdded(DataCell cell, String addedValue) {
				cellListOptionAdded((DataListCell)cell, addedValue);
			}
		});

		// With null options, the cell gets no options, values or multiselect flag, but the
		// matching below still runs against optionValues.
		if (options != null)
		{
			cell.setListOptions(options);
			cell.setListValues(optionValues);
			cell.setMultiselect(multiselect);
		}
		
		ArrayList<Integer> selectedOptions = new ArrayList<Integer>();
		
		String[] selectedValues = null;
		
		if (currentValue != null)
		{
			selectedValues = currentValue.split(",");
		}
		
		if (optionValues != null && selectedValues != null) {
			for (String selVal : selectedValues)
			{
				for (int i = 0; i < optionValues.length; i++)
				{
					String value = optionValues[i];
					
					// Null entries in optionValues never match, because split never yields null
					// pieces.
					if (value == selVal || (value != null && value.equalsIgnoreCase(selVal)))
					{
						selectedOptions.add(i);
					}
				}
			}
		}
		
		if (!multiselect && optionValues != null && optionValues.length > 0 && selectedOptions.size() == 0)
		{
			// No option set.  Select the first one
			selectedOptions.add(0);
		}

		int[] selectedIndices = null;
		
		// When nothing is selected, null is passed instead of an empty array, for example for a
		// multiselect list with no match.
		if (selectedOptions.size() > 0)
		{
			selectedIndices = new int[selectedOptions.size()];
			
			for (int sI = 0; sI < selectedOptions.size(); sI++)
			{
				selectedIndices[sI] = selectedOptions.get(sI);
			}
		}
		
		cell.setSelectedOptions(selectedIndices);

		return cell;
	}

	/**
	 * The key comes from the tag that getView sets to the row's key.
	 */
	private void cellListOptionAdded(DataListCell cell, String addedValue) {
		cell.getSelectedOptions();
		
		String key = (String)cell.getTag();
		
		this.addValueForKey(key, addedValue);
	}

	/**
	 * The default only logs a debug message and stores nothing, so a subclass must override it to
	 * keep options added in a dropListMutable cell.
	 */
	protected void addValueForKey(String key, String addedValue) {
		Log.d("DetailEditorFragment", "Value Not added");
	}

	/**
	 * A null path stores null for the key instead of an empty string.
	 */
	private void cellPathUpdated(DataPathCell cell) {
		String key = (String)cell.getTag();
		
		Object value = null;
		
		double[] path = cell.getPath();
		
		if (path != null)
		{
			StringBuilder sb = new StringBuilder();
			
			// Writes the path as a flat comma-separated list read back in pairs by the gis/path
			// branch. {1.5, 2.25} becomes "1.500000,2.250000", since %f always uses six decimals
			// and Locale.US a decimal point, whatever the device's locale.
			for (int i = 0; i < path.length; i++)
			{
				if (i > 0) sb.append(",");
				
				sb.append(String.format(Locale.US, "%f", path[i]));
			}
			value = sb.toString();
		}
		
		this.setValueForKey(key, value);
		
	}

	/**
	 * A null location stores null for the key.
	 */
	private void cellLocationUpdated(DataLocationCell cell) {
		String key = (String)cell.getTag();
		
		Object value = null;
		
		double[] location = cell.getLocation();
		
		if (location != null)
		{
			// Only the first two elements are used, in the same "lat,lon" form the gis/points
			// branch parses (with decimal points in any locale).
			value = String.format(Locale.US, "%f,%f", location[0], location[1]);
		}
		
		this.setValueForKey(key, value);
	}
	
	/**
	 * Stores the Date object itself, which may be null, and not a formatted string.
	 */
	private void cellDateUpdated(DataDateCell dataDateCell) {
		Date date = dataDateCell.getDateValue();
		
		this.setValueForKey((String)dataDateCell.getTag(), date);
	}

	/**
	 * Shared by every editable text, note and numeric cell. The cell's validation method decides
	 * the stored type, so the same key must keep the same cell type for its value to stay
	 * consistent.
	 */
	private DataCellUpdateListener textCellListener = new DataCellUpdateListener() {
		
		@Override
		public void onValueChanged(DataCell cell)
		{
			DataTextCell tCell = (DataTextCell)cell;
			
			String key = (String)tCell.getTag();
			int validationMethod = tCell.getValidationMethod();
			
			Object val = null;
			
			// 1 = int, 2 = float, 3 = currency, 4 = percent, 5 = note
			switch (validationMethod)
			{
			case DataTextCell.CELL_TYPE_CURRENCY:
			case DataTextCell.CELL_TYPE_FLOAT:
			case DataTextCell.CELL_TYPE_PERCENT:
				val = tCell.floatValue();
				break;
			case DataTextCell.CELL_TYPE_INTEGER:
				// Integers are stored as Long, so value.toString() shows plain digits when the row
				// is redrawn.
				val = Long.valueOf(tCell.intValue());
				break;
			case DataTextCell.CELL_TYPE_NOTE:
				val = tCell.textValue();
				break;
			case DataTextCell.CELL_TYPE_TEXT:
			default:
				// No validation
				val = tCell.textValue();
				break;
			}
	
			setValueForKey(key, val);
		}
		
		@Override
		public void onValueAdded(DataCell cell, String addedValue) {
			
		}

		
		// While a text cell has focus, the scanner toolbar is shown so the barcode and NFC buttons
		// can fill that field. It collapses again when focus leaves.
		public void onFocusGained() {
			showScannerToolbar();
		}

		
		public void onFocusLost() {
			hideScannerToolbar();
		}
	};
	
	/**
	 * Joins the option values at the selected indices with commas, the same form prepareListCell
	 * splits. For values {"a","b","c"} and selection {0,2} it stores "a,c". A null selection
	 * stores "" rather than null, and a null option value still leaves its comma, so {"a",null}
	 * with both selected gives "a,".
	 */
	private void cellListOptionSelected(DataListCell cell)
	{
		int[] selectedOptions = cell.getSelectedOptions();
		
		String toStore;
		StringBuilder sb = new StringBuilder();

		String key = (String)cell.getTag();
		
		if (selectedOptions != null)
		{
			for (int option : selectedOptions)
			{
				String value = cell.getListValues()[option];
				
				if (sb.length() > 0)
				{
					sb.append(",");
				}
				
				if (value != null)
				{
					sb.append(value);
				}
				
			}
		}
		
		toStore = sb.toString();

		setValueForKey(key, toStore);
	}

	
	/**
	 * Any key with the "title." prefix is a header, whatever typesDict holds. Every other key in
	 * editorIndex needs a typesDict entry with a type, because getView calls type.equals on the
	 * result.
	 */
	public String typeForKey(String key)
	{
		if (key.startsWith("title."))
		{
			return "title";
		}
		
		if (this.typesDict.containsKey(key)) return this.typesDict.get(key).get("type");
		
		return null;
	}
	
	/**
	 * Overwrites any earlier value. A null value is kept as a null mapping, which valueForKey also
	 * reports as null.
	 */
	protected void setValueForKey(String key, Object value)
	{
		this.valuesDict.put(key, value);
	}

	/**
	 * "title.N" is parsed after the six-character prefix into an index into sectionTitles, so
	 * "title.2" returns sectionTitles.get(2). A section number outside the list throws.
	 */
	public Object valueForKey(String key)
	{
		if (key.startsWith("title."))
		{
			return this.sectionTitles.get(Integer.parseInt(key.substring(6)));
		}
		
		if (valuesDict.containsKey(key)) return valuesDict.get(key);
		
		return null;
	}

	/**
	 * Title rows are accepted but do nothing. Picker-type rows must be DataCell views: a normal
	 * tap on a writable cell opens its editor, while a long press or a read-only cell performs
	 * navigation. Text, numeric, unknown and null types go to tappedItemWithUnknownType.
	 */
	protected void tappedItemWithKey(View v, String key, boolean longPressed)
	{
		String type = typeForKey(key); 

		String[] handledTypes = new String[] {"dropListMutable", "title", "dropList", "multiSelectList", "date", "gis/points", "gis/path", "gis/area"};
		String[] limitedSelTypes = new String[] {"dropListMutable", "dropList", "multiSelectList", "date", "gis/points", "gis/path", "gis/area"};

		boolean typeHandled = false;
		
		if (Arrays.asList(handledTypes).contains(type))
		{
			if (Arrays.asList(limitedSelTypes).contains(type))
			{
				DataCell cell = (DataCell)v;

				if (!cell.isReadOnly() && !longPressed)
				{
					cell.showEditor();
				}
				else
				{
					cell.performNavigation();
				}
			} 

			typeHandled = true;
		}
		
		if (!typeHandled)
		{
			tappedItemWithUnknownType(v, key, type, longPressed);
		}
		
	}
	
	/**
	 * Default does nothing; subclasses override it to react to taps on types not handled above.
	 */
	public void tappedItemWithUnknownType(View v, String key, String type, boolean longPressed)
	{
		
	}
	
	/**
	 * For sectionTitles {"A","B"} and editorRows {{"x"},{"y","z"}} this builds
	 * ["title.0","x","title.1","y","z"], so list positions map one-to-one onto this index.
	 */
	protected void generateIndex()
	{
		ArrayList<String> index = new ArrayList<String>();
		
		for (int i = 0; i < this.sectionTitles.size(); i++)
		{
			index.add("title." + i);
			
			for (String rKey : this.editorRows.get(i))
			{
				index.add(rKey);
			}
		}
		
		this.editorIndex = index;
	}
	
	protected Object getValue(int row, int column)
	{
		return null;
	}
	

	/**
	 * getView ignores convertView and builds a new cell on every call, so no state from an earlier
	 * row carries over.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String key = (String)getItem(position);
			String type = typeForKey(key);
			
			Object value = valueForKey(key);
			
			String name = null;
			
			boolean mandatory = false;
			
			HashMap<String, String> keyInfo = typesDict.get(key);
			
			if (keyInfo != null)
			{
				name = keyInfo.get("name");
			}

			if (keyInfo != null)
			{
				// String.valueOf turns a missing "required" into "null", so only the exact string
				// "true" marks a row as mandatory.
				mandatory = String.valueOf(keyInfo.get("required")).equals("true");
			}

			String detailKey = null;
			String valueKey = null;

			if (keyInfo != null)
			{
				if (keyInfo.containsKey("detail"))
				{
					detailKey = keyInfo.get("detail");
				}

				if (keyInfo.containsKey("value"))
				{
					valueKey = keyInfo.get("value");
				}
			}
			
			Object details = null;
			
			// An empty detail key is treated the same as an absent one.
			if (detailKey != null && detailKey.equals("")) detailKey = null;
			
			if (detailKey != null)
			{
				details = valueForKey(detailKey);
			}

			String[] values = null;

			if (valueKey != null && valueKey.equals("")) valueKey = null;
			
			if (valueKey != null)
			{
				// The valuesDict entry named by the value attribute must be a String[] or null, or
				// this cast throws.
				values = (String[])valueForKey(valueKey);
			}
			
			View retVal = null;
			
			// An empty or null title drops the inflated header. retVal then falls through to
			// getViewForUnknownType with type "title".
			if (type.equals("title"))
			{
				retVal = getActivity().getLayoutInflater().inflate(R.layout.detail_header, null);
				TextView txtView = (TextView)retVal.findViewById(R.id.textView1);
				
				txtView.setText((String)value);
				
				if (value == null || ((String)value).length() == 0)
				{
					retVal = null;
				}
			}
			else if (type.equals("listItem"))
			{
				DataListItemCell cell = new DataListItemCell(getActivity());
				retVal = cell;
				
				String[] rowValue = null;
				
				// A String[] value gives one column per element; otherwise the row shows a single
				// column holding the name.
				if ((value instanceof String[]))
				{
					rowValue = (String[])value;
				}
				
				if (rowValue == null)
				{
					rowValue = new String[] { name };
				}
				
				cell.setRowCells(rowValue);
			}
			else if (type.equals("date"))
			{
				DataDateCell dateCell = new DataDateCell(getActivity());
				retVal = dateCell;
				
				dateCell.setListener(new DataCellUpdateListener() {
					
					@Override
					public void onValueChanged(DataCell cell) {
						cellDateUpdated((DataDateCell)cell);
					}
					
					@Override
					public void onValueAdded(DataCell cell, String addedValue) {
						
					}
				});
				dateCell.setNavigationDisplay(true);
				dateCell.getTitleLabel().setText(name);
				
				if (value instanceof Date)
				{
					dateCell.setDateValue((Date)value);
				}
				else
				{
					dateCell.setDateValue(null);
				}
			}
			else if (type.equals("date_readonly"))
			{
				DataTextCell dateCell = new DataTextCell(getActivity());
				retVal = dateCell;
				
				dateCell.setReadOnly(true);
				dateCell.getTitleField().setText(name);
				
				if (value instanceof Date)
				{
					// Shows the abbreviated month, the day without a leading zero and the
					// four-digit year, using the device locale.
					dateCell.setText(String.format(Locale.getDefault(), "%1$tb %1$te, %1$tY", (Date)value));
				}
				else
				{
					dateCell.setText("");
				}
			}
			else if (type.equals("gis/points"))
			{
				DataLocationCell cell = new DataLocationCell(getActivity());
				retVal = cell;

				cell.setListener(new DataCellUpdateListener() {
					
					@Override
					public void onValueChanged(DataCell cell) {
						cellLocationUpdated((DataLocationCell)cell);
					}
					
					@Override
					public void onValueAdded(DataCell cell, String addedValue) {
						
					}
				});

				double locationLatitude = 0;
				double locationLongitude = 0;
				
				boolean clearLocation = true;
				
				// The stored value must be a String of the form "lat,lon". A non-numeric part, or
				// fewer than two parts (whose index exception is also caught), leaves the location
				// cleared.
				if (value != null)
				{
					String[] comp = ((String) value).split(",");
					
					try {
						locationLatitude = Double.parseDouble(comp[0]);
						locationLongitude = Double.parseDouble(comp[1]);
						
						clearLocation = false;
					} catch (Exception e) {
					}
				}
				
				if (!clearLocation)
				{
					cell.setLocation(locationLatitude, locationLongitude);
				}
				else
				{
					cell.clearLocation();
				}
			}
			else if (type.equals("gis/path"))
			{
				DataPathCell cell = new DataPathCell(getActivity());
				retVal = cell;

				cell.setListener(new DataCellUpdateListener() {
					
					@Override
					public void onValueChanged(DataCell cell) {
						DetailEditorFragment.this.cellPathUpdated((DataPathCell) cell);
					}
					
					@Override
					public void onValueAdded(DataCell cell, String addedValue) {
						
					}
				});				

				boolean clearPath = true;
				
				if (value != null)
				{
					// Reads the flat list two elements at a time and calls setLocation once for
					// each pair, in order. For "1.5,2.25,3" only (1.5, 2.25) is set and the odd
					// trailing element is skipped. A pair that fails to parse is skipped, and
					// clearPath turns false once any element exists, even if no pair parsed.
					String[] comp = ((String) value).split(",");
					
					for (int locIdx = 0; locIdx < comp.length; locIdx += 2)
					{
						if (locIdx + 1 < comp.length)
						{
							try {
								double locationLatitude = Double.parseDouble(comp[locIdx]);
								double locationLongitude = Double.parseDouble(comp[locIdx + 1]);
								
								cell.setLocation(locationLatitude, locationLongitude);

							} catch (Exception e) {
							}
						}
						
						clearPath = false;
					}
				}
				
				if (clearPath)
				{
					cell.clearLocation();
				}
			}
			else if (type.equals("delete"))
			{
				// Shows the stored value as plain text, with no title and no editing.
				TextView txtView = new TextView(getActivity());
				retVal = txtView;
				
				txtView.setText((String)value);
			}
			else if (type.equals("text"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_TEXT);
				
				txtCell.setText((String)value);
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("text_readonly"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_TEXT);
				
				txtCell.setReadOnly(true);
				txtCell.setText((String)value);
				
			}
			else if (type.equals("float"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_FLOAT);
				
				// A numeric field with no stored value shows an empty editor.
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("float_readonly"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_FLOAT);
				
				txtCell.setReadOnly(true);
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("percent"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_PERCENT);
				
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("percent_readonly"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_PERCENT);
				
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setReadOnly(true);
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("currency"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_CURRENCY);
				
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("currency_readonly"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_CURRENCY);
				
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
				txtCell.setReadOnly(true);
			}
			else if (type.equals("int"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_INTEGER);
				
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("int_readonly"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_INTEGER);
				
				txtCell.setText(value == null ? null : value.toString());
				
				txtCell.setListener(textCellListener);
				txtCell.setReadOnly(true);
			}
			else if (type.equals("note"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_NOTE);
				
				txtCell.setText((String)value);
				
				txtCell.setListener(textCellListener);
			}
			else if (type.equals("note_readonly"))
			{
				DataTextCell txtCell = new DataTextCell(getActivity());
				retVal = txtCell;
				txtCell.getTitleField().setText(name);
				txtCell.setValidationMethod(DataTextCell.CELL_TYPE_NOTE);
				
				txtCell.setText((String)value);
				
				txtCell.setListener(textCellListener);
				txtCell.setReadOnly(true);
			}
			else if (type.equals("dropList"))
			{
				// details supplies the option labels, values the matching option values, and value
				// the comma-separated current selection.
				retVal = prepareListCell(name,
						(String[][])details,
						(String[])values,
						(String)value,
						false);
			}
			else if (type.equals("dropListMutable"))
			{
				DataListCell listCell = (DataListCell)prepareListCell(name,
						(String[][])details,
						(String[])values,
						(String)value,
						false);
				// Lets the user create options; each new one is reported through onValueAdded to
				// addValueForKey.
				listCell.allowCreate(true);
				retVal = listCell;
			}
			else if (type.equals("multiSelectList"))
			{
				retVal = prepareListCell(name,
						(String[][])details,
						(String[])values,
						(String)value,
						true);
			}
			
			// Reached for unmatched types and for empty titles. The hook's result must not be
			// null, since setTag is called on it below.
			if (retVal == null)
			{
				retVal = getViewForUnknownType(name, value, details, values, type);
			}

			View reqIcon = null;
			
			if (retVal != null)
			{
				// Only some cell layouts contain the required icon, so each lookup result is
				// checked for null.
				reqIcon = retVal.findViewById(R.id.requiredIcon);
			}
			
			if (reqIcon != null)
			{
				if (mandatory)
				{
					reqIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					reqIcon.setVisibility(View.GONE);
				}
			}

			// Cell listeners read this tag back to know which key to store under.
			retVal.setTag(key);
			
			return retVal;

		}

		@Override
		public Object getItem(int position) {
			return editorIndex.get(position);
		}

		// Builds the index on first use; later changes to rows or titles need reloadData to be
		// seen.
		@Override
		public int getCount() {
			if (editorIndex == null)
			{
				generateIndex();
			}
			return editorIndex.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
	};

	/**
	 * Default returns an empty View so an unknown type still fills its row.
	 */
	protected View getViewForUnknownType(String name, Object value,
			Object details, String[] values, String type) {
		return new View(getActivity());
	}

	/**
	 * Default does nothing.
	 */
	protected void viewSelectedForUnknownType(int row, int column, String type) {
		
	}
	
	public ArrayList<ArrayList<String>> getEditorRows() {
		return editorRows;
	}

	/**
	 * The setters replace the stored references; the list does not change until reloadData
	 * rebuilds the index.
	 */
	public void setEditorRows(ArrayList<ArrayList<String>> editorRows) {
		this.editorRows = editorRows;
	}

	public HashMap<String, HashMap<String, String>> getTypesDict() {
		return typesDict;
	}

	public void setTypesDict(HashMap<String, HashMap<String, String>> typesDict) {
		this.typesDict = typesDict;
	}

	public ArrayList<String> getSectionTitles() {
		return sectionTitles;
	}

	public void setSectionTitles(ArrayList<String> sectionTitles) {
		this.sectionTitles = sectionTitles;
	}

	public HashMap<String, Object> getValuesDict() {
		return valuesDict;
	}

	public void setValuesDict(HashMap<String, Object> valuesDict) {
		this.valuesDict = valuesDict;
	}

	/**
	 * Rebuilds the index and then notifies the adapter, so every row is rebuilt with the current
	 * dictionaries.
	 */
	public void reloadData() {
		generateIndex();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The inflated layout must contain listView1, btnSearchBarcode and btnSearchNFC; these finds
	 * are used without null checks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.detail_editor_layout, null);

		listView = (ListView)v.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String key = (String)adapter.getItem(position);

				tappedItemWithKey(view, key, false);
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				String key = (String)adapter.getItem(position);

				tappedItemWithKey(v, key, true); 
				// Returning true consumes the long press, so a normal click is not also delivered.
				return true;
			}
			
		});
		
		ImageButton imgBtn = (ImageButton)v.findViewById(R.id.btnSearchBarcode);
		imgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				tappedSearchBarcode();
			}
			
		});
		
		imgBtn = (ImageButton)v.findViewById(R.id.btnSearchNFC);
		imgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tappedSearchNFC();
			}
			
		});
		
		return v;
	}

	/**
	 * Acts only when the focused view is an EditText. The detected value replaces that field's
	 * whole text.
	 */
	private void tappedSearchNFC() {
		View focus = getView().findFocus();
		
		if (focus != null && focus instanceof EditText)
		{
			final EditText txtView = (EditText)focus;
			NfcInputDialog d = new NfcInputDialog(getActivity());
			
			d.setListener(new NfcInputDialog.NfcInputListener() {
				
				@Override
				public void nfcDataDetected(String nfcValue) {
					txtView.setText(nfcValue);
				}
			});
			d.show();
		}
	}

	/**
	 * Works like the NFC path, but the text comes from the barcode dialog.
	 */
	private void tappedSearchBarcode() {
		View focus = getView().findFocus();
		
		if (focus != null && focus instanceof EditText)
		{
			final EditText txtView = (EditText)focus;
			BarcodeInputDialog d = new BarcodeInputDialog(getActivity());
			
			d.setBarcodeListener(new BarcodeInputDialog.BarcodeInputListener() {
				
				@Override
				public void barcodeDetected(String barcodeValue) {
					txtView.setText(barcodeValue);
				}
			});
			d.show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the height back to WRAP_CONTENT, because hideScannerToolbar shrinks it to zero. Does
	 * nothing before the fragment's view exists.
	 */
	public void showScannerToolbar() {
		ViewGroup layout = null;
		
		if (getView() != null)
		{
			layout = (ViewGroup)getView().findViewById(R.id.actionButtons);
		}
		
		if (layout != null)
		{
			ViewGroup.LayoutParams param = layout.getLayoutParams();
			
			param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			layout.setLayoutParams(param);
			
			layout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * A height of zero together with INVISIBLE makes the toolbar take no space; INVISIBLE alone
	 * would keep its space in the layout.
	 */
	public void hideScannerToolbar() {
		ViewGroup layout = null;
		
		if (getView() != null)
		{
			layout = (ViewGroup)getView().findViewById(R.id.actionButtons);
		}
		
		if (layout != null)
		{
			ViewGroup.LayoutParams param = layout.getLayoutParams();
			
			param.height = 0;
			
			layout.setLayoutParams(param);
			
			layout.setVisibility(View.INVISIBLE);
		}
	}

}
