/*
 * Shows a list of detail rows, where each row is a string map whose "rowType" key picks a layout
 * and whose "value1" to "value3" keys fill its text views. Rows are built with DetailBuilder and
 * passed in by commit, which sets detailData and refreshes listAdapter. The types header, oneline,
 * twoline, threeline and note are built in; any other type goes to viewForRowType, and a null
 * result falls back to a one-line row. Tapping a row that has a "tag" opens that tag as a URI with
 * ACTION_VIEW. The floating action button starts hidden and hides again when tapped.
 */
package au.com.rentavex.easyemployer;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

public class EEDetailFragment extends Fragment {

	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private ArrayList<HashMap<String, String>> detailData;

	private ListView listView;
	private FloatingActionButton actionButton;

	public FloatingActionButton getActionButton() {
		return actionButton;
	}

	public void setActionButton(FloatingActionButton actionButton) {
		this.actionButton = actionButton;
	}

	public ArrayList<HashMap<String, String>> getDetailData() {
		return detailData;
	}

	public void setDetailData(ArrayList<HashMap<String, String>> detailData) {
		this.detailData = detailData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.ee_detail_view, container, false);

		// Kept in a field because onResume attaches the adapter and the click listener later.
		listView = (ListView) view.findViewById(R.id.listView);
		actionButton = (FloatingActionButton) view.findViewById(R.id.actionButton);

		// Hidden at creation; only code outside this fragment can show it through getActionButton.
		actionButton.hide();
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EEDetailFragment.this.OnActionTapped();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter and the click listener are attached again on every resume.
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,String> item = (HashMap<String,String>)listAdapter.getItem(position);
				OnItemSelected(item);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Package-visible so that DetailBuilder.commit can call notifyDataSetChanged on it.
	 */
	BaseAdapter listAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			if (detailData == null)
				return 0;

