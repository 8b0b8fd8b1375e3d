package com.renveto.droplet.formsmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormsModelTest {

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
    processor.setFormCollection(data.getFormDetails());
    processor.setFormData(data.getDataCollection());
    processor.processFormData();
    String xml = writer.getXmlOutput();
    assertTrue(xml, xml.matches("(?s).*<visited>2026-03-04T\\d\\d:30:00[+-]\\d\\d:?\\d\\d</visited>.*"));

    FormDataCollection reread = new FormDataCollection();
    reread.setFormDetails(data.getFormDetails());
    reread.appendFormDataFromXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

    FormDataObject readSite = reread.getBaseForm();
    assertEquals("South Yard", readSite.get("name"));
    assertEquals(3, readSite.get("count"));
    ArrayList<FormDataObject> visits = reread.childrenOf(readSite.getRecordId().toString(), "visit");
    assertEquals(2, visits.size());
    assertEquals("Fence checked", visits.get(0).get("note"));
    assertEquals(new Date(1772620200000L), visits.get(0).getDate("visited"));
  }
}
