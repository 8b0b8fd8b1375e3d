/*
 * Read-only row that renders a string array as stacked small text views, alternating plain and
 * link-coloured lines; showEditor does nothing, so the row cannot be edited.
 */
package com.renveto.droplet.ui.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveto.droplet.R;

public class DataListItemCell extends DataCell
{
	private final Context context;
	private final LinearLayout layoutContainer;
	private String[] rowCells;

	public DataListItemCell(Context context)
	{
		super(context);
        this.context = context;
		LayoutInflater.from(context).inflate(R.layout.data_list_cell, this);
	    layoutContainer = (LinearLayout)findViewById(R.id.layoutContainer);
	}

	public String[] getRowCells()
	{
		return rowCells;
	}

	public void setRowCells(String[] dataValue)
	{
		this.rowCells = dataValue;
		configureCell();
	}

	private void configureCell()
	{
		// Rebuilds from scratch on every setRowCells, so passing null clears the row; an array
		// {"A", "B", "C"} shows A plain, B link-coloured, C plain.
		layoutContainer.removeAllViews();
		if(rowCells != null)
		{
			boolean title = true;
			for(String rowCell : rowCells)
			{
				TextView textview = new TextView(context);
                textview.setTextAppearance(context, android.R.style.TextAppearance_Small);
				if(!title)
					textview.setTextColor(context.getResources().getColor(R.color.list_item_link));
				textview.setText(rowCell);
				layoutContainer.addView(textview);
				title = !title;
			}
		}
	}
	
	@Override
	public void showEditor() { }
}
