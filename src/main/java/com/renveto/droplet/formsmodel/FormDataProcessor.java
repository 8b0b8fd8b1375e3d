/*
 * Walks a flat list of form data objects and replays it to a delegate as a nested stream of
 * document, record and container events, timing each callback. processFormData copies the list.
 * processFormItems then takes out the top-level items (no parent id). For each list that an item's
 * form definition declares, it recurses on the items whose parent id is that record's id. Items
 * are removed from the shared working copy as they are emitted, so each is reported at most once,
 * and whatever remains afterwards is emitted from its own parent id. Without a form collection or
 * data, processing does nothing.
 */
package com.renveto.droplet.formsmodel;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class FormDataProcessor {

  private ArrayList<FormDataObject> formData;
  private FormCollection formCollection;
  private FormDataProcessorDelegate delegate;

  public FormCollection getFormCollection() {
    return formCollection;
  }

  public void setFormCollection(FormCollection formCollection) {
    this.formCollection = formCollection;
  }

  public ArrayList<FormDataObject> getFormData() {
    return formData;
  }

  public void setFormData(ArrayList<FormDataObject> formData) {
    this.formData = formData;
  }

  public FormDataProcessorDelegate getDelegate() {
    return delegate;
  }

  public void setDelegate(FormDataProcessorDelegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Switches for each kind of delegate event. processFormData sets all of them true before a run,
   * and processFormItems checks them before each begin or end record and container call.
   */
  private boolean processBeginRecord;
  private boolean processEndRecord;
  private boolean processBeginContainer;
  private boolean processEndContainer;
  private boolean processBeginDocument;
  private boolean processEndDocument;

  public FormDataProcessor() {
    formCollection = null;
    formData = null;
    delegate = null;
  }

  /**
   * Running totals of nanoseconds spent inside each delegate callback. They are never reset, so
   * the logged totals cover every run on this instance.
   */
  private long totBeginRecord = 0;
  private long totEndRecord = 0;
  private long totBeginContainer = 0;
  private long totEndContainer = 0;
  private long totBeginDocument = 0;
  private long totEndDocument = 0;

  // Takes the items with the given parent (and form type, if set) out of formData
  // and reports them, together with their nested lists, to the delegate.
  private void processFormItems(ArrayList<FormDataObject> formData, UUID parentId, String formType) {
    ArrayList<FormDataObject> list = new ArrayList<FormDataObject>();

    // Walking backwards means remove(i) shifts only items already visited, and inserting at index
    // 0 puts the matches back in their original order.
    for (int i = formData.size() - 1; i >= 0; i--) {
      boolean add = false;
      FormDataObject item = formData.get(i);
      UUID pid = item.getParentId();
      // Top-level items match when both parent ids are null, and nested ones need equal UUIDs, so
      // a null id and a non-null id never match.
      if (pid == null && parentId == null)
        add = true;
      if (pid != null && parentId != null)
        if (pid.compareTo(parentId) == 0)
          add = true;
      if (add) {
        // With a form type set, items of other types under the same parent stay in formData for a
        // later call.
        if (formType != null) {
          if (item.getFormType().equals(formType)) {
            list.add(0, item);
            formData.remove(i);
          }
        } else {
          list.add(0, item);
          formData.remove(i);
        }
      }
    }

    for (FormDataObject fd : list) {
      // Form types are looked up by name in the collection. An item with no definition has already
      // been removed, so it is dropped without any events, and its children stay in the working
      // list.
      final FormDefinition fdef = (FormDefinition) formCollection.get(fd.getFormType());
      if (fdef == null)
        continue;

      // A new map for each record, so a sibling of another form type passes on none of its fields.
      HashMap<String, Object> fields = new HashMap<String, Object>();

      for (FormField ff : fdef.getFields()) {
        Object value = fd.get(ff.getName());
        // Missing values become empty strings, so the delegate gets one entry per defined field.
        // For example, with fields a and b and data holding only a, the map is {a: value, b: ""}.
        if (value == null) value = "";
        fields.put(ff.getName(), value);
      }

      // The fingerprint is refreshed before beginRecord so the delegate receives the value for the
      // current fields.
      fd.updateFingerprint(fdef);

      if (processBeginRecord) {
        long st = System.nanoTime();
        delegate.beginRecord(this, fd.getRecordId(), fdef, fd.getFingerprint(), fd.getLastUpdate(), fd.getFormStatus(), fields);
        long et = System.nanoTime();
        totBeginRecord += (et - st);
      }

      ArrayList<FormList> flist = fdef.getLists();

      for (FormList fl : flist) {
        String listName = fl.getName();
        ListDefinition fldef = (ListDefinition) formCollection.get(fl.getListDef());
        if (processBeginContainer) {
          long st = System.nanoTime();
          delegate.beginContainer(this, listName);
          long et = System.nanoTime();
          totBeginContainer += (et - st);
        }
        // Children are the items whose parent id is this record's id, and the list definition's
        // form data names their form type. Without a list definition, every child type is taken.
        // The recursion shares formData, so a child claimed by one list is not seen by the next.
        if (fldef != null)
          processFormItems(formData, fd.getRecordId(), fldef.getFormData());
        else
          processFormItems(formData, fd.getRecordId(), null);
        if (processEndContainer) {
          long st = System.nanoTime();
          delegate.endContainer(this, listName);
          long et = System.nanoTime();
          totEndContainer += (et - st);
        }
      }

      if (processEndRecord) {
        long st = System.nanoTime();
        delegate.endRecord(this, fd.getRecordId());
        long et = System.nanoTime();
        totEndRecord += (et - st);
      }
    }
  }

  public void processFormData() {

    if (formCollection == null)
      return;

    if (formData == null)
      return;

    // Working on a copy keeps the caller's formData list intact while items are removed.
    ArrayList<FormDataObject> formItems = new ArrayList<FormDataObject>(formData);

    processBeginDocument = true;
    processEndDocument = true;
    processBeginRecord = true;
    processEndRecord = true;
    processBeginContainer = true;
    processEndContainer = true;

    long st = System.nanoTime();
    delegate.beginDocument(this);
    long et = System.nanoTime();
    totBeginDocument += (et - st);

    st = System.nanoTime();
    processFormItems(formItems, null, null);
    et = System.nanoTime();
    // Converts nanoseconds to seconds, e.g. 1,500,000,000 ns logs "Save Time: 1.50".
    Log.d("formsmodel", String.format("Save Time: %.2f", (et-st)*0.000000001));

    // Items whose parent was not found are processed from their own parent id
    while (formItems.size() > 0) {
      // Each pass removes at least this first item, because its own parent id matches itself, so
      // the loop always ends. These records are emitted at document level with no enclosing
      // container.
      UUID parentId = formItems.get(0).getParentId();
      processFormItems(formItems, parentId, null);
    }

    if (processEndDocument) {
      st = System.nanoTime();
      delegate.endDocument(this);
      et = System.nanoTime();
      totEndDocument += (et - st);
    }

    // Per-callback totals in seconds, summed over every run since the processor was created.
    Log.d("FormDataProcessor::", String.format("\tTotal Begin Document: %f", totBeginDocument * .000000001));
    Log.d("FormDataProcessor::", String.format("\tTotal Begin Record: %f", totBeginRecord * .000000001));
    Log.d("FormDataProcessor::", String.format("\tTotal Begin Container: %f", totBeginContainer * .000000001));
    Log.d("FormDataProcessor::", String.format("\tTotal End Container: %f", totEndContainer * .000000001));
    Log.d("FormDataProcessor::", String.format("\tTotal End Record: %f", totEndRecord * .000000001));
    Log.d("FormDataProcessor::", String.format("\tTotal End Document: %f", totEndDocument * .000000001));

  }
}