			return detailData.size();
		}

		@Override
		public Object getItem(int position) {
			// Only reached when getCount is above zero, so detailData is non-null here.
			return detailData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the row data
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) getItem(position);

			// Every row needs a rowType; a null value here would throw at the equals comparisons
			// below.
			String rowType = item.get("rowType");

			LayoutInflater inflater = LayoutInflater.from(getActivity());

			// A recycled view is reused only when its holder was built for this same rowType;
			// otherwise a fresh view and holder are made, so a header layout never receives a
			// twoline row.
			ViewHolder holder = null;

			// See if we can use this
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();

			// If no view, then create a new one to reuse next time
			if (holder == null || !holder.viewType.equals(rowType)) {
				holder = new ViewHolder();
				holder.viewType = rowType;

				if (rowType.equals("header")) {
					convertView = inflater.inflate(
							R.layout.ee_detail_row_listheading, null);
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.textView1);
				}

				else if (rowType.equals("oneline")) {
					convertView = inflater.inflate(
							R.layout.ee_detail_row_oneline, null);
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.textView1);
				}

				else if (rowType.equals("twoline")) {
					convertView = inflater.inflate(
							R.layout.ee_detail_row_twoline, null);
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.textView1);
					// twoline also looks up textView3; if the layout has no such id, findViewById
					// returns null and the value3 step below is skipped.
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.textView2);
					holder.textView3 = (TextView) convertView
							.findViewById(R.id.textView3);
				}

				else if (rowType.equals("threeline")) {
					convertView = inflater.inflate(
							R.layout.ee_detail_row_threeline, null);
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.textView2);
					holder.textView3 = (TextView) convertView
							.findViewById(R.id.textView3);
				}

				else if (rowType.equals("note")) {
					convertView = inflater.inflate(R.layout.ee_detail_row_note,
							null);
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.textView1);
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.textView2);
				}

				else {
					// Try to have the fragment create its own view
					convertView = viewForRowType(rowType);
				}

				// If we cant create one of our default types, then create a
				// oneline instead
				if (convertView == null) {
					// The holder keeps the custom rowType, so this fallback one-line view is also
					// reused for later rows of that same type.
					convertView = inflater.inflate(
							R.layout.ee_detail_row_oneline, null);
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.textView1);
				}

				// Reuse the data if possible
				convertView.setTag(holder);
			}

			// Set the value data
			String value1 = "";
			// Text views the holder left null are skipped, and a missing key shows an empty
			// string.
			if (holder.textView1 != null) {
				if (item.containsKey("value1"))
					value1 = item.get("value1");
				holder.textView1.setText(value1);
			}
			if (holder.textView2 != null) {
				String value2 = "";
				if (item.containsKey("value2"))
					value2 = item.get("value2");
				holder.textView2.setText(value2);
			}
			if (holder.textView3 != null) {
				String value3 = "";
				if (item.containsKey("value3"))
					value3 = item.get("value3");
				holder.textView3.setText(value3);
			}

			return convertView;
		}

	};
	
	/**
	 * Rows without a "tag" key do nothing; otherwise the tag is parsed as a URI and sent to any
	 * activity that handles ACTION_VIEW for it.
	 */
	public void OnItemSelected(HashMap<String, String> aData) {
		String tag = aData.get("tag");
		if (tag != null) {
			Uri uri = Uri.parse(tag);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	public void OnActionTapped() {
		// Hide the action button
		actionButton.hide();

	}

	/**
	 * viewType records which rowType the row view was built for, and getView checks it before
	 * reusing the view.
	 */
	private class ViewHolder {
		public String viewType;
		public TextView textView1 = null;
		public TextView textView2 = null;
		public TextView textView3 = null;
	}

	/**
	 * An inner, non-static class, so an instance needs an enclosing EEDetailFragment. Each add
	 * method appends one row map and returns this for chaining, and a tag is stored only when it
	 * is non-null.
	 */
	public class DetailBuilder {
		private ArrayList<HashMap<String, String>> dictionary;

		public DetailBuilder() {
			dictionary = new ArrayList<HashMap<String, String>>();
		}

		public DetailBuilder addHeader(String headerText, String tag) {
			HashMap<String, String> row = new HashMap<String, String>();

			row.put("rowType", "header");
			row.put("value1", headerText);
			if (tag != null)
				row.put("tag", tag);

			dictionary.add(row);

			return this;
		}

		public DetailBuilder addLine(String value1, String tag) {
			HashMap<String, String> row = new HashMap<String, String>();

			row.put("rowType", "oneline");
			row.put("value1", value1);
			if (tag != null)
				row.put("tag", tag);

			dictionary.add(row);

			return this;
		}

		public DetailBuilder addLine(String value1, String value2, String tag) {
			HashMap<String, String> row = new HashMap<String, String>();

			row.put("rowType", "twoline");
			row.put("value1", value1);
			row.put("value2", value2);
			if (tag != null)
				row.put("tag", tag);

			dictionary.add(row);

			return this;
		}

		public DetailBuilder addLine(String value1, String value2, String value3,
				String tag) {
			HashMap<String, String> row = new HashMap<String, String>();

			row.put("rowType", "threeline");
			row.put("value1", value1);
			row.put("value2", value2);
			row.put("value3", value3);
			if (tag != null)
				row.put("tag", tag);

			dictionary.add(row);

			return this;
		}

		/**
		 * Null values are left out of the map, so the adapter shows empty text for them.
		 */
		public DetailBuilder addCustom(String rowType, String value1,
				String value2, String value3, String tag) {
			HashMap<String, String> row = new HashMap<String, String>();

			row.put("rowType", rowType);
			if (value1 != null)
				row.put("value1", value1);
			if (value2 != null)
				row.put("value2", value2);
			if (value3 != null)
				row.put("value3", value3);
			if (tag != null)
				row.put("tag", tag);

			dictionary.add(row);

			return this;
		}

		/**
		 * The map is added as it is and must already contain a rowType.
		 */
		public DetailBuilder addCustom(HashMap<String, String> row) {
			dictionary.add(row);
			return this;
		}

		public DetailBuilder addNote(String noteText, String eventDate, String tag) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("rowType", "note");
			row.put("value1", noteText);
			row.put("value2", eventDate);
			if (tag != null)
				row.put("tag", tag);

			dictionary.add(row);

			return this;
		}

		/**
		 * Hands over the builder's own list without copying, so rows added to this builder
		 * afterwards also appear in the fragment's data.
		 */
		public void commit(EEDetailFragment fragment) {
			fragment.setDetailData(dictionary);
			fragment.listAdapter.notifyDataSetChanged();
		}

	}
	
	/*
	 * Override to supply a view for custom row types. Returning null falls
	 * back to a one-line row.
	 */
	public View viewForRowType(CharSequence rowType) {
		// The default returns null, so unknown row types are shown as one-line rows.
		return null;
	}
}
