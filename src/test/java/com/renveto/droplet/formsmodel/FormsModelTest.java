/*
 * Robolectric tests for the form data model. They load a definition file and a data file from
 * src/test/resources/forms, then check five things: what survives a write and read cycle, id
 * lookups after a reload, the field set each form type gets during processing, defaults and null
 * cases in definitions, and a save that overlaps a removal. Writing goes through a
 * FormDataProcessor that drives an XMLFormDataProcessor delegate. Its XML output is read back into
 * a new collection that shares the same form details.
 */
package com.renveto.droplet.formsmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormsModelTest {

  /**
   * Builds a file Uri relative to the working directory, so the tests expect to run from the
   * module root, where src/test/resources sits.
   */
  private static Uri resource(String name) {
    return Uri.fromFile(new File("src/test/resources/forms/" + name));
  }

  @Test
  public void changedRecordIsWrittenAndReadBackWithItsChildren() {
    FormDataCollection data = new FormDataCollection();
    data.loadFormDefinitions(resource("definition.xml"));
    data.appendFormData(resource("data.xml"));

    FormDataObject site = data.getBaseForm();
    assertEquals("North Yard", site.get("name"));
    site.put("name", "South Yard");

    FormDataProcessor processor = new FormDataProcessor();
    XMLFormDataProcessor writer = new XMLFormDataProcessor();
    processor.setDelegate(writer);
    // The test sets the delegate, the definitions and the records before processFormData, and
    // reads the XML from the writer only afterwards.
    processor.setFormCollection(data.getFormDetails());
    processor.setFormData(data.getDataCollection());
    processor.processFormData();
    String xml = writer.getXmlOutput();
    // The pattern leaves the hour and the zone offset open, with or without a colon, so the check
    // holds in any default time zone; on failure the message shows the whole XML.
    assertTrue(xml, xml.matches("(?s).*<visited>2026-03-04T\\d\\d:30:00[+-]\\d\\d:?\\d\\d</visited>.*"));

    FormDataCollection reread = new FormDataCollection();
    // The reread collection takes the original form details instead of loading definitions, so the
    // XML is parsed against the same forms that wrote it.
    reread.setFormDetails(data.getFormDetails());
    reread.appendFormDataFromXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

    FormDataObject readSite = reread.getBaseForm();
    assertEquals("South Yard", readSite.get("name"));
    assertEquals(3, readSite.get("count"));
    ArrayList<FormDataObject> visits = reread.childrenOf(readSite.getRecordId().toString(), "visit");
    assertEquals(2, visits.size());
    assertEquals("Fence checked", visits.get(0).get("note"));
    // The date must come back as the same instant, not only as matching text.
    assertEquals(new Date(1772620200000L), visits.get(0).getDate("visited"));
  }

  private static FormDataCollection loaded() {
    FormDataCollection data = new FormDataCollection();
    data.loadFormDefinitions(resource("definition.xml"));
    data.appendFormData(resource("data.xml"));
    return data;
  }

  @Test
  public void reloadedRecordsAreTheOnesFoundById() {
    FormDataCollection data = loaded();
    String siteId = data.getBaseForm().getRecordId().toString();
    data.dataObjectWithId(siteId); // builds the index
    data.appendFormData(resource("data.xml"));
    // assertSame requires the id lookup to return the object loaded by the second append. An index
    // built before the reload must therefore not hand back the earlier instance.
    assertSame(data.getBaseForm(), data.dataObjectWithId(siteId));
  }

  @Test
  public void siblingsOfTwoFormTypesGetOnlyTheirOwnFields() {
    FormDataCollection data = new FormDataCollection();
    data.loadFormDefinitions(resource("definition.xml"));
    ArrayList<FormDataObject> records = new ArrayList<>();
    for (String type : new String[] {"visit", "kind"})
      records.add(((FormDefinition) data.getFormDetails().get(type)).newDataObject());
    final ArrayList<HashSet<String>> fieldNames = new ArrayList<>();
    XMLFormDataProcessor writer = new XMLFormDataProcessor() {
      @Override
      public void beginRecord(FormDataProcessor processor, UUID recordId, FormDefinition form,
          String fingerPrint, long lastUpdate, String status, HashMap<String, Object> fields) {
        // Collects each record's field names in processing order, so index 1 holds the names of
        // the record of the second type.
        fieldNames.add(new HashSet<>(fields.keySet()));
        super.beginRecord(processor, recordId, form, fingerPrint, lastUpdate, status, fields);
      }
    };
    FormDataProcessor processor = new FormDataProcessor();
    processor.setDelegate(writer);
    processor.setFormCollection(data.getFormDetails());
    processor.setFormData(records);
    processor.processFormData();
    assertEquals(new HashSet<>(Arrays.asList("title", "rank")), fieldNames.get(1));
  }

  @Test
  public void definitionsWithoutDefaultsBaseFormOrApplications() {
    FormField share = new FormField();
    share.setDataType("double");
    assertEquals(0.0, share.getDefaultValue());

    HashMap<String, Object> rooms = new HashMap<>();
    rooms.put("name", "rooms");
    rooms.put("hierarchySeperator", " > ");
    assertEquals(" > ", new ListDefinition(new ListDefinition(rooms)).getHierarchySeperator());

    assertNull(new FormCollection().getApplication(0));

    FormDataCollection data = new FormDataCollection();
    data.loadFormDefinitions(resource("definition.xml"));
    // With the base form cleared, getBaseForm must be null while every record of data.xml is still
    // loaded.
    data.getFormDetails().setBaseForm(null);
    data.appendFormData(resource("data.xml"));
    assertNull(data.getBaseForm());
    assertEquals(5, data.getDataCollection().size());
  }

  @Test
  public void saveFinishesWhenARecordIsRemovedMeanwhile() throws Exception {
    FormDataCollection data = loaded();
    File saved = File.createTempFile("saved", ".xml");
    saved.deleteOnExit();
    data.save(saved.toURI());
    data.removeForm(data.dataObjectWithId("6f1c2b1e-8a1d-4c1e-9d6a-2f6f0b7c1a03"));
    // Waits at most 100 times 50 ms, five seconds, for the file to gain content, since the save
    // may still be writing after save returns.
    for (int i = 0; i < 100 && saved.length() == 0; i++)
      Thread.sleep(50);
    assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Gate oiled"));
  }
}
