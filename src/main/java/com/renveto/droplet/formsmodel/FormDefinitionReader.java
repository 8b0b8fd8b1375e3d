/*
 * SAX handler that turns a form collection XML document into a FormCollection holding list
 * definitions, form definitions, and application tabs with data bindings. Each start tag is mapped
 * by name to an element type. A listDef or formDef is stored in element, and the tags nested under
 * it (listColumn, or section, field and list) attach to that most recent container. Order matters:
 * formCollection must open first because the later cases use the collection, a tab needs an
 * enclosing application, and a dataBinding needs an enclosing tab. Any tag name not in the
 * dictionary aborts the parse with a SAXException.
 */
package com.renveto.droplet.formsmodel;

import android.util.Log;

import com.renveto.droplet.app.AppDataBinding;
import com.renveto.droplet.app.AppTab;
import com.renveto.droplet.app.DropletApp;
import com.renveto.droplet.app.GISDataBinding;
import com.renveto.droplet.app.ReportDataBinding;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FormDefinitionReader extends DefaultHandler {

  private FormCollection formCollection;
  private HashMap<String, FormCollectionElementType> elementDictionary;
  private FormCollectionElementType currentElement;
  /**
   * The container that nested tags attach to: the latest listDef or formDef, or the collection's
   * list right after lists or forms opens.
   */
  private Object element;

  public FormCollection getFormCollection() {
    return formCollection;
  }

  public void setFormCollection(FormCollection formCollection) {
    this.formCollection = formCollection;
  }

  /**
   * The most recent application and tab; tab and dataBinding tags attach to these.
   */
  private DropletApp application;
  private AppTab tab;

  public FormDefinitionReader() {
    formCollection = null;

    elementDictionary = new HashMap<String, FormCollectionElementType>();

    elementDictionary.put("formCollection", FormCollectionElementType.FormCollectionElement);
    elementDictionary.put("lists", FormCollectionElementType.ListDefinitionCollectionElement);
    elementDictionary.put("listDef", FormCollectionElementType.ListDefinitionElement);
    elementDictionary.put("listColumn", FormCollectionElementType.ListColumnElement);
    elementDictionary.put("forms", FormCollectionElementType.FormDefinitionCollectionElement);
    elementDictionary.put("formDef", FormCollectionElementType.FormDefinitionElement);
    elementDictionary.put("section", FormCollectionElementType.FormSectionElement);
    elementDictionary.put("list", FormCollectionElementType.FormListElement);
    elementDictionary.put("field", FormCollectionElementType.FormFieldElement);

    elementDictionary.put("application", FormCollectionElementType.ApplicationElement);
    elementDictionary.put("tab", FormCollectionElementType.ApplicationTabElement);
    elementDictionary.put("dataBinding", FormCollectionElementType.ApplicationDatabinding);

    element = null;

  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
  }

  @Override
  public void endDocument() throws SAXException {
    super.endDocument();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    FormCollectionElementType newElement = FormCollectionElementType.UnknownElement;

    // Names are matched on the local name. An unknown name keeps UnknownElement and reaches the
    // throwing default case below.
    if (elementDictionary.containsKey(localName))
      newElement = elementDictionary.get(localName);

    currentElement = newElement;

    // Attributes are copied into a plain map keyed by local name, the form the model constructors
    // read; duplicate local names keep the last value.
    HashMap<String, Object> attrs = new HashMap<String, Object>();

    for (int x = 0; x < attributes.getLength(); x++) {
      String key = attributes.getLocalName(x);
      String val = attributes.getValue(x);
      attrs.put(key, val);
    }

    FormDefinition fd;
    ListDefinition ld;
    FormField ff;
    FormList fl;

    switch (newElement) {
      case FormCollectionElement:
        formCollection = new FormCollection(attrs);
        break;
      case ListDefinitionCollectionElement:
        element = formCollection.getListDefinitions();
        break;
      case FormDefinitionCollectionElement:
        element = formCollection.getFormDefinitions();
        break;
      case ListDefinitionElement:
        ld = new ListDefinition(attrs);
        element = ld;
        formCollection.getListDefinitions().add(ld);
        break;
      case ListColumnElement:
        // listColumn must sit inside a listDef so that element holds a ListDefinition when it is
        // cast.
        ld = (ListDefinition) element;
        ld.addColumn((String) attrs.get("name"), (String) attrs.get("label"));
        break;
      case FormDefinitionElement:
        fd = new FormDefinition(attrs);
        element = fd;
        formCollection.getFormDefinitions().add(fd);
        break;
      case FormSectionElement:
        // Sections, fields and lists cast element to FormDefinition, so they must appear inside a
        // formDef.
        fd = (FormDefinition) element;
        FormSection section = new FormSection(attrs);
        fd.addSection(section);
        break;
      case FormFieldElement:
        fd = (FormDefinition) element;
        ff = new FormField(attrs);
        fd.addField(ff);
        break;
      case FormListElement:
        fd = (FormDefinition) element;
        fl = new FormList(attrs);
        fd.addList(fl);
        break;

      case ApplicationElement:
        // The new application becomes the target for the tab tags that follow it.
        application = new DropletApp((String)attrs.get("name"));
        formCollection.addApplication(application);
        break;

      case ApplicationTabElement:
        tab = application.addTab((String)attrs.get("label"), (String) attrs.get("icon"), (String) attrs.get("view_type"));
        break;

      case ApplicationDatabinding:
        tab.addDataBinding(createDataBinding(attrs));
        break;

      default:
        throw new SAXException("InvalidArgumentException: Unknown element type encountered: " + localName);
    }
    super.startElement(uri, localName, qName, attributes);
  }

  // The binding type follows the view type of the current tab
  private AppDataBinding createDataBinding(HashMap<String, Object> attrs) {
    AppDataBinding dataBinding;
    String viewType;

    // A tab without a view type gets the plain default binding.
    if (tab.getViewType() != null)
      viewType =  tab.getViewType();
    else
      viewType = "default";
    // Java matches string cases regardless of their position, so the leading default only catches
    // view types other than report, map and gis. Both map and gis build a GIS binding.
    switch (viewType) {
      default:
        dataBinding = new AppDataBinding(attrs);
        break;
      case "report":
        dataBinding = new ReportDataBinding(attrs);
        break;
      case "map":
        dataBinding = new GISDataBinding(attrs);
        break;
      case "gis":
        dataBinding = new GISDataBinding(attrs);
        break;
    }
    return dataBinding;
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // Closing a tag moves currentElement back to the kind of its parent tag. element is cleared
    // only when formCollection closes, so between siblings it still points to the last container.
    FormCollectionElementType newElement = FormCollectionElementType.UnknownElement;

    if (elementDictionary.containsKey(qName))
      newElement = elementDictionary.get(qName);

    switch (newElement) {
      case FormCollectionElement:
        currentElement = FormCollectionElementType.UnknownElement;
        element = null;
        break;
      case ListDefinitionCollectionElement:
        currentElement = FormCollectionElementType.FormCollectionElement;
        break;
      case FormDefinitionCollectionElement:
        currentElement = FormCollectionElementType.FormCollectionElement;
        break;
      case ListDefinitionElement:
        currentElement = FormCollectionElementType.ListDefinitionCollectionElement;
        break;
      case ListColumnElement:
        currentElement = FormCollectionElementType.ListDefinitionElement;
        break;
      case FormDefinitionElement:
        currentElement = FormCollectionElementType.FormDefinitionCollectionElement;
        break;
      case FormFieldElement:
        currentElement = FormCollectionElementType.FormDefinitionElement;
        break;
      case FormListElement:
        currentElement = FormCollectionElementType.FormDefinitionElement;
        break;
      case ApplicationElement:
        currentElement = FormCollectionElementType.FormCollectionElement;
        break;
      case ApplicationTabElement:
        currentElement = FormCollectionElementType.ApplicationElement;
        break;
      case ApplicationDatabinding:
        currentElement = FormCollectionElementType.ApplicationTabElement;
        break;
      default:
        currentElement = FormCollectionElementType.UnknownElement;
        break;
    }
    super.endElement(uri, localName, qName);
  }

  @Override
  public void error(SAXParseException e) throws SAXException {
    // Recoverable parse errors are logged, and DefaultHandler.error does nothing further, so
    // parsing continues.
    Log.d("XML Parse Error", e.getLocalizedMessage());
    super.error(e);
  }
}
