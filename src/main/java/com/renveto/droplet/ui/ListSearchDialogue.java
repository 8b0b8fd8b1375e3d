/*
 * Shows a dialog that lets the user filter a list of string-array rows with a search box and pick
 * one row or several. Each row alternates plain labels and searchable values. Typing or submitting
 * a query rebuilds searchResult, the filtered list the adapter draws from. selectedOptions keeps
 * picks as indices into the full listItems, so rows hidden by the filter stay chosen. Every query
 * first saves the visible check marks, then refilters, then re-applies them. After dismissal the
 * caller reads tappedOk, tappedAdd, getSelectedOptions and getSearchText to learn what happened.
 */
package com.renveto.droplet.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renveto.droplet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSearchDialogue extends Dialog implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private SearchView searchView;
    private ListView listView;

    /**
     * The same list object is handed to the adapter, so clearing and refilling it here changes
     * what the list shows once notifyDataSetChanged is called. ListView positions are positions in
     * this list.
     */
    private ArrayList<String[]> searchResult = null;
    private List<String[]> listItems;

    private boolean multiselect = false;
    /**
     * Holds indices into listItems, not list positions; null means nothing is chosen. In
     * single-select mode onItemClick stores one index here.
     */
    private int[] selectedOptions;
    private Context context = null;
    private boolean allowCreation = false;
    private boolean tappedOk = false;
    private boolean tappedAdd = false;
    private String searchText = null;

    public ListSearchDialogue(String[][] items, boolean multiselect, boolean allowCreation, Context context) {
        super(context);
        this.allowCreation = allowCreation;
        this.multiselect = multiselect;
        // Rows are looked up with indexOf, which for String[] compares object identity. Two rows
        // with equal contents therefore stay distinct, and lookups rely on searchResult holding
        // the very same array objects.
        listItems = Arrays.asList(items);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_search_dialog, null);
        setContentView(view);

        searchView = view.findViewById(R.id.searchView1);
        listView = view.findViewById(R.id.listView1);

        if (multiselect) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Starts unfiltered, as a separate list holding every row.
        searchResult = new ArrayList<>(listItems);

        if (multiselect) {
            listView.setAdapter(new ListItemAdapter(context, true, searchResult));
            listView.setOnItemSelectedListener(this);
        } else {
            listView.setAdapter(new ListItemAdapter(context, false, searchResult));
            listView.setOnItemClickListener(this);
        }
        updateSelection();

        Button ok = view.findViewById(R.id.button1);
        Button selectAll = view.findViewById(R.id.selectAll);

        if (multiselect) {
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tappedOkMultiselect();
                }
            });

            selectAll.setVisibility(View.VISIBLE);
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tappedSelectAll();
                }
            });

        } else {
            ok.setText(android.R.string.cancel);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    cancel();
                }
            });
            selectAll.setVisibility(View.GONE);
        }

        // Creation mode replaces the button setup above
        if (allowCreation) {
            ok.setText(R.string.lbl_add);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedAddItem();
                }
            });

            selectAll.setText(android.R.string.cancel);
            selectAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    cancel();
                }
            });
            selectAll.setVisibility(View.VISIBLE);
        }
        searchView.setOnQueryTextListener(this);
    }

    public String getSearchText() {
        return searchText;
    }

    private void tappedSearchBarcode() {
        BarcodeInputDialog dialog = new BarcodeInputDialog(context);
        dialog.setBarcodeListener(new BarcodeInputDialog.BarcodeInputListener() {
            @Override
            public void barcodeDetected(String barcode) {
                searchView.setQuery(barcode, true);
            }
        });
        dialog.show();
    }

    private void tappedSearchNFC() {
        NfcInputDialog dialog = new NfcInputDialog(context);
        dialog.setListener(new NfcInputDialog.NfcInputListener() {
            @Override
            public void nfcDataDetected(String data) {
                searchView.setQuery(data, true);
            }
        });
        dialog.show();
    }

    private void tappedAddItem() {
        // Leaves tappedOk false, so the caller can tell adding apart from confirming. The typed
        // query stays available through getSearchText.
        if (allowCreation) {
            tappedAdd = true;
            dismiss();
        }
    }

    private void tappedSelectAll() {

        // Toggles on the state of the first visible row: if it is checked, every visible row is
        // unchecked, otherwise every visible row is checked. With no rows nothing changes, and
        // rows hidden by the filter are untouched.
        boolean newCheckValue = true;
        if (searchResult.size() > 0) {
            newCheckValue = !listView.isItemChecked(0);
        }

        for (int i = 0; i < searchResult.size(); i++) {
            listView.setItemChecked(i, newCheckValue);
        }
    }

    public boolean tappedOk() {
        return tappedOk;
    }

    public void setTappedOk(boolean value) {
        tappedOk = value;
    }

    public int[] getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * Replacing the indices also redraws the check marks of the visible rows.
     */
    public void setSelectedOptions(int[] selectedOptions) {
        this.selectedOptions = selectedOptions;
        updateSelection();
    }

    /**
     * Maps each stored full-list index to its position in the filtered list. With listItems
     * [A,B,C], selectedOptions {0,2} and a filter showing [B,C], C is checked at position 1 and A,
     * not shown, is skipped. Only multiselect checks anything; single-select just clears.
     */
    private void updateSelection() {

        listView.clearChoices();

        if (multiselect && selectedOptions != null) {
            for (int option : selectedOptions) {
                // Each stored index must be valid for listItems.
                String[] item = listItems.get(option);
                int properIndex = searchResult.indexOf(item);
                if (properIndex >= 0) {
                    listView.setItemChecked(properIndex, true);
                }
            }
        }
    }

    /**
     * Rebuilds selectedOptions from the screen: first it keeps indices whose rows the filter
     * hides, then it adds the full-list index of every checked visible row. Continuing the
     * example, hidden A gives 0 and checked C at position 1 gives 2, so the result is {0,2}. It
     * must run before searchResult changes, since checked positions refer to the old filtered
     * list.
     */
    private void saveSelections() {

        if (multiselect) {

            SparseBooleanArray boolArray = listView.getCheckedItemPositions();
            ArrayList<Integer> selectedList = new ArrayList<>();

            if (selectedOptions != null) {
                for (int option : selectedOptions) {
                    String[] item = listItems.get(option);
                    int properIndex = searchResult.indexOf(item);
                    if (properIndex < 0) {
                        selectedList.add(option);
                    }
                }
            }

            for (int i = 0; i < boolArray.size(); i++) {
                int index = boolArray.keyAt(i);
                // getCheckedItemPositions can hold false entries for rows that were unchecked, so
                // only true values are kept.
                boolean value = boolArray.valueAt(i);
                String[] item = searchResult.get(index);
                int properIndex = listItems.indexOf(item);
                if (value) {
                    selectedList.add(properIndex);
                }
            }

            // An empty selection is stored as null, not as an empty array.
            if (selectedList.size() > 0) {
                selectedOptions = new int[selectedList.size()];
                for (int i = 0; i < selectedList.size(); i++) {
                    selectedOptions[i] = selectedList.get(i);
                }
            } else {
                selectedOptions = null;
            }
        }
    }

    private void tappedOkMultiselect() {
        saveSelections();
        tappedOk = true;
        dismiss();
    }

    /*
     * Search Methods
     */

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Saved before clearing, so check marks are read against the list they were made on.
        saveSelections();

        searchResult.clear();

        // A row is kept when any of its odd-index strings (second, fourth, ...) contains the
        // query, ignoring case; even-index labels never match. For {"Name","Apple"} and query
        // "PP", index 1 "apple" contains "pp", so the row stays. A null or empty query keeps every
        // row.
        for (String[] item : listItems) {
            boolean include = true;
            if (query != null && query.length() != 0) {
                include = false;
                String searchText = query.toLowerCase();
                boolean text = true;
                for (String string : item) {
                    if (!text) {
                        if (string.toLowerCase().contains(searchText)) {
                            include = true;
                        }
                    }
                    text = !text;
                }
            }
            if (include) {
                searchResult.add(item);
            }
        }

        ListItemAdapter adapter = (ListItemAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();

        updateSelection();
        this.searchText = query;
        // Returning false lets SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Applies the same filtering as on submit, run on every change to the text.
        saveSelections();

        searchResult.clear();

        for (String[] item : listItems) {
            boolean include = true;
            if (newText != null && newText.length() != 0) {
                include = false;
                String searchText = newText.toLowerCase();
                boolean text = true;
                for (String string : item) {
                    if (!text) {
                        if (string.toLowerCase().contains(searchText)) {
                            include = true;
                        }
                    }
                    text = !text;
                }
            }
            if (include) {
                searchResult.add(item);
            }
        }

        ListItemAdapter adapter = (ListItemAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();

        updateSelection();
        this.searchText = newText;
        // Returning true reports the change as handled.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View listItem, int position, long id) {
        // Turns the tapped filtered position into a full-list index, stores it as the single
        // selection and closes as a confirmed pick.
        int[] selectedPositions = new int[1];
        String[] chosen = searchResult.get(position);
        selectedPositions[0] = listItems.indexOf(chosen);
        setSelectedOptions(selectedPositions);
        tappedOk = true;
        dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public boolean allowCreate() {
        return this.allowCreation;
    }

    public void allowCreate(boolean value) { this.allowCreation = value; }

    public boolean tappedAdd() { return this.tappedAdd; }

    private class ListItemHolder {
        public LinearLayout layoutContainer;
        public ImageView checkBoxImage;
    }

    private class ListItemAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String[]> listData;
        private boolean checkBoxList = false;

        /**
         * listData is the dialog's searchResult itself, not a copy.
         */
        public ListItemAdapter(Context context, boolean multiselect, ArrayList<String[]> listData) {
            this.context = context;
            this.listData = listData;
            checkBoxList = multiselect;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View rowView = null;
            ListItemHolder holder = null;

            String[] item = (String[]) getItem(i);

            boolean selected = listView.isItemChecked(i);

            // Reuses the holder kept in a recycled row's tag when one is there; otherwise a new
            // row is inflated.
            if (convertView != null) {
                holder = (ListItemHolder) convertView.getTag();
            }

            if (holder == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                rowView = layoutInflater.inflate(R.layout.data_list_cell, null);
                holder = new ListItemHolder();
                holder.layoutContainer = rowView.findViewById(R.id.layoutContainer);
            }

            // The row's text views are rebuilt on every call. Strings alternate a plain label and
            // a link-coloured value, starting with a label at index 0, which matches the search
            // rule that only odd indices are searched.
            holder.layoutContainer.removeAllViews();
            boolean text = true;
            for (String string : item) {
                TextView textView = new TextView(getContext());
                textView.setText(string);
                textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
                if (!text) {
                    textView.setTextColor(getContext().getResources().getColor(R.color.list_item_link));
                }
                text = !text;
                holder.layoutContainer.addView(textView);
            }

            /*
             * Set listeners to buttons
             */

            ImageButton btnSearchNFC = (ImageButton)findViewById(R.id.btnSearchNFC);
            // findViewById here is the dialog's, so these are the search bar buttons, not parts of
            // the row, and they are bound again each time a row is drawn. Scanned NFC data or
            // barcodes go into the search box as a submitted query.
            btnSearchNFC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tappedSearchNFC();
                }
            });

            ImageButton btnSearchBarcode = (ImageButton)findViewById(R.id.btnSearchBarcode);
            btnSearchBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tappedSearchBarcode();
                }
            });

            return rowView;
        }
    }

}
