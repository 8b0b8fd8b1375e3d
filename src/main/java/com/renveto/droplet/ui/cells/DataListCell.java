/*
 * Displays the chosen entries of an option list and edits them through a ListSearchDialogue. Each
 * option is an array of strings; setSelectedOptions rebuilds the visible text from option indices,
 * showEditor hands the options and current selection to the dialog, and on dismissal it either
 * applies the new selection and notifies the listener or forwards typed text to onValueAdded.
 * Navigation goes to an optional OnNavigateListener.
 */
package com.renveto.droplet.ui.cells;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveto.droplet.R;
import com.renveto.droplet.ui.ListSearchDialogue;

/**
 * Data cell for multi-select, single-select plus supports user adding
 */
public class DataListCell extends DataCell
{
	/**
	 * A non-static inner class, so an instance needs an enclosing cell, for example cell.new
	 * OnNavigateListener() { ... }.
	 */
	public abstract class OnNavigateListener
	{
		abstract public void OnNavigate();
	}

	Fragment parentFragment;
	private boolean allowCreate = false;
	private boolean multiselect = false;
	private String[][] listOptions;
	private int[] selectedOptions;
	private String[] listValues;
    private OnNavigateListener navigationListener = null;
	
	private LinearLayout layoutContainer;
	
	public OnNavigateListener getNavigationListener()
	{
		return navigationListener;
	}

	public void setNavigationListener(OnNavigateListener navigationListener)
	{
		this.navigationListener = navigationListener;
	}

	public DataListCell(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.data_list_cell, this);
	    layoutContainer = (LinearLayout)findViewById(R.id.layoutContainer);
	}

	public boolean allowCreate()
	{
		return allowCreate;
	}

	public void allowCreate(boolean allowCreate)
	{
		this.allowCreate = allowCreate;
	}

	public boolean isMultiselect()
	{
		return multiselect;
	}

	public void setMultiselect(boolean multiselect)
	{
		this.multiselect = multiselect;
	}

	public String[][] getListOptions()
	{
		return listOptions;
	}

	public void setListOptions(String[][] listOptions)
	{
		this.listOptions = listOptions;
	}

	public int[] getSelectedOptions()
	{
		return selectedOptions;
	}

	/**
	 * Requires listOptions to be set first whenever the selection is non-null; indices at or past
	 * its end are skipped without error.
	 */
	public void setSelectedOptions(int[] selectedOptions)
	{
		this.selectedOptions = selectedOptions;
		layoutContainer.removeAllViews();
		if(selectedOptions != null)
		{
			for(int selectedOption : selectedOptions)
			{
				if(selectedOption < listOptions.length)
				{
					String[] itemText = listOptions[selectedOption];

					// Strings in one option alternate between default and link colouring: for
					// {"Name", "Detail", "Sub", "Link"} the first and third are plain and the
					// second and fourth use list_item_link.
					boolean title = true;
					for(String text : itemText)
					{
						TextView textview = new TextView(this.getContext());
						textview.setText(text);
                        textview.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
                        if(!title)
                        	textview.setTextColor(getContext().getResources().getColor(R.color.list_item_link));
						title = !title;
						layoutContainer.addView(textview);
					}
				}
			}
		}
	}
	
	public void setListValues(String[] listValues)
	{
		this.listValues = listValues;
	}
	
	public String[] getListValues()
	{
		return listValues;
	}
	
	public void showEditor()
	{
			ListSearchDialogue dlg = new ListSearchDialogue(listOptions, multiselect, allowCreate, getContext());
	    	dlg.setSelectedOptions(selectedOptions);
	    	
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
	        {
	            @Override
	            public void onDismiss(DialogInterface dialog)
	            {
	            	int[] selectedOptions = dlg.getSelectedOptions();
	            	// Cancelling leaves the stored selection untouched; only OK replaces it and
	            	// notifies.
	            	if(dlg.tappedOk())
	            	{
	                	setSelectedOptions(selectedOptions);
	            		notifyUpdate();		
	            	}
	            	// Checked independently of OK, so a dismissal that reports both applies the
	            	// selection and also sends the search text as a new value.
	            	if(dlg.tappedAdd() && dlg.getSearchText()!=null)
	            	{
	            		String addedOption = dlg.getSearchText();
	            		addOption(addedOption);
	            	}
	            }
	        });
	        dlg.show();
	}
	
	public void performNavigation()
	{
		if(navigationListener!=null)
			navigationListener.OnNavigate();

		super.performNavigation();
	}

	private void addOption(String addedOption)
	{
		DataCellUpdateListener listener = getListener();
		if(listener!=null)
			listener.onValueAdded(this, addedOption);
	}
}
