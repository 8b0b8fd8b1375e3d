/*
 * Abstract base row for editable data fields: a horizontal LinearLayout that holds an arbitrary
 * data object, a read-only flag and one update listener, and leaves showing an editor to each
 * subclass, which calls notifyUpdate after a change.
 */
package com.renveto.droplet.ui.cells;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class DataCell extends LinearLayout
{
	public interface DataCellUpdateListener
	{
		void onValueChanged(DataCell updatedCell);
		void onValueAdded(DataCell addedCell, String value);
	}

	private Object dataObject = null;
	private boolean readOnly = false;
	private DataCellUpdateListener listener = null;

	public DataCell(Context context)
	{
		super(context);

		// Converts 5dp to pixels, truncating; a density of 1.5 gives 7px of left and right
		// padding.
		float density = getResources().getDisplayMetrics().density;
		int dP = (int)(5 * density);
		setPadding(dP, 0, dP, 0);
	}

	public Object getDataObject()
	{
		return dataObject;
	}

	public void setDataObject(Object dataValue)
	{
		this.dataObject = dataValue;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public DataCellUpdateListener getListener()
	{
		return listener;
	}

	public void setListener(DataCellUpdateListener listener)
	{
		this.listener = listener;
	}

	protected void notifyUpdate()
	{
		if(getListener() != null)
			getListener().onValueChanged(this);
	}

	public abstract void showEditor();
	public void performNavigation() { }
}
