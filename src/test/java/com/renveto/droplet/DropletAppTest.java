/*
 * Robolectric tests for the droplet forms library: each test loads a form definition and a
 * temporary copy of a saved data file into a FormDataCollection, builds the first application's
 * tab layout inside a bare Host activity, then drives it by tapping list rows, menu items and
 * dialogs. Rows of the shown fragment's list are found by their view tag, such as "dataItem.note",
 * and values are checked directly on the collection's records by id. Saves go to the temporary
 * copy, which assertSaved polls for after the main looper has been advanced by a minute. The tall
 * screen qualifier matters because rows are looked up only among the ListView's laid-out children.
 */
package com.renveto.droplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.renveto.droplet.app.ReportDataBinding;
import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDefinition;
import com.renveto.droplet.formsmodel.FormField;
import com.renveto.droplet.formsmodel.FormList;
import com.renveto.droplet.ui.FormDataFragment;
import com.renveto.droplet.ui.FormListFragment;
import com.renveto.droplet.ui.ImageFragment;

import com.renveto.droplet.example.RealTabHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The droplet jobs, driven through DropletApp's tabs in a host Activity as the example shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DropletAppTest {

  // Record ids in the data file: SITE is the parent every visit and new record hangs from, V1 and
  // V2 are visits, K1 and K2 are kinds.
  private static final String SITE = "6f1c2b1e-8a1d-4c1e-9d6a-2f6f0b7c1a01";
  private static final String V1 = "6f1c2b1e-8a1d-4c1e-9d6a-2f6f0b7c1a02";
  private static final String V2 = "6f1c2b1e-8a1d-4c1e-9d6a-2f6f0b7c1a03";
  private static final String K1 = "6f1c2b1e-8a1d-4c1e-9d6a-2f6f0b7c1a04";
  private static final String K2 = "6f1c2b1e-8a1d-4c1e-9d6a-2f6f0b7c1a05";

  // The rule deletes the copied data file and any images saved beside it after each test.
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private ActivityController<Host> controller;
  private Activity activity;
  private FormDataCollection data;
  private File saved;

  @Before
  public void showApp() throws Exception {
    // setup() takes the activity through create, start and resume, so menus and fragments are live
    // before the layout is set.
    controller = Robolectric.buildActivity(Host.class).setup();
    activity = controller.get();
    // Both the package feature and the adapter hardware are faked, so the NFC search buttons find
    // an adapter to listen on.
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    ShadowNfcAdapter.setNfcHardwareExists(true);
    // Saves go to a copy so the resource file stays the same for every test.
    saved = tmp.newFile("data.xml");
    Files.copy(Paths.get("src/test/resources/forms/data.xml"), saved.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    data = new FormDataCollection();
    data.loadFormDefinitions(Uri.fromFile(new File("src/test/resources/forms/definition.xml")));
    data.appendFormData(Uri.fromFile(saved));
    data.setSaveUrl(saved.toURI());
    // The layout is built from application 0 of the loaded definitions and replaces the Host's
    // content view; idle() then lets its fragments attach.
    activity.setContentView(data.getFormDetails().getApplication(0).createAppLayout(data, activity));
    idle();
  }

  /** The host's theme has an action bar for droplet's menus, as the example's has. */
  public static class Host extends Activity {
    /**
     * The theme is set before super.onCreate so the window is created with the action bar the
     * option menus need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
      super.onCreate(savedInstanceState);
    }
  }

  @Test
  public void listTabsShowTheirRecordsAndCount() {
    TabHost tabs = activity.findViewById(R.id.tabHost);
    assertEquals(2, tabs.getTabWidget().getTabCount()); // no plugin makes the report tab
    View tab = tabs.getTabWidget().getChildTabViewAt(0);
    assertEquals("Visits", ((TextView) tab.findViewById(R.id.labelView)).getText().toString());
    assertNotNull(((ImageView) tab.findViewById(R.id.imageView)).getDrawable());
    // The count text reads visible records of the total, before any search or filter.
    assertEquals("2 of 2 records", count());
    assertTrue(texts(listView()).contains("Gate oiled"));
    tabs.setCurrentTabByTag("Kinds");
    idle();
    assertTrue(texts(listView()).contains("Repair"));
  }

  @Test
  public void searchByTextBarcodeAndNfc() {
    SearchView search =
        (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
    // Passing true submits the query, so the list is filtered at once: one of the two visits
    // matches "gate".
    search.setQuery("gate", true);
    idle();
    assertEquals("1 of 2 records", count());

    shown().getView().findViewById(R.id.btnSearchBarcode).performClick();
    // The barcode button opens a dialog whose only text entry is the code; pressing Done on it
    // searches as a scanned code would.
    EditText code = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    code.setText("fence");
    code.onEditorAction(EditorInfo.IME_ACTION_DONE);
    idle();
    assertTrue(texts(listView()).contains("Fence checked"));
    assertEquals("1 of 2 records", count());

    shown().getView().findViewById(R.id.btnSearchNFC).performClick();
    readNfcText("Gate");
    assertEquals("Gate", search.getQuery().toString()); // the text record's language code is skipped
    assertTrue(texts(listView()).contains("Gate oiled"));

    shown().getView().findViewById(R.id.btnSearchNFC).performClick();
    // A tag with only an empty record is ignored and scanning goes on, so the next tag is read
    // without pressing the button again.
    readNfc(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null)); // a blank tag: still scanning
    readNfc(NdefRecord.createUri("https://example.com/gate"));
    assertEquals("https://example.com/gate", search.getQuery().toString()); // with its scheme
  }

  @Test
  public void filterAppliesOnlyWhenDone() {
    // The same steps run first cancelled and then confirmed with Done, to show that only Done
    // applies the chosen filter.
    for (boolean done : new boolean[] {false, true}) {
      menu(R.id.menuFilter);
      Dialog filters = ShadowDialog.getLatestDialog();
      ((ListView) filters.findViewById(R.id.listView1)).performItemClick(null, 0, 0); // Kind
      Dialog pick = ShadowDialog.getLatestDialog();
      ListView kinds = pick.findViewById(R.id.listView1);
      if (done) { // the options are searched by NFC
        idle();
        pick.findViewById(R.id.btnSearchNFC).performClick();
        readNfcText("Repair");
        assertEquals("Repair", ((SearchView) pick.findViewById(R.id.searchView1)).getQuery().toString());
      }
      kinds.setItemChecked(option(kinds, "Repair"), true);
      // button1 accepts the checked options and returns to the filter dialog.
      pick.findViewById(R.id.button1).performClick();
      idle();
      if (done) filters.findViewById(R.id.btnDone).performClick();
      else filters.cancel();
      idle();
      // Only the Done pass filters, leaving one of two records and a "(Filtered)" mark; the
      // cancelled pass leaves the full count.
      assertEquals(done ? "1 of 2 records (Filtered)" : "2 of 2 records", count());
    }
    // After both passes the list still holds the visit whose kind is Repair.
    assertTrue(texts(listView()).contains("Fence checked"));
  }

  @Test
  public void addRecordMarksItsRequiredFields() {
    menu(R.id.menuAdd);
    FormDataObject added = ((FormDataFragment) shown()).getDataItem();
    assertEquals("visit", added.getFormType());
    // A record added from the list takes the SITE record as its parent.
    assertEquals(UUID.fromString(SITE), added.getParentId());
    // The note field is required and empty on a new record, so its required icon shows.
    assertEquals(View.VISIBLE, row("dataItem.note").findViewById(R.id.requiredIcon).getVisibility());
    activity.getFragmentManager().popBackStack(); // Back (Robolectric's own Back only finishes)
    idle();
    // Leaving the new record keeps it, so the count rises to 3 of 3.
    assertEquals("3 of 3 records", count());
  }

  @Test
  public void editNoteAndNumberAndSaveWithinAMinute() throws Exception {
    openVisit(V1);
    // V1 already has a note, so its required icon is hidden.
    assertEquals(View.GONE, row("dataItem.note").findViewById(R.id.requiredIcon).getVisibility());
    edit("dataItem.note", "Fence mended");
    edit("dataItem.hours", "5");
    // A number typed into the hours field is stored as a Long.
    assertEquals(5L, record(V1).get("hours"));
    // Advancing the main looper by 60 seconds lets the pending save run; the file is then polled
    // for the new note.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertSaved("<note>Fence mended</note>");
  }

  @Test
  public void pickDate() {
    openVisit(V1);
    // Tapping the date row shows a dialog fragment tagged LRDatePicker, reached through the
    // fragment manager.
    tap("dataItem.visited", false);
    AlertDialog dialog = (AlertDialog)
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("LRDatePicker")).getDialog();
    ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(2026, Calendar.MAY, 20);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    Calendar picked = Calendar.getInstance();
    picked.setTime(record(V1).getDate("visited"));
    // Only month and day are checked, since the record's stored date is read back in the default
    // time zone.
    assertEquals(Calendar.MAY, picked.get(Calendar.MONTH));
    assertEquals(20, picked.get(Calendar.DAY_OF_MONTH));
  }

  @Test
  public void pickFromSingleMultiAndGrowingLists() {
    openVisit(V1);
    assertTrue(texts(row("dataItem.kind")).contains("Repair")); // its list has a number column too
    tap("dataItem.kind", false);
    ListView single = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
    // Picking the Check option stores its record id, K2, in the kind field.
    single.performItemClick(null, option(single, "Check"), 0);
    idle();
    assertEquals(K2, record(V1).get("kind"));

    TextView label = row("dataItem.tags").findViewById(R.id.cellTitle); // a list row shows its field's label
    assertEquals(View.VISIBLE, label.getVisibility());
    assertEquals("Tags", label.getText().toString());
    tap("dataItem.tags", false);
    Dialog multi = ShadowDialog.getLatestDialog();
    ListView many = multi.findViewById(R.id.listView1);
    many.setItemChecked(option(many, "Repair"), true);
    many.setItemChecked(option(many, "Check"), true);
    multi.findViewById(R.id.button1).performClick();
    idle();
    // A multi-choice field stores the chosen ids joined by a comma, here in list order K1 then K2.
    assertEquals(K1 + "," + K2, record(V1).get("tags"));

    tap("dataItem.crew", false);
    Dialog add = ShadowDialog.getLatestDialog();
    ((SearchView) add.findViewById(R.id.searchView1)).setQuery("Painter", false);
    add.findViewById(R.id.button1).performClick();
    idle();
    // The crew field holds the new record's id; that record takes the typed text as its title and
    // SITE as its parent.
    FormDataObject crew = record((String) record(V1).get("crew"));
    assertEquals("Painter", crew.get("title"));
    assertEquals(UUID.fromString(SITE), crew.getParentId());
    tap("dataItem.crew", true); // a growing list's entry opens on a long press
    assertEquals(crew, ((FormDataFragment) shown()).getDataItem());
  }

  @Test
  public void longPressOpensTheReferencedRecordWithItsTextField() {
    HashMap<String, Object> parts = new HashMap<>();
    parts.put("name", "parts");
    parts.put("listDef", "partList"); // a list definition that the collection lacks
    ((FormDefinition) data.getFormDetails().get("kind")).addList(new FormList(parts));
    openVisit(V1);
    // A long press on the kind row opens the kind record it refers to, K1, even though the added
    // list names a definition the collection lacks.
    tap("dataItem.kind", true);
    assertEquals(K1, ((FormDataFragment) shown()).getDataItem().getRecordId().toString());
    // Edits in the opened record go straight to K1 in the collection.
    edit("dataItem.title", "Repairs");
    assertEquals("Repairs", record(K1).get("title"));
  }

  /** Records the visit's place, then tracks its route through two fixes; tracking stays on. */
  private LocationManager recordPlaceAndTrackRoute() {
    // Fine location is granted so the place and route fields can ask for GPS updates.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager gps = activity.getSystemService(LocationManager.class);
    openVisit(V1);
    tap("dataItem.place", false);
    // Accepting the place dialog starts location updates; the next fix becomes the field's value.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    shadowOf(gps).simulateLocation(fix(-33.86));
    idle();
    // The stored place is latitude then longitude, each with six decimals.
    assertEquals("-33.860000,151.200000", record(V1).get("place"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3)); // the place's updates end

    tap("dataItem.route", false);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Begin Tracking
    idle();
    shadowOf(gps).simulateLocation(fix(-33.860));
    shadowOf(gps).simulateLocation(fix(-33.861));
    idle();
    // Each fix of the route appends its latitude and longitude to one comma-separated string,
    // keeping the order of the fixes.
    assertEquals("-33.860000,151.200000,-33.861000,151.200000", record(V1).get("route"));
    return gps;
  }

  @Test
  public void recordLocationAndPathThenViewThePath() {
    recordPlaceAndTrackRoute();
    // The two fixes differ by 0.001 degree of latitude, about 111.2 m, shown as the route's
    // length.
    assertTrue(texts(row("dataItem.route")).contains("111.2 m"));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    tap("dataItem.route", false);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // View Path
    idle();
    assertTrue(shown() instanceof MapFragment);
  }

  @Test
  public void takeOrAttachPictureThenSaveAndViewIt() throws Exception {
    openVisit(V1);
    Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    tap("dataItem.photo", false); // the empty cell takes a picture for its own field
    Intent chooser = choosePicture(new Intent().putExtra("data", photo)); // taken by the camera
    // The chooser's first initial intent is the camera capture offered beside the gallery.
    Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    assertNotNull(camera.getParcelableExtra("output")); // an empty capture file, unused by this camera
    // The picture is written under an images folder beside the data file, and the field stores its
    // file name.
    File taken = new File(saved.getParentFile(), "images/" + record(V1).get("photo"));
    assertTrue(taken.length() > 0);

    menu(R.id.mnuCamera); // the menu's camera: the form's last picture field
    choosePicture(new Intent().setData(Uri.fromFile(taken))); // attached from the gallery
    String name = (String) record(V1).get("damage");
    // A picture attached from the gallery is copied under a new name; equal file lengths show the
    // copy is whole.
    assertEquals(taken.length(), new File(taken.getParentFile(), name).length());
    assertNotNull(((ImageView) row("dataItem.damage").findViewById(R.id.imageView)).getDrawable());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertSaved("<damage>" + name + "</damage>");
    tap("dataItem.damage", false);
    assertTrue(shown() instanceof ImageFragment);
  }

  /** The picker that a camera tap started returns the result while the form is paused. */
  private Intent choosePicture(Intent result) {
    // The picker started by the tap is taken from the activity's started-for-result intents; the
    // result is delivered while paused and the activity resumed after, as a returning picker would
    // do.
    ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
    controller.pause();
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
    controller.resume();
    idle();
    return chooser.intent;
  }

  @Test
  public void deleteRecord() throws Exception {
    openVisit(V2);
    menu(R.id.mnuDelete);
    // Deleting marks the record's status rather than removing it, and the list then shows only the
    // other record.
    assertEquals("deleted", record(V2).getFormStatus());
    assertEquals("1 of 1 records", count());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertSaved("status=\"deleted\"");
  }

  @Test
  public void editorsMappedForSeveralFormTypesAndOneThatCannotBeMade() {
    FormListFragment list = (FormListFragment) shown();
    // NoEditor is abstract, so the list cannot create an editor for visits.
    list.setDataView("visit", NoEditor.class);
    list.setDataView("kind", FormDataFragment.class);
    menu(R.id.menuAdd); // no editor: nothing is added
    assertEquals(list, shown());
    assertEquals("2 of 2 records", count());

    list.setDataView("visit", FormDataFragment.class);
    openVisit(V1);
    // Once visits map to FormDataFragment again, the editor opens the tapped record.
    assertEquals(V1, ((FormDataFragment) shown()).getDataItem().getRecordId().toString());
    activity.getFragmentManager().popBackStack();
    idle();
    menu(R.id.menuAdd);
    assertEquals("visit", ((FormDataFragment) shown()).getDataItem().getFormType());
  }

  /** A mapped editor class that cannot be instantiated. */
  public abstract static class NoEditor extends FormDataFragment {}

  @Test
  public void locationAndPathKeepDecimalPointsAndTrackingEndsWithTheScreen() {
    // German number format uses a decimal comma; the helper's assertions prove the stored values
    // still use points.
    Locale.setDefault(Locale.GERMANY);
    LocationManager gps = recordPlaceAndTrackRoute();
    // Destroying the screen while tracking must remove every location listener.
    controller.pause().stop().destroy(); // while tracking
    assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
  }

  @Test
  @Config(qualifiers = "w480dp-h2000dp") // room for the two rows added at the end
  public void numericFieldsStartEmptyAndKeepTheirDigits() {
    FormDefinition visit = (FormDefinition) data.getFormDetails().get("visit");
    // Percent and float fields are added to the visit definition before the record is opened, so
    // the editor shows rows for them.
    for (String type : new String[] {"percent", "float"}) {
      FormField field = new FormField();
      field.setName(type);
      field.setDataType(type);
      visit.addField(field);
    }
    openVisit(V1);
    EditText percent = row("dataItem.percent").findViewById(R.id.valueEditor);
    assertEquals("", percent.getText().toString());
    edit("dataItem.percent", "12.5");
    assertEquals("12.5", percent.getText().toString()); // the number keyboard's filter drops the %
    // A percent typed as 12.5 is stored as the fraction 0.125.
    assertEquals(0.125, record(V1).get("percent"));
    EditText decimal = row("dataItem.float").findViewById(R.id.valueEditor);
    edit("dataItem.float", "1234567.89");
    assertEquals("1234567.89", decimal.getText().toString()); // and the grouping commas
    assertEquals(1234567.89, record(V1).get("float"));
  }

  @Test
  public void reportTableShowsNumbersAndLookups() {
    // The report binding comes from tab index 2 of the definition, which the layout did not show
    // as a tab.
    ReportDataBinding report = (ReportDataBinding)
        data.getFormDetails().getApplication(0).getTabs().get(2).getDataBindings().get(0);
    ReportDataBinding.DataTable table = report.generateTable(data);
    assertEquals(3, table.columns.size());
    assertEquals("2", table.rows.get(0).get("hours").value);
    // A lookup column shows the kind's title and its number column joined by " - ", and "(None)"
    // where the record has no kind.
    assertEquals("Repair - 1", table.rows.get(0).get("kind").value);
    assertEquals("(None)", table.rows.get(1).get("kind").value);
  }

  /** A tag with this NDEF text record comes near the phone. */
  private void readNfcText(String text) {
    readNfc(NdefRecord.createTextRecord("en", text));
  }

  /** A tag with this NDEF record comes near the phone. */
  private void readNfc(NdefRecord record) {
    Bundle ndef = new Bundle();
    ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(record));
    // The tag's tech list and its extras line up by index, so the one NDEF tech gets the bundle
    // holding the message; the id is a single byte.
    Tag tag = new Tag(new byte[] {1}, new int[] {6 /* NDEF */}, new Bundle[] {ndef}, 0, 0L, null);
    shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    idle();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  // The fragment now in the container: the list, a record editor, a map or an image view,
  // depending on the last action.
  private Fragment shown() {
    return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
  }

  private ListView listView() {
    return shown().getView().findViewById(R.id.listView1);
  }

  private String count() {
    return ((TextView) shown().getView().findViewById(R.id.textView1)).getText().toString();
  }

  private FormDataObject record(String id) {
    return data.dataObjectWithId(id);
  }

  private void menu(int id) {
    shadowOf(activity).clickMenuItem(id);
    idle();
  }

  // Idles first so pending layout is done; only laid-out children are searched, so a row below the
  // screen is not found.
  private View row(String key) {
    idle();
    ListView list = listView();
    for (int i = 0; i < list.getChildCount(); i++)
      if (key.equals(list.getChildAt(i).getTag()))
        return list.getChildAt(i);
    throw new AssertionError("no row " + key);
  }

  // Long presses call the list's long-click listener directly, with the row's position given as
  // both position and id.
  private void tap(String key, boolean longPress) {
    View row = row(key);
    ListView list = (ListView) row.getParent();
    int position = list.getPositionForView(row);
    if (longPress)
      list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
    else
      list.performItemClick(row, position, position);
    idle();
  }

  /** The position of the list dialog's row that shows the text. */
  private static int option(ListView options, String text) {
    for (int i = 0; i < options.getAdapter().getCount(); i++)
      if (java.util.Arrays.asList((String[]) options.getAdapter().getItem(i)).contains(text))
        return i;
    throw new AssertionError("no option " + text);
  }

  // A visit's row in the list is tagged with the visits list key followed by the record id.
  private void openVisit(String id) {
    tap("formDefinition.visits." + id, false);
  }

  // The value is committed when the field loses focus, so the focus listener is called by hand
  // after setting the text.
  private void edit(String key, String text) {
    EditText field = row(key).findViewById(R.id.valueEditor);
    field.setText(text);
    field.getOnFocusChangeListener().onFocusChange(field, false);
  }

  // Polls the saved file up to 100 times, 50 ms apart, about five seconds, because the save can
  // finish after the looper is advanced.
  private void assertSaved(String expected) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains(expected))
        return;
      Thread.sleep(50);
    }
    fail("not saved: " + expected);
  }

  // Only latitude varies between fixes; longitude 151.2, 5 m accuracy and the current time are the
  // same for each.
  private static Location fix(double latitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(151.2);
    location.setAccuracy(5);
    location.setTime(System.currentTimeMillis());
    return location;
  }

  // Depth-first join of every TextView's text, each followed by "|"; for two labels "Repair" and
  // "1" it returns "Repair|1|", and views that are neither give "".
  private static String texts(View view) {
    if (view instanceof TextView)
      return ((TextView) view).getText() + "|";
    StringBuilder all = new StringBuilder();
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        all.append(texts(((ViewGroup) view).getChildAt(i)));
    return all.toString();
  }

  // Depth-first search returning the first view of the type, the view itself included, or null
  // when none is found.
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view))
      return type.cast(view);
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null)
          return found;
      }
    return null;
  }
}
