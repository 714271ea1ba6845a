/*
 * Drives the store locator map and list, store detail, favourite star and store picker screens
 * against the three stores in the local server's seed. Robolectric builds each activity through
 * its lifecycle, and TestSupport feeds GPS fixes and pumps the main looper so that map, list and
 * filter work can finish. Map pins are read back from the map fragment's views, where each pin
 * view carries its Marker as tag; list rows come from the adapter. Every test starts from
 * loadCard, because the screens read the store list from the card held by SessionManager.
 */
package com.galberia.aurelios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Store locator, store list, store detail, favourite store and store picker against the API
 * replacement's three seeded stores (Downtown, Ogden, Naper Plaza, about a mile apart).
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Used both to grant the permission and as the permission list in simulated permission
     * results.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void mapShowsClusteredPinsCurrentLocationAndCamera() {
        // Grants location but feeds no fix yet, so the first camera position comes from the
        // no-fix, no-favourite default.
        start(true);
        CustomMapActivity a = locator(false);
        GoogleMap map = map(a);
        // no fix, no favourite: the default point; at zoom 12 the three stores are one counted pin
        assertEquals(new LatLng(41.7958624, -88.0091563), map.getCameraPosition().target);
        assertEquals(Arrays.asList("#"), pins(a));
        // Once a fix exists, a current-location pin is added and the camera moves to a store.
        TestSupport.simulateLocation(41.7985, -87.991);
        assertTrue(pins(a).contains(app.getString(R.string.str_current_location)));
        // the nearest store within the nearby radius
        assertEquals(new LatLng(41.799, -87.99), map.getCameraPosition().target);
    }

    @Test
    public void listShowsStoresByDistanceWithStarAndMapComesBack() {
        // The seed user's favouriteLocations is set to "1", so the store with location id 1 gets
        // the star.
        TestSupport.startServer(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("favouriteLocations", "1"));
        TestSupport.signIn();
        loadCard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        CustomMapActivity a = locator(false);
        TestSupport.simulateLocation(41.7985, -87.991);
        a.findViewById(R.id.view_store_list).performClick();
        ListView list = list(a);
        // Sorted by distance from the fix, nearest first.
        assertEquals(Arrays.asList("Aurelios Ogden", "Aurelios Downtown", "Aurelios Naper Plaza"), names(list, R.id.view_text_item_location_name));
        View row = row(list, 1);
        assertEquals("120 Main Street\nLisle, IL 60532", text(row, R.id.view_text_item_location_address));
        assertTrue(text(row, R.id.view_text_item_location_distance).matches("\\d+\\.\\d+ miles"));
        // Row 1 holds the favourite, id 1, so its star shows, while the Ogden row has none.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fav_star).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.fav_star).getVisibility());

        a.findViewById(R.id.view_map).performClick();
        // Pumps the looper for 100 ms so the fragment swap can finish before the checks.
        TestSupport.idleUntil(() -> false, 100);
        assertTrue(a.getMapFragment().isVisible());
        // Going back to the map removes the list fragment rather than only hiding it.
        assertFalse(a.getListFragment().isAdded());
    }

    @Test
    public void searchFiltersByAddressAndClearingShowsAllAgain() {
        start(false);
        // Favourite mode opens straight on the list, so the search can be checked without
        // switching views.
        CustomMapActivity a = locator(true);
        ListView list = list(a);
        ((TextView) a.findViewById(R.id.view_edittext_map_serach_location)).setText("main street");
        // The filter runs asynchronously, hence the wait. "main street" matches through the
        // address, not the name.
        assertTrue(TestSupport.idleUntil(() -> names(list, R.id.view_text_item_location_name).equals(Arrays.asList("Aurelios Downtown")), 5000));
        a.findViewById(R.id.view_map_button_clear_search_text).performClick();
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
    }

    @Test
    public void locateMeMovesToTheUserAndPinsOpenTheirStore() {
        start(true);
        CustomMapActivity a = locator(false);
        GoogleMap map = map(a);
        TestSupport.simulateLocation(41.7985, -87.991);
        a.findViewById(R.id.layout_locate).performClick();
        // The locate button centres on the user's fix at zoom 15 whether or not a store is near.
        assertEquals(new LatLng(41.7985, -87.991), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        // at zoom 15 the stores are apart: a tap on a store's pin opens it
        pin(a, "Aurelios Ogden").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(app.getString(R.string.INTENT_STORE_DETAIL), detail.getAction());
        // The tapped pin's store travels to the detail screen as a serializable extra.
        assertEquals(2, ((BusinessLocation) detail.getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION")).getLocationId());
    }

    @Test
    public void locateMeWithoutPermissionPromptsThenOffersTheSettings() {
        start(false);
        CustomMapActivity a = locator(false);
        ShadowActivity shadow = shadowOf(a);
        // first denial: the system may ask again, so the prompt comes back
        deny(a, true);
        // While the system may still ask again, a denial shows no dialog of its own.
        assertFalse(ShadowAlertDialog.getShownDialogs().size() > 0);
        // second denial, "don't ask again": the dialog that opens the app's settings
        deny(a, false);
        // Clears started activities left from earlier steps, so the next one read is the intent
        // the dialog starts.
        shadow.clearNextStartedActivities();
        a.findViewById(R.id.layout_locate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Open Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings intent is started after the click through the looper, so it is waited for.
        assertTrue(TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null, 2000));
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galberia.aurelios", settings.getDataString());
    }

    @Test
    public void locateMeWithLocationOffOpensTheEnableDialog() {
        start(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        CustomMapActivity a = locator(false);
        ShadowActivity shadow = shadowOf(a);
        // With location off, the activity starts an activity for result at once with request code
        // 199. Reading it here also clears it before the button is pressed.
        assertEquals(199, shadow.getNextStartedActivityForResult().requestCode);
        a.findViewById(R.id.layout_locate).performClick();
        TestSupport.idleUntil(() -> false, 50);
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, enable.intent.getAction());
        // The locate button uses its own request code, 299, separate from the one started on
        // launch.
        assertEquals(299, enable.requestCode);
    }

    @Test
    public void locationTipStaysDismissed() {
        start(false);
        CustomMapActivity a = locator(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.location_tip_layout).getVisibility());
        a.findViewById(R.id.view_map_header_layout).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.location_tip_layout).getVisibility());
        // A freshly built locator keeps the tip hidden, so the dismissal outlasts the activity
        // that recorded it.
        assertEquals(View.GONE, locator(false).findViewById(R.id.location_tip_layout).getVisibility());
    }

    @Test
    public void listRowOpensStoreDetailWithHoursCallOrderAndBack() {
        start(false);
        CustomMapActivity a = locator(true);
        ListView list = list(a);
        // Favourite mode and no fix: row 0 is Downtown, the store the detail checks below expect.
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(app.getString(R.string.INTENT_STORE_DETAIL), intent.getAction());

        CustomMapStoreDetailActivity d = Robolectric.buildActivity(CustomMapStoreDetailActivity.class, intent).setup().get();
        assertEquals("Aurelios Downtown", text(d, R.id.view_map_detail_store_name));
        // The regex allows one or more spaces before the zip code.
        assertTrue(text(d, R.id.view_map_detail_store_address).matches("120 Main Street,\nLisle, IL, +60532 "));
        View hours = d.findViewById(R.id.store_timing_recyler_view);
        // One adapter item per entry in the store's opening hours.
        assertEquals(7, ((android.support.v7.widget.RecyclerView) hours).getAdapter().getItemCount());
        // The detail map is loaded asynchronously, so the wait lasts until a pin with the store's
        // title is laid out.
        assertTrue(TestSupport.idleUntil(() -> pinTitles(d.getSupportFragmentManager().findFragmentById(R.id.store_detail_map).getView()).contains("Aurelios Downtown"), 2000));

        d.findViewById(R.id.view_button_map_detail_call).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:6305550101", call.getDataString());
        d.findViewById(R.id.layoutOrder).performClick();
        assertEquals("https://order.aurelios.example/downtown", shadowOf(d).getNextStartedActivity().getDataString());
        // Back navigation finishes the detail activity instead of starting another one.
        d.backNavigation(null);
        assertTrue(d.isFinishing());
    }

    @Test
    public void pickerListsNearestFirstFiltersAndStoresThePick() {
        start(true);
        SharedPreferences prefs = app.getSharedPreferences("current_user", Context.MODE_PRIVATE);
        // Writes -1 as the saved location id in the same "current_user" preferences the picker
        // writes its pick to, before the picker starts.
        prefs.edit().putInt(app.getString(R.string.location_id), -1).commit();
        StoreListActivity s = Robolectric.buildActivity(StoreListActivity.class, new Intent(app.getString(R.string.INTENT_STORE_LIST))).setup().get();
        ListView list = (ListView) s.findViewById(R.id.store_list);
        // This fix is nearest to Naper Plaza, which changes the order from the locator test.
        TestSupport.simulateLocation(41.78, -88.029);
        assertTrue(TestSupport.idleUntil(() -> names(list, R.id.tvStoreName).equals(Arrays.asList("Aurelios Naper Plaza", "Aurelios Downtown", "Aurelios Ogden")), 5000));
        // The picker prints the distance with no space before "miles", unlike the locator list.
        assertTrue(text(row(list, 0), R.id.tvDistance).matches("\\d+\\.\\d+miles"));
        ((TextView) s.findViewById(R.id.store_list_search)).setText("ogden");
        assertTrue(TestSupport.idleUntil(() -> names(list, R.id.tvStoreName).equals(Arrays.asList("Aurelios Ogden")), 5000));
        ((TextView) s.findViewById(R.id.store_list_search)).setText("");
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));

        list.performItemClick(row(list, 1), 1, 0);
        // The pick is stored as location id, name and latitude, and the picker returns RESULT_OK
        // and finishes.
        assertEquals(1, prefs.getInt(app.getString(R.string.location_id), -1));
        assertEquals("Aurelios Downtown", prefs.getString(app.getString(R.string.selectd_location), null));
        assertEquals(41.795f, prefs.getFloat(app.getString(R.string.lattitude), -1), 0.0001);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
    }

    @Test
    public void favouriteStarIsSavedOnTheServerAndFavouriteModeShowsOnlyTheList() {
        start(false);
        TestSupport.signIn();
        // Index 1 of the card's stores is Ogden, location id 2.
        BusinessLocation ogden = SessionManager.getInstance().getCard().getBusinessLocation().get(1);
        CustomMapStoreDetailActivity d = Robolectric.buildActivity(CustomMapStoreDetailActivity.class,
                new Intent(app.getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", ogden)).setup().get();
        ImageView star = (ImageView) d.findViewById(R.id.image_fav_star);
        assertEquals(R.drawable.make_favourite_inactive, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // Waits until the user held by SessionManager shows the new favourite. The limit is 10
        // seconds because the star's save goes through the server.
        assertTrue(TestSupport.idleUntil(() -> "2".equals(SessionManager.getInstance().getUser().getRawFavouriteLocations()), 10000));
        assertEquals(R.drawable.make_favourite_active, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(ogden, AppUtils.findFavouriteLocation());
        // A fresh sign-in reads "2" back from the server, so the favourite was stored there, not
        // only locally.
        assertEquals("2", TestSupport.signIn().getRawFavouriteLocations());

        CustomMapActivity a = locator(true);
        assertEquals(app.getString(R.string.str_back), text(a, R.id.txt_header));
        // Favourite mode hides both view toggles and the map, leaving only the list with a back
        // header.
        assertEquals(View.GONE, a.findViewById(R.id.view_map).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.view_store_list).getVisibility());
        assertFalse(a.getMapFragment().isVisible());
        assertEquals(View.VISIBLE, row(list(a), 1).findViewById(R.id.fav_star).getVisibility());
    }

    @Test
    public void distanceSortIsNumericAndSearchMatchesTheCity() {
        start(false);
        ArrayList<BusinessLocation> stores = new ArrayList<>(SessionManager.getInstance().getCard().getBusinessLocation());
        // The distances are strings. Ids 1 and 2 get "10" and "9", and id 3 gets an empty
        // distance.
        stores.get(0).setDistance("10");
        stores.get(1).setDistance("9");
        stores.get(2).setDistance("");
        com.galberia.aurelios.adapters.StoreListAdapter picker = new com.galberia.aurelios.adapters.StoreListAdapter(stores, app, () -> -1);
        // The sort reorders the list it is given in place, so stores itself holds the result.
        picker.sortByDistance(stores);
        // numbers, not text: 9 before 10; an empty distance counts as 0
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(stores.get(0).getLocationId(), stores.get(1).getLocationId(), stores.get(2).getLocationId()));

        com.galberia.aurelios.adapters.LocationListAdapter locator = new com.galberia.aurelios.adapters.LocationListAdapter(app, stores);
        // Case-insensitive, and it matches id 2 through its city, not its name.
        locator.getFilter().filter("DOWNERS grove");
        assertTrue(TestSupport.idleUntil(() -> locator.getCount() == 1 && locator.getLocation(0).getLocationId() == 2, 5000));
        // a list set later is what the search looks in
        locator.setLocations(new ArrayList<>(stores.subList(1, 3)));
        locator.getFilter().filter("Naper");
        assertTrue(TestSupport.idleUntil(() -> locator.getCount() == 0, 5000));
    }

    // ---- helpers

    /** Starts the server, loads the business card and, when asked, grants location. */
    private void start(boolean locationGranted) {
        TestSupport.startServer();
        // The card must be loaded before any screen is built, since every store comes from it.
        loadCard();
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
    }

    static void loadCard() {
        final boolean[] done = new boolean[1];
        // The error callback also sets done, but the wait requires a card as well, so a failed
        // load ends in a failed assertion after 10 seconds.
        Card.getCardBasedOnKey(RuntimeEnvironment.getApplication(), cards -> done[0] = true, error -> done[0] = true);
        assertTrue(TestSupport.idleUntil(() -> done[0] && SessionManager.getInstance().getCard() != null, 10000));
    }

    private CustomMapActivity locator(boolean favouriteMode) {
        Intent intent = new Intent(app.getString(R.string.INTENT_STORE_LOCATOR)).putExtra(AppUtils.extraForSelFav, favouriteMode);
        // setup() runs the lifecycle through resume, and the 50 ms pump after it lets posted work
        // run.
        CustomMapActivity a = Robolectric.buildActivity(CustomMapActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> false, 50);
        return a;
    }

    private void deny(CustomMapActivity a, boolean mayAskAgain) {
        a.findViewById(R.id.layout_locate).performClick();
        // The locate button must ask for location with request code 122, the code passed back
        // below.
        assertEquals(122, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], mayAskAgain);
        // Calls the result method directly with a denial, as the system would after the prompt.
        // The rationale flag set above decides which denial branch the activity takes.
        a.onRequestPermissionsResult(122, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
    }


    private static GoogleMap map(CustomMapActivity a) {
        final GoogleMap[] map = new GoogleMap[1];
        // The SupportMapFragment is added as a child fragment after creation, so the wait lasts
        // until it exists before its map is asked for.
        assertTrue(TestSupport.idleUntil(() -> !a.getMapFragment().getChildFragmentManager().getFragments().isEmpty(), 5000));
        ((SupportMapFragment) a.getMapFragment().getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers through the looper, so the map is waited for.
        assertTrue(TestSupport.idleUntil(() -> map[0] != null, 2000));
        return map[0];
    }

    private static ListView list(CustomMapActivity a) {
        assertTrue(TestSupport.idleUntil(() -> a.getListFragment().getView() != null, 5000));
        // The list fragment's view exists only after its transaction has run, hence the wait
        // above.
        return (ListView) a.getListFragment().getView().findViewById(R.id.view_list_locations);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so rows can be read even when the
        // list has not laid them out.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Titles are trimmed because row text may carry surrounding whitespace.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(row(list, i), id).trim());
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The pins on a plain map view: their titles, "#" for an untitled (cluster) pin. */
    private static List<String> pins(CustomMapActivity a) {
        return pinTitles(a.getMapFragment().getView());
    }

    private static List<String> pinTitles(View root) {
        List<String> out = new ArrayList<>();
        for (View pin : pinViews(root, new ArrayList<>())) {
            CharSequence title = ((TextView) pin).getText();
            // An empty title stands for a cluster pin, which has no title of its own.
            out.add(title.length() > 0 ? title.toString() : "#");
        }
        return out;
    }

    private static View pin(CustomMapActivity a, String title) {
        // pins and pinViews walk the view tree in the same order, so the index of a title in one
        // list finds the matching view in the other.
        return pinViews(a.getMapFragment().getView(), new ArrayList<>()).get(pins(a).indexOf(title));
    }

    private static List<View> pinViews(View v, List<View> out) {
        // Only views tagged with a Marker count as pins. The walk is depth-first and keeps nested
        // children after their parent.
        if (v.getTag() instanceof Marker) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pinViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
