/*
 * Lets the user edit a set of list filters in a dialogue, showing one row per filter with an icon
 * when that filter has a selection. Tapping a row builds that filter's options from its list
 * definition over the data collection, adds a "(None)" option first, preselects the current ids
 * and opens a ListSearchDialogue. When that picker is dismissed with OK, the row's ids are
 * replaced by the ids of the chosen options. Clear empties every filter, and Done records that it
 * was tapped and closes the dialogue. setDataCollection and setFilterDefinitions have to be called
 * before a row is tapped, and the caller reads the edited copies back through
 * getFilterDefinitions.
 */
package com.renveto.droplet.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renveto.droplet.R;
import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.ListDefinition;

import java.util.ArrayList;

public class FormListFilterDialogue extends Dialog {
    /**
     * Backs the adapter's rows; setFilterDefinitions replaces it with copies.
     */
    ArrayList<FilterDefinition> filterDefinitions = new ArrayList<FilterDefinition>();
    FormDataCollection dataCollection = null;
    /**
     * Set only by the Done button, so a caller can tell Done apart from any other dismissal after
     * the dialogue closes.
     */
    boolean tappedDone = false;
    /**
     * Shared by the row click listener and the picker's dismiss listener: the filter being edited
     * and its option rows, in the same order as the array handed to the picker, so picker
     * positions index straight into selectedFilterOptions.
     */
    FilterDefinition selectedFilter = null;
    private ArrayList<ArrayList<Object>> selectedFilterOptions = null;
    // The context the dialogue was created with (the Activity); the option picker's NFC input needs it
    private Context activity = null;

    BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return filterDefinitions.size();
        }

        @Override
        public Object getItem(int position) {
            return filterDefinitions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FilterDefinition filterDefinition = (FilterDefinition) getItem(position);
            ViewHolder holder;
            View view;
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                // Rows are inflated once and reused; the holder saves repeating findViewById on
                // each bind.
                view = vi.inflate(R.layout.filter_row, null);

                holder = new ViewHolder();
                holder.textView =  (TextView)view.findViewById(android.R.id.text1);
                holder.imageView = (ImageView)view.findViewById(android.R.id.icon1);

                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.textView.setText(filterDefinition.getField().getLabel());
            // The icon marks filters that have a selection
            if (filterDefinition.getIds().size() == 0) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
            }

            return view;
        }
    };

    private class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }


    public FormListFilterDialogue(Context context, int theme) {
		super(context, theme);
		activity = context;
	}

	public FormListFilterDialogue(Context context) {
		super(context);
		activity = context;
	}

	protected FormListFilterDialogue(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		activity = context;
	}


    public FormDataCollection getDataCollection() {
        return dataCollection;
    }

    public void setDataCollection(FormDataCollection dataCollection) {
        this.dataCollection = dataCollection;
    }

    public ArrayList<FilterDefinition> getFilterDefinitions() {
        return filterDefinitions;
    }

    /**
     * Stores copies, each with its own ids list, so edits made here do not reach the caller's
     * definitions until the caller reads getFilterDefinitions.
     */
    public void setFilterDefinitions(ArrayList<FilterDefinition> filterDefinitions) {
        this.filterDefinitions = new ArrayList<FilterDefinition>();
        for (FilterDefinition definition : filterDefinitions) {
            FilterDefinition filterDefinitionCopy = new FilterDefinition(definition);
            this.filterDefinitions.add(filterDefinitionCopy);
        }
    }

    public boolean tappedDone() {
	    return tappedDone;
    }

    /**
     * Empties each filter's ids, so every filter matches everything, but leaves the dialogue open
     * and tappedDone unchanged.
     */
    private void tappedClear() {
        for (FilterDefinition filterDefinition : filterDefinitions) {
            filterDefinition.getIds().clear();
        }
        listAdapter.notifyDataSetChanged();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Filters");
        setContentView(R.layout.filter_dialogue);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listeners are attached in onStart, after onCreate has set the layout that these
        // views come from.
        ListView listView = (ListView)findViewById(R.id.listView1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);

        Button doneButton = (Button)findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedDone = true;
                FormListFilterDialogue.this.dismiss();
            }
        });

        Button clearButton = (Button)findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedClear();
            }
        });
    }

    private DialogInterface.OnDismissListener filterItemsSelected = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d)
        {
            ListSearchDialogue searchDialog = (ListSearchDialogue)d;
            int[] selectedOptions = searchDialog.getSelectedOptions();
            searchDialog.allowCreate(false);
            // Only OK replaces the ids; any other dismissal leaves them as they were, though the
            // rows are refreshed either way.
            if (searchDialog.tappedOk()) {
                selectedFilter.getIds().clear();
                // OK with no selection leaves the ids empty, so the filter then matches every
                // object.
                if (selectedOptions != null) {
                    for (int pos : selectedOptions) {
                        // Each position is an index into selectedFilterOptions, and column 1 holds
                        // the id; picking position 0 adds the "(None)" id.
                        String id = (String)selectedFilterOptions.get(pos).get(1);
                        selectedFilter.getIds().add(id);
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ArrayList<String[]> options = new ArrayList<String[]>();
            ArrayList<Integer> selectedOptions = new ArrayList<Integer>();
            FilterDefinition filterDefinition = (FilterDefinition) adapterView.getItemAtPosition(i);
            selectedFilter = filterDefinition;
            ArrayList<String> ids = selectedFilter.getIds();
            // Laid out like a data row: a first column, the id in column 1, and the text the
            // picker shows in column 2.
            ArrayList<Object> none = new ArrayList<Object>();
            none.add("(None)");
            none.add("00000000-0000-0000-0000-000000000000");
            none.add("(None)");
            ListDefinition listDefinition = filterDefinition.getListDefinition();
            listDefinition.setParent(null);
            selectedFilterOptions = listDefinition.selectFromData(dataCollection);
            // Placed at index 0 so "(None)" comes first; every data row moves down by one, and the
            // positions below count this row.
            selectedFilterOptions.add(0, new ArrayList<Object>(none));
            int pos = 0;
            for (ArrayList<Object> option : selectedFilterOptions) {
                // Column 1 holds the id, columns from 2 on the display values
                String identifier = (String) option.get(1);
                // Holds the columns from index 2 onward; a row of 4 columns gives 2 display
                // strings. Each row needs at least two columns.
                String[] optionValues = new String[option.size() - 2];
                int index = 2;
                while (index < option.size()) {
                    optionValues[index - 2] = option.get(index).toString();
                    index++;
                }
                options.add(optionValues);
                // A row is preselected when its id equals one already chosen, compared with case,
                // unlike match.
                if (ids != null) {
                    for (String optionId : ids) {
                        if (optionId.equals(identifier)) {
                            selectedOptions.add(Integer.valueOf(pos));
                            break;
                        }
                    }
                }
                pos++;
            }

            String[][] availableOptions = new String[options.size()][];
            options.toArray(availableOptions);

            // Stays null when no current id matched a row, and then no preselection is passed to
            // the picker.
            int[] selected = null;
            if (selectedOptions.size() > 0) {
                selected = new int[selectedOptions.size()];
                int posx = 0;
                for (Integer value : selectedOptions) {
                    selected[posx] = value.intValue();
                    ++posx;
                }
            }

            ListSearchDialogue chooseListDialog = new ListSearchDialogue(availableOptions,
                    true, false, activity);
            // Set before show so the result is read when the picker closes.
            chooseListDialog.setOnDismissListener(filterItemsSelected);
            if (selected != null) {
                chooseListDialog.setSelectedOptions(selected);
            }
            chooseListDialog.show();
        }
    };
}
