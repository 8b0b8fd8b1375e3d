/*
 * Builds an editable view of one form record: configureView looks up the form definition for the
 * record's type in the shared FormDataCollection, then fills the base editor with section rows,
 * per-key type descriptors and values, including choice lists and child-record lists. Edits come
 * back through setValueForKey and addValueForKey, which write into the record and raise
 * saveRequired. A timer started in onResume saves the whole collection once a minute while that
 * flag is up, and onPause stops it from reposting. Taps on references, child lists or list rows
 * open a new instance of this fragment, or of a subclass registered for the form type, in the
 * parent container, sharing the collection and the type map. Image fields offer a
 * gallery-or-camera chooser, and onActivityResult copies the result into an images folder beside
 * the collection's save file and stores only the file name on the record.
 */
package com.renveto.droplet.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveto.droplet.ImageHelper;
import com.renveto.droplet.R;
import com.renveto.droplet.formsmodel.FormCollection;
import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDefinition;
import com.renveto.droplet.formsmodel.FormField;
import com.renveto.droplet.formsmodel.FormList;
import com.renveto.droplet.formsmodel.FormSection;
import com.renveto.droplet.formsmodel.ListDefinition;
import com.renveto.droplet.ui.cells.DataCell;
import com.renveto.droplet.ui.cells.DataListCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FormDataFragment extends DetailEditorFragment {

	public final static int PHOTO_PERMISSION_REQUEST = 35755;
	/**
	 * Request code for the chooser started by tappedCamera, matched again in onActivityResult.
	 */
	public final static int PHOTO_RESULT = 38598;

	/**
	 * Returns the live map, not a copy; callers that change it change what this fragment uses.
	 */
	protected HashMap<String, Class<?>> getDataViewsForFormTypes() {
		return dataViewsForFormTypes;
	}

	public void setDataViewsForFormTypes(HashMap<String, Class<?>> dataViewsForFormTypes) {
		this.dataViewsForFormTypes = dataViewsForFormTypes;
	}

	public FormDataObject getDataItem() {
		return dataItem;
	}

	public void setDataItem(FormDataObject dataItem) {
		this.dataItem = dataItem;
	}

	public FormDataCollection getDataCollection() {
		return dataCollection;
	}

	public void setDataCollection(FormDataCollection dataCollection) {
		this.dataCollection = dataCollection;
	}


	/**
	 * Raised by every edit, delete and image selection, and lowered only by saveTimer after a
	 * save.
	 */
	private boolean saveRequired = false;
	/**
	 * Created in onResume and nulled in onPause; saveTimer only reposts itself while it is
	 * non-null.
	 */
	private Handler saveHandler = null;

	private FormDataObject dataItem;
	private FormDataCollection dataCollection;
	/**
	 * Set by configureView when any field has type attachment/image; nothing here sets it back to
	 * false.
	 */
	private boolean hasImage = false;
	/**
	 * File URI of the camera's temp output, or of the path resolved from a gallery pick;
	 * onActivityResult falls back to it when the result carries no URI.
	 */
	private Uri targetImageUri = null;
	/**
	 * Field that receives the next picture's file name in imageSelected.
	 */
	private String imageAttachmentField = null;
	/**
	 * Maps a form type name to the fragment class that getFragmentForType instantiates; types with
	 * no entry use FormDataFragment.
	 */
	private HashMap<String, Class<?>> dataViewsForFormTypes = new HashMap<>();

	/**
	 * An activity implementing this receives the fragment in onCreate.
	 */
	public interface FormDataFragmentListener {
		void setFormDataFragment(FormDataFragment fragment);
	}

	/**
	 * A null class only removes the mapping, so setDataView("type", null) unregisters a type;
	 * otherwise the old entry is replaced.
	 */
	public void setDataView(String formType, Class<?> fragmentClass) {

		if (this.dataViewsForFormTypes.containsKey(formType))
			dataViewsForFormTypes.remove(formType);

		if (fragmentClass != null)
			this.dataViewsForFormTypes.put(formType, fragmentClass);
	}

	/**
	 * Needs dataCollection to be set before it runs, since every path dereferences it; navigation
	 * sets it on the new fragment before committing.
	 */
	public void configureView() {

		ArrayList<ArrayList<String>> editorRows = new ArrayList<>();
		ArrayList<String> sectionTitles = new ArrayList<>();
		// Entries are put straight into the map returned by getValuesDict, while rows, types and
		// titles are built fresh and set together at the end.
		HashMap<String, Object> valuesDict = getValuesDict();
		HashMap<String, HashMap<String, String>> typesDict = new HashMap<>();

		// Select the form definition for the given form type
		String formType = getDataItem() == null ? null : getDataItem().getFormType();
		FormCollection formDetails = getDataCollection().getFormDetails();
		// An unknown type, or no record at all, falls back to the collection's base form.
		FormDefinition formDefinition = (FormDefinition) formDetails.get(formType);
		if (formDefinition == null)
			formDefinition = (FormDefinition) formDetails.get(formDetails.getBaseForm());

		if (formDefinition == null)
			return;

		// If we are creating a new record then initialize the first row in the form collection.
		if (getDataItem() == null) {

			FormDataObject originalObject = null;

			// Every top-level record (no parent) of the chosen form is checked, and a later match
			// overwrites an earlier one, so the last one in the collection is used.
			for (FormDataObject first : getDataCollection().getDataCollection()) {
				if (first.getParentId() == null) {
					if (first.getFormType().equals(formDefinition.getName())) {
						originalObject = first;
					}
				}
			}

			setDataItem(originalObject);
		}

		if (getDataItem() == null)
			setDataItem(getDataCollection().newDataObjectOfType(formDefinition.getName()));

		for (FormSection formSection : formDefinition.getSections()) {

			ArrayList<String> formFields = new ArrayList<>();

			for (FormField field : formSection.getFields()) {
				// The key form "dataItem.<field>" is what setValueForKey and addValueForKey split
				// again; a field "color" becomes "dataItem.color".
				String key = String.format("dataItem.%s", field.getName());
				formFields.add(key);

				valuesDict.put(key, dataItem.get(field.getName()));

				String fieldType = field.getDataType();
				String detailKey = null;
				String valueKey = null;

				// The camera menu item takes a picture for the last image field in the form (a
				// tapped picture cell takes one for its own). hasImage decides whether it is shown.
				if (fieldType.equals("attachment/image")) {
					this.hasImage = true;
					this.imageAttachmentField = field.getName();
				}

				// Both list kinds become one of three "ref/" types, which getViewForUnknownType
				// draws as list cells and tappedItemWithUnknownType recognizes by the prefix.
				if (fieldType.equals("dropList") || fieldType.equals("reference")) {

					// For list definition "colors" the display rows go under "lists.colors" and
					// the matching record ids under "lists.colors(values)", aligned by index.
					detailKey = String.format("lists.%s", field.getListDef());
					valueKey = String.format("lists.%s(values)", field.getListDef());

					if (field.isMultiSelect())
						fieldType = "ref/multiSelectList";
					else if (field.listAdd())
						fieldType = "ref/dropListMutable";
					else
						fieldType = "ref/dropList";

					ListDefinition listDef = (ListDefinition) formDetails.get(field.getListDef());

					if (listDef == null) {
						Log.w("FormDataFramgent", "List Not Found: " + field.getListDef());
						// Returning here skips setEditorRows and the other setters, so the editor
						// keeps whatever it showed before.
						return;
					}

					String listFormType = listDef.getFormData();

					// The same ListDefinition objects get a parent set in the child-list pass
					// below; it is cleared here before selecting choices.
					listDef.setParent(null);
					ArrayList<ArrayList<Object>> listData = listDef.selectFromData(getDataCollection());
					ArrayList<String[]> columns = new ArrayList<>();
					ArrayList<Object> listRowIds = new ArrayList<>();

					String hierarchySeparator = listDef.getHierarchySeperator();
					// Hierarchical names use the first column's name; without a separator or
					// columns, rows keep their selected text.
					String hierarchyColumn = hierarchySeparator == null || listDef.getColumns().size() <= 0 ? null :
							(String) listDef.getColumns().get(0).get("name");

					// If this list does not support multiple selections then add a "none" row.
					if (!field.isMultiSelect()) {
						// The null id pairs with this row so that index 0 means no selection.
						columns.add(new String[]{(String) listDef.getColumns().get(0).get("label"), "(None)"});
						listRowIds.add(null);
					}

					for (ArrayList<Object> row : listData) {

						if (hierarchySeparator != null && hierarchyColumn != null) {

							// Selected rows carry the record id at index 1 and display columns
							// from index 2 on.
							String rowId = (String) row.get(1);
							FormDataObject rowObject = getDataCollection().dataObjectWithId(rowId);
							StringBuilder hierarchyString = new StringBuilder();
							// Walks up through parents of the list's own form type, prepending
							// each name; with separator " / ", a record "Shelf" under "Room" under
							// "House" becomes "House / Room / Shelf", and a missing name shows as
							// "<null>".
							while (rowObject != null && rowObject.getFormType().equals(listFormType)) {
								rowId = rowObject.getParentId() == null ? null : rowObject.getParentId().toString();
								if (hierarchyString.length() > 0)
									hierarchyString.insert(0, hierarchySeparator);
								Object name = rowObject.get(hierarchyColumn);
								hierarchyString.insert(0, name == null ? "<null>" : name.toString());
								rowObject = rowId == null ? null : getDataCollection().dataObjectWithId(rowId);
							}
							// The built path replaces the first display column.
							row.set(2, hierarchyString.toString());

						}

						String[] rowData = new String[row.size() - 2];
						for (int cp = 2; cp < row.size(); cp++)
							rowData[cp - 2] = row.get(cp).toString();
						columns.add(rowData);
						listRowIds.add(row.get(1));

					}

					String[][] colsTypedArray = new String[columns.size()][];
					columns.toArray(colsTypedArray);
					valuesDict.put(detailKey, colsTypedArray);

					// Sized from columns, so the ids line up one to one with the display rows,
					// "(None)" included.
					String[] idsTypedArray = new String[columns.size()];
					listRowIds.toArray(idsTypedArray);
					valuesDict.put(valueKey, idsTypedArray);

				}

				// The derived label is stored on the field, so later rebuilds reuse it.
				if (field.getLabel() == null) {
					field.setLabel(labelFromName(field.getName()));
				}

				HashMap<String, String> fieldDictionary = new HashMap<>();
				fieldDictionary.put("name", field.getLabel());
				fieldDictionary.put("type", fieldType);
				fieldDictionary.put("detail", detailKey);
				fieldDictionary.put("value", valueKey);
				// "required" is "true" only for required fields that currently fail validateField,
				// so it flags missing values rather than every required field.
				fieldDictionary.put("required", validateField(field) ? "false" : "true");

				typesDict.put(key, fieldDictionary);

			}

			sectionTitles.add(formSection.getLabel());
			editorRows.add(formFields);

		}

		// Process lists
		if (formDefinition != null) {

			// Each child list becomes its own section: one row per child record, then an "Add New"
			// row.
			for (FormList list : formDefinition.getLists()) {

				ArrayList<String> listFields = new ArrayList<>();

				ArrayList<ListDefinition> listDefs = formDetails.getListDefinitions();
				ListDefinition matchingListDef = null;

				// Every definition with a matching name gets this record's id as its parent, and
				// the last match is the one selected from.
				for (ListDefinition listDef : listDefs)
					if (listDef.getName().equals(list.getListDef())) {
						listDef.setParent(getDataItem().getRecordId().toString());
						matchingListDef = listDef;
					}

				ArrayList<ArrayList<Object>> listData = null;

				if (matchingListDef != null) {
					listData = matchingListDef.selectFromData(getDataCollection());
					// The selected rows are kept on the FormList as its last fetch.
					list.setLastFetch(listData);
				}

				if (listData != null) {

					for (ArrayList<Object> listRow : listData) {

						// The row key "formDefinition.<list>.<recordId>" ends in the child's id,
						// which the fallback branch of tappedItemWithUnknownType takes from the
						// last dot segment.
						String rowKey = String.format("formDefinition.%s.%s", list.getName(), listRow.get(1));
						HashMap<String, String> listRowType = new HashMap<>();
						listRowType.put("name", rowKey);
						listRowType.put("type", "listItem");

						typesDict.put(rowKey, listRowType);
						listFields.add(rowKey);

						// Rows with no display columns get a type but no value.
						if (listRow.size() > 2) {
							String[] items = new String[listRow.size() - 2];
							for (int rp = 2; rp < listRow.size(); rp++)
								items[rp - 2] = listRow.get(rp).toString();
							valuesDict.put(rowKey, items);
						}

					}
				}

				// A list whose definition is missing has no rows and nothing to add, so it is left out.
				if (matchingListDef == null)
					continue;

				// The add row's key has no id, and its value is the FormList itself;
				// tappedItemWithUnknownType recognizes this row by that value.
				String rowKey = String.format("formDefinition.%s", list.getName());
				HashMap<String, String> listRowType = new HashMap<>();
				listRowType.put("name", String.format("Add New %s", matchingListDef.getLabel()));
				listRowType.put("type", "listItem");

				typesDict.put(rowKey, listRowType);
				listFields.add(rowKey);
				valuesDict.put(rowKey, list);

				editorRows.add(listFields);
				sectionTitles.add(list.getLabel());
			}
		}

		setEditorRows(editorRows);
		setTypesDict(typesDict);
		setSectionTitles(sectionTitles);

	}

	/**
	 * Walks from the end so each inserted space leaves the unvisited indexes unchanged; "dueDate"
	 * gains a space before 'D' at index 3, then its first letter is uppercased, giving "Due Date".
	 * An empty name is returned as is.
	 */
	private String labelFromName(String name) {
		StringBuilder result = new StringBuilder(name);
		int p = name.length() - 1;
		while (p >= 0) {
			char c = result.charAt(p);
			if (Character.isUpperCase(c))
				result.insert(p, " ");
			if (p == 0)
				result.setCharAt(p, Character.toUpperCase(c));
			p--;
		}
		return result.toString();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is told before configureView, so it already holds the fragment if that
		// build stops early.
		Activity activity = getActivity();
		if (activity instanceof FormDataFragmentListener) {
			FormDataFragmentListener listener = ((FormDataFragmentListener) activity);

			listener.setFormDataFragment(this);
		}

		configureView();

	}


	@Override
	public void onResume() {
		super.onResume();

		setHasOptionsMenu(true);
		// Rebuilt on every resume, so records added or changed in child fragments show up on
		// return.
		configureView();
		reloadData();

		saveHandler = new Handler();
		// First save check comes 60000 ms (one minute) after resuming; saveTimer then reposts
		// itself.
		saveHandler.postDelayed(saveTimer, 60000);
		showScannerToolbar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_menu, menu);

		// The camera item is only offered when configureView found an image field.
		if (!hasImage) {
			menu.removeItem(R.id.mnuCamera);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.mnuDelete) {
				// Delete only marks the record "deleted" and queues a save; the record stays in
				// the collection.
				dataItem.setFormStatus("deleted");
				saveRequired = true;
				// The update time is stored in whole seconds since the epoch.
				dataItem.setLastUpdate(Calendar.getInstance().getTimeInMillis() / 1000);
				Animation slideOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
				getView().startAnimation(slideOut);
				// The back-stack pop returns to the fragment that opened this one.
				getFragmentManager().popBackStack();
		} else if (itemId == R.id.mnuCamera) {
				tappedCamera();
				result = false;
		} else {
				super.onOptionsItemSelected(item);
				result = false;
		}
		return result;
	}

	private void tappedCamera() {

		// The gallery picker is the chooser's main target and the camera is added as an extra
		// initial choice.
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.putExtra("return-data", true);
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File targetImageFile = null;
		try {

			targetImageFile = File.createTempFile("img", ".png", getActivity().getExternalCacheDir());

		} catch (IOException ioe) {
			// If we weren't able to create a file then fly by the seat of our ...
			// uhh... pants.
		}
		// Without a temp file the camera intent gets no output extra and targetImageUri keeps its
		// previous value.
		if (targetImageFile != null) {
			targetImageUri = Uri.fromFile(targetImageFile);
			cameraIntent.putExtra("output", Uri.fromFile(targetImageFile));
		}

		Intent chooser = Intent.createChooser(galleryIntent, "Select or take a new Picture");

		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
		startActivityForResult(chooser, PHOTO_RESULT);

	}

	@Override
	public void onPause() {
		super.onPause();
		// With the handler gone, the runnable already posted still runs once but does not repost.
		saveHandler = null;

		if (saveRequired) {
			// Assumes dataItem is set, which configureView ensures once a form definition is
			// found.
			getDataCollection().notifyUpdates(getDataItem().getRecordId());
		}
	}

	/**
	 * Saves the whole collection, not just this record, then clears the flag.
	 */
	Runnable saveTimer = new Runnable() {
		@Override
		public void run() {
			if (saveRequired) {
				FormDataFragment.this.getDataCollection().save();
				saveRequired = false;
			}
			if (saveHandler != null) {
				saveHandler.postDelayed(this, 60000);
			}
		}
	};


	@Override
	protected View getViewForUnknownType(String name, Object value, Object detail, String[] values, String dataType) {
		// The base view is kept for any type not handled below.
		View view = super.getViewForUnknownType(name, value, detail, values, dataType);

		if (dataType.equalsIgnoreCase("attachment/image")) {

			view = getActivity().getLayoutInflater().inflate(R.layout.data_image_cell, null);

			((TextView) view.findViewById(android.R.id.text1)).setText(name);

			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

			if (value != null) {

				// Image files live in an "images" folder beside the collection's save file.
				File formFile = new File(getDataCollection().getSaveUrl());
				File homeDir = formFile.getParentFile();

				File imageFile = new File(homeDir.getPath() + "/images/" + value);
				if (imageFile.exists()) {

					// The 96 by 72 thumbnail size is in density-independent units; at density 2.0
					// it becomes 192 by 144 pixels.
					float density = getResources().getDisplayMetrics().density;
					Bitmap image = ImageHelper.loadThumbnail(imageFile, (int) (96.0f * density), (int) (72.0f * density));

					imageView.setImageBitmap(image);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				}
			} else {
				// An empty image field shows the camera icon as a prompt to add a picture.
				imageView.setImageResource(android.R.drawable.ic_menu_camera);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
			}

		} else if (dataType.equals("ref/dropList"))

			view = this.prepareListCell(name, (String[][]) detail, values, (String) value, false);

		else if (dataType.equals("ref/dropListMutable")) {

			// Same as a plain drop list, but the cell is also allowed to create entries.
			view = this.prepareListCell(name, (String[][]) detail, values, (String) value, false);
			((DataListCell) view).allowCreate(true);

		} else if (dataType.equals("ref/multiSelectList"))

			view = this.prepareListCell(name, (String[][]) detail, values, (String) value, true);

		return view;
	}

	@Override
	public void tappedItemWithUnknownType(View cell, String key, String dataType, boolean fullView) {
		// The base handler runs first; the branches below then choose a fragment to open, if any.
		super.tappedItemWithUnknownType(cell, key, dataType, fullView);

		Object value = this.valueForKey(key);

		FormDataFragment nextFrag = null;
		FormCollection formDetails = this.getDataCollection().getFormDetails();

		if (dataType.startsWith("ref/")) {

			// For reference fields the stored value is the selected record's id.
			String refRecId = (String) value;

			FormDefinition refFormDef = null;
			FormDataObject refObject = refRecId == null ? null : getDataCollection().dataObjectWithId(refRecId);
			if (refObject != null)
				refFormDef = (FormDefinition) formDetails.get(refObject.getFormType());
			DataCell dataCell = (DataCell) cell;

			// A full view opens the referenced record in the fragment for its form type; otherwise
			// the cell's own editor opens.
			if (fullView) {

				nextFrag = refFormDef == null ? null : getFragmentForType(refFormDef.getName());

				if (nextFrag != null) {
					nextFrag.dataItem = refObject;
					nextFrag.dataViewsForFormTypes = this.dataViewsForFormTypes;
					nextFrag.dataCollection = getDataCollection();
				}

			} else {

				dataCell.showEditor();

			}

		} else if (value instanceof FormList) {

			FormList formList = (FormList) value;
			String fl = formList.getListDef();
			ListDefinition ld = (ListDefinition) formDetails.get(fl);
			String ft = ld.getFormData();
			FormDefinition formDefinition = (FormDefinition) formDetails.get(ft);
			nextFrag = this.getFragmentForType(formDefinition.getName());

			if (nextFrag != null) {
				// The new child record gets both the parent id and the parent object before it is
				// added to the collection and opened.
				nextFrag.dataItem = formDefinition.newDataObject();
				nextFrag.dataViewsForFormTypes = this.dataViewsForFormTypes;
				nextFrag.dataItem.setParentId(this.dataItem.getRecordId());
				nextFrag.dataItem.setParentObject(this.dataItem);
				nextFrag.dataCollection = getDataCollection();
			}

			getDataCollection().addForm(nextFrag.dataItem);

		} else if (dataType.equals("attachment/image")) {

			if (value != null)
				showImage((String) value);
			else {
				// The picture goes to the tapped field ("dataItem.<name>")
				imageAttachmentField = key.substring("dataItem.".length());
				tappedCamera();
			}

		} else {

			// List item keys such as "formDefinition.rooms.abc" resolve to record id "abc".
			String[] keyParts = key.split("\\.");
			String objectId = keyParts.length > 0 ? keyParts[keyParts.length - 1] : null;

			FormDataObject nextObj = this.getDataCollection().dataObjectWithId(objectId);

			if (nextObj == null) {
				nextFrag = null;
			} else {

				nextFrag = getFragmentForType(nextObj.getFormType());

				if (nextFrag != null) {

					nextFrag.dataItem = nextObj;
					nextFrag.dataViewsForFormTypes = this.dataViewsForFormTypes;
					nextFrag.dataCollection = getDataCollection();

				}
			}
		}

		if (nextFrag != null) {
			// The next fragment replaces this one in the same container, and back navigation
			// returns here.
			ViewGroup container = (ViewGroup) getView().getParent();
			int containerId = container.getId();

			FragmentManager manager = getActivity().getFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();

			ft.replace(containerId, nextFrag);
			ft.addToBackStack(null);
			ft.commit();

			// commit() only schedules the transaction, so the mapping is in place before the new
			// fragment's lifecycle callbacks run. The keys are copied first, because the child may
			// share this map and setDataView removes and puts them again.
			for (String dt : new ArrayList<>(getDataViewsForFormTypes().keySet())) {
				Class<?> viewClass = getDataViewsForFormTypes().get(dt);
				nextFrag.setDataView(dt, viewClass);
			}
		}

	}

	/**
	 * Loads the full image, not a thumbnail, and shows it in the activity's fragmentContainer with
	 * a back-stack entry.
	 */
	private void showImage(String imageFileName) {

		File formFile = new File(getDataCollection().getSaveUrl());
		File homeDir = formFile.getParentFile();
		File imageFile = new File(homeDir + "/images/" + imageFileName);

		Bitmap image = ImageHelper.loadImage(imageFile);

		ImageFragment imageFragment = new ImageFragment();
		imageFragment.setImageBitmap(image);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragmentContainer, imageFragment);
		transaction.addToBackStack("");
		transaction.commit();

	}


	@Override
	protected void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);
		String fieldName = null;
		// Only "dataItem.<field>" keys reach the record; "dataItem.color" puts the value under
		// "color", and other keys only reach the base class.
		String[] keyParts = key == null ? null : key.split("\\.");
		if (keyParts != null && keyParts.length > 0)
			if (keyParts[0].equals("dataItem"))
				fieldName = keyParts[1];
		if (fieldName != null)
			dataItem.put(fieldName, value);
		// Any key raises the flag, even one that changed no record field.
		saveRequired = true;
	}

	/**
	 * Called with a new label for a mutable drop list: creates a record in the list's data form
	 * and selects it in the field.
	 */
	@Override
	protected void addValueForKey(String key, String label) {

		FormCollection formCollection = getDataCollection().getFormDetails();
		FormDefinition formDefinition = (FormDefinition) formCollection.get(getDataItem().getFormType());
		ListDefinition listDefinition = null;
		FormField formField = null;
		String labelColumn = null;
		String newDataId = null;

		String[] keyParts = key == null ? null : key.split("\\.");

		String fieldName = null;

		if (keyParts != null && keyParts.length > 0)
			if (keyParts[0].equals("dataItem"))
				fieldName = keyParts[1];

		if (fieldName != null) {
			formField = (FormField) formDefinition.get(fieldName);
			String listName = formField == null ? null : formField.getListDef();
			if (listName != null) {
				listDefinition = (ListDefinition) getDataCollection().getFormDetails().get(listName);
				// The new label goes into the list's first column, the same column used for
				// display names.
				labelColumn = (String) (listDefinition.getColumns().get(0).get("name"));
			}
		}


		if (listDefinition != null) {

			// Create list data
			FormDataObject listData = getDataCollection().newDataObjectOfType(listDefinition.getFormData());

			listData.put(labelColumn, label);

			// New list entries hang off the collection's base form record, not off the record
			// being edited.
			listData.setParentId(getDataCollection().getBaseForm().getRecordId());

			newDataId = listData.getRecordId().toString();

		}

		// If the field has no list definition, newDataId is still null and the field is cleared;
		// the view is then rebuilt so the new entry appears among the choices.
		setValueForKey(key, newDataId);
		configureView();
		reloadData();

	}

	/**
	 * Registered classes are created through their no-argument constructor; any instantiation
	 * failure yields null, and callers then open nothing.
	 */
	protected FormDataFragment getFragmentForType(String type) {
		Class<?> fragmentClass = dataViewsForFormTypes == null ? null : dataViewsForFormTypes.get(type);
		if (fragmentClass == null)
			fragmentClass = FormDataFragment.class;

		@SuppressWarnings("unchecked")
		Class<FormDataFragment> typedFragmentClass = (Class<FormDataFragment>) fragmentClass;

		FormDataFragment nextFrag;
		try {
			nextFrag = typedFragmentClass.newInstance();
		} catch (IllegalArgumentException | java.lang.InstantiationException | IllegalAccessException e) {
			nextFrag = null;
		}
		return nextFrag;
	}

	/**
	 * Names files "A<first 8 chars of record id>-<yyyyMMdd>-<NNN>.png", starting at 001 and
	 * counting up while a file exists, so a second picture that day becomes -002.
	 */
	private File getNextImageFile() {
		FormDataCollection dataColl = getDataCollection();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		File formFile = new File(dataColl.getSaveUrl());

		File imagesDir = new File(formFile.getParent());
		imagesDir = new File(imagesDir, "images");
		// Creates the images folder on first use.
		if (!imagesDir.exists())
			//noinspection ResultOfMethodCallIgnored
			imagesDir.mkdirs();

		String recId = getDataItem().getRecordId().toString().substring(0, 8);
		String dated = dateFormatter.format(new Date());
		int n = 1;

		String fileName = String.format("A%s-%s-%03d.png", recId, dated, n);
		File imageFile = new File(imagesDir, fileName);

		while (imageFile.exists()) {
			fileName = String.format("A%s-%s-%03d.png", recId, dated, ++n);
			imageFile = new File(imagesDir, fileName);
		}

		return imageFile;
	}


	/**
	 * Only the file name is written to the record.
	 */
	public void imageSelected(Bitmap selectedImage, String fileName) {
		getDataItem().put(imageAttachmentField, fileName);
		saveRequired = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The MediaStore data column is used to turn a picked content URI into a file path.
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		if (requestCode == PHOTO_RESULT && resultCode == Activity.RESULT_OK) {

			File targetFile = null;
			String imageFileName = null;
			// The source is only kept when its path came from the returned intent
			boolean deleteTarget = true;
			Bitmap photo = null;

			// The target name is chosen before knowing the source, so every accepted result ends
			// up under this name.
			targetFile = getNextImageFile();
			if (data != null) {

				Bundle extras = data.getExtras();
				if (extras != null) {
					// Some sources return a bitmap in the "data" extra; it is saved directly and
					// no copy is made.
					photo = (Bitmap) extras.get("data");
					if (photo != null) {
						imageFileName = targetFile.getName();
						ImageHelper.saveImage(photo, targetFile);
					}
				}

				if (photo == null) {

					// Without a URI in the result, the camera's temp file from tappedCamera is
					// used.
					Uri imageUri = data.getData();
					if (imageUri == null) {
						imageUri = this.targetImageUri;
					}

					Cursor cursor = getActivity().getContentResolver().query(imageUri, filePathColumn, null, null, null);
					String filePath = null;

					if (cursor != null) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (columnIndex >= 0) {
							cursor.moveToFirst();
							filePath = cursor.getString(columnIndex);
						}
					} else
						filePath = imageUri.getPath();

					if (filePath != null) {
						// The resolved path replaces targetImageUri so the copy step below reads
						// from it.
						this.targetImageUri = Uri.fromFile(new File(filePath));
						deleteTarget = false;
					}

				}

			}

			// Unless the picture came as a bitmap, the source is copied into the images folder under
			// the new name and then loaded back from there.
			if (photo == null && this.targetImageUri != null) {

				// Reads the source as a plain file path, copying it in 1 KB chunks until read
				// returns no more bytes.
				File inFile = new File(targetImageUri.getPath());

				if (inFile.exists()) {

					try {

						OutputStream os = new FileOutputStream(targetFile);
						InputStream is = new FileInputStream(inFile);

						byte[] buff = new byte[1024];
						int n;

						while ((n = is.read(buff)) > 0)
							os.write(buff, 0, n);

						is.close();
						os.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					// The source is deleted only when it was the camera temp file, never a picked
					// file.
					if (deleteTarget)
						//noinspection ResultOfMethodCallIgnored
						inFile.delete();

				}

				// The copy is loaded back so that imageSelected gets the bitmap of the stored
				// file.
				if (targetFile.exists()) {

					photo = ImageHelper.loadImage(targetFile);

					imageFileName = targetFile.getName();
				}

			}

			if (photo != null)
				imageSelected(photo, imageFileName);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Non-required fields always pass. A required field fails when there is no record, or its
	 * value is null, empty, equal to its default, or a Date at epoch 0; a required "status" with
	 * default "new" and value "new" fails.
	 */
	public boolean validateField(FormField field) {
		boolean result = true;

		if (field.isRequired()) {
			Object value = null;
			if (this.dataItem != null) {
				value = this.dataItem.get(field.getName());
				if (value == null)
					result = false;
				else {
					result = !value.equals("");
					Object defaultValue = field.getDefaultValue();
					if (defaultValue != null) {
						if (value.equals(defaultValue))
							result = false;
					}
					if (value instanceof Date) {
						Date d = (Date) value;
						if (d.getTime() == 0)
							result = false;
					}
				}
			} else result = false;
		}

		return result;
	}

	/**
	 * Stops at the first failing field. Passes when the collection, record or form definition is
	 * missing.
	 */
	public boolean ValidateForm() {
		boolean result = true;

		FormCollection formCollection = getDataCollection() != null ? getDataCollection().getFormDetails() : null;
		FormDefinition formDefinition = formCollection != null && dataItem != null ?
				(FormDefinition) formCollection.get(getDataItem().getFormType()) : null;

		if (formDefinition != null)
			for (FormField field : formDefinition.getFields()) {
				if (!validateField(field)) {
					result = false;
					break;
				}
			}

		return result;

	}

}
