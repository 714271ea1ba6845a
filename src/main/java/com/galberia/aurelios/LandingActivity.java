/*
 * Runs the landing screen: a map of business locations above a horizontally scrolling strip of
 * home cards. initialize shows a non-scrolling strip of guest cards, requests the card config and
 * creates a location helper. onBusinessConfigLoaded reads the locations and asks for the map;
 * onMapReady registers callbacks, and onMapLoaded adds markers, places the camera, then either
 * fetches the balance (signed in) or builds the real card strip. A balance response stores reward
 * figures in MyApplication and swaps the placeholder for the real strip. Card taps set
 * refreshCards, which the resume paths use to rebuild the cards.
 */
package com.galberia.aurelios;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.BaseLandingActivity;
import com.galberia.aurelios.adapters.LandingCardAdapter;
import com.galberia.aurelios.game.GameLauncherActivity;
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.aurelios.utilities.EdgeSpacingDecoration;
import com.galberia.aurelios.utilities.HomeCard;
import com.galberia.aurelios.views.StickyRecyclerView;
import com.galberia.constants.AppConstants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.network.RequestHandle;
import com.galberia.network.VolleyErrorParser;
import com.galberia.core.SessionManager;
import com.galberia.utils.LocationHelper;
import com.galberia.utils.NetworkUtils;
import com.galberia.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The activity is its own listener for map taps, map readiness, map loading and card taps, so each
 * of those callbacks is a method below.
 */
public class LandingActivity extends BaseLandingActivity implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLoadedCallback,
        OnMapReadyCallback,
        LandingCardAdapter.CardClickListener {
	/**
	 * Stays null until onMapReady runs; the camera helpers check it before moving.
	 */
	private GoogleMap googleMap;
	/**
	 * Filled from the session card in onBusinessConfigLoaded and sorted in place by distance, so
	 * indexes shift after every location fix; marker lookups therefore go by name, not index.
	 */
	private ArrayList<BusinessLocation> businessLocations;
	/**
	 * Each balance fetch overwrites this handle with its newest request.
	 */
	private RequestHandle<BalanceDetails> balanceRequest;
	/**
	 * Compared with the parsed distance strings in updateSelectedLocation, in whatever unit
	 * NetworkUtils.distanceBetween returns.
	 */
	private double searchRadius = 5.0;
	/**
	 * Zoom used by every camera move in this class.
	 */
	private float zoomLevel = 12.0f;
	/**
	 * Set on every non-null fix, even one whose latitude is exactly 0.
	 */
	private Location lastLocation;
	/**
	 * Set only for fixes whose latitude is not 0.
	 */
	private LatLng lastLatLng;
	private LocationHelper locationHelper;
	/**
	 * Placeholder strip of guest cards, hidden once the real strip is shown.
	 */
	RecyclerView defaultRecyclerView;
	RecyclerView.LayoutManager layoutManager;
	/**
	 * Null until setupCardRecyclerView runs; several paths use that null check to choose between
	 * building the strip and refreshing it.
	 */
	StickyRecyclerView cardRecyclerView;
	/**
	 * First holds the placeholder adapter from setupDefaultRecycler, then is replaced when the
	 * real strip is built or rebuilt.
	 */
	LandingCardAdapter cardAdapter;
	LinearLayoutManager horizontalLayoutManager;
	/**
	 * Set by onCardClick and cleared whenever the cards are rebuilt; the resume paths reload the
	 * cards only while it is set.
	 */
	boolean refreshCards;
	/**
	 * Registered in onResume only while the network is available, and unregistered in onPause.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSessionChanged();
		}
	};

	/**
	 * Guests are ignored; only a signed-in user gets a fresh balance request.
	 */
	private void onSessionChanged() {
		if (SessionManager.getInstance().getUser() != null) {
			fetchBalance();
		}
	}

	private void hideDefaultRecycler() {
		if (defaultRecyclerView != null) {
			defaultRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * The callback sends each fix to handleLocationReceived.
	 */
	protected void setupLocationHelper() {
		this.locationHelper = new LocationHelper(this,
				new LocationHelper.LocationCallback()
				{
					@Override
					public void onLocationReceived(Location location)
					{
						handleLocationReceived(location);
					}
				});
	}

	/**
	 * Takes a single fix: after the first non-null fix arrives while location is enabled, updates
	 * stop. A null fix or disabled location is ignored, and updates keep running.
	 */
	protected void handleLocationReceived(Location location)
	{
		if (location == null) {
			return;
		}
		else if (!this.locationHelper.isLocationEnabled()) {
			return;
		}

		// The session stores the fix before updateLocation, which stores it again only when the
		// latitude is not 0.
		SessionManager.getInstance().setCurrentLocation(location);
		this.updateLocation(location);
		this.locationHelper.stopLocationUpdates();
	}

	/**
	 * Stores the fix, recomputes store distances and moves the map to a store near the user;
	 * onMapLoaded also calls it again with the last stored fix.
	 */
	public void updateLocation(Location location) {

		if (location == null) {
			return;
		}
		else {
			this.lastLocation = location;
			// A latitude of exactly 0 is treated as no usable fix: nothing past this point runs.
			if (!(lastLocation.getLatitude() == 0)) {

				lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				SessionManager.getInstance().setCurrentLocation(lastLocation);

				try {
					// Distances must be written and sorted before updateSelectedLocation, which
					// parses them and takes the first store within the radius; any error here is
					// printed and the camera step still runs.
					if ( this.lastLatLng != null && this.businessLocations != null && this.businessLocations.size() > 0) {
						updateDistances(this.lastLatLng);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				if (this.googleMap != null) {
					// Move the map to a store near the current location
					updateSelectedLocation();
				}
			}
		}
	}

	@Override
	protected void customizeViews()
	{
	}

	@Override
	protected void initialize() {

		// The base setup runs first, then the placeholder strip is shown before the cards request,
		// so the screen is not empty while it loads.
		super.initialize();
		setupDefaultRecycler();
		fetchHomeCards();
		setupLocationHelper();

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Runs when this activity is reused for a new intent; all work below needs the network.
		super.onNewIntent(intent);

		if (NetworkUtils.isNetworkAvailable(LandingActivity.this))
		{
			if (SessionManager.getInstance().getUser() != null) {
				// A signed-in user's strip is built or refreshed by the balance response.
				fetchBalance();
			}
			else {
				// Guests: build the strip if it is missing, build a new adapter after a logout, or
				// otherwise reload the cards into the current adapter.
				if (cardRecyclerView == null) {
					setupCardRecyclerView();
				}
				else if (intent.getBooleanExtra(AppUtils.extraFromLogout, false)) {
					refreshCardRecyclerView();
				}
				else if (cardAdapter != null) {
					MyApplication.getInstance().setHomeCards( new HomeCard(LandingActivity.this).getHomeCards());

					cardAdapter.updateCards(MyApplication.getInstance().getHomeCards());
					refreshCards = false;
				}
				hideDefaultRecycler();
			}
			
			// A deep link is followed only when the intent has the deep-link flag and a non-empty
			// link string.
			if (intent.getExtras() != null){
				if (intent.getBooleanExtra(getString(R.string.str_from_deep_linking), false)
						&& !TextUtils.isEmpty(intent.getStringExtra(getString(R.string.link_str)))){
					handleDeepLink(intent.getStringExtra(getString(R.string.link_str)));
				}
			}
		}
	}

	/**
	 * Requests the card config; its first entry becomes this activity's card, then either the
	 * force-update dialog or proceed runs. A token containing the text Basic anywhere sends the
	 * request through fetchCardsWithBasicAuth instead.
	 */
	protected void fetchHomeCards() {
		final Response.Listener cardsListener = new Response.Listener() {

			@Override
			public void onResponse(final Object response) {
				handleCards((ArrayList) response);
			}

			public void handleCards(ArrayList<Card> cards) {

				try {
					// An empty list makes get(0) throw; the catch prints it and neither the dialog
					// nor proceed runs.
					LandingActivity.this.card = cards.get(0);
	
					// The dialog needs both the showVersionPopUp resource flag and the card asking
					// for a forced update.
					if (getResources().getBoolean(R.bool.showVersionPopUp) && LandingActivity.this.card.showForceUpdate()) {
						showForceUpdateDialog();
					} else {
						proceed();
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		final Response.ErrorListener cardsErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {

				try {
					// Checked in order: an error that handleVolleyError handles closes the
					// activity; one already handled does nothing; with a card already in the
					// session the screen goes on with it; otherwise an alert whose button closes
					// the activity is shown.
					if (handleVolleyError(error, true)) {
						finish();
					}
					else if (isErrorHandled()) {
						// nothing to do
					}
					else if (SessionManager.getInstance().getCard() != null) {
						proceed();
					}
					else {
						showAlertDialog(LandingActivity.this, null, new VolleyErrorParser(error).getErrorMessage(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(final DialogInterface dialog, final int which)
								{
									dialog.dismiss();
									finish();
								}
							}
						);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};

		final User user = SessionManager.getInstance().getUser();

		if ((user != null) && (user.getAuthToken() != null)
				&& user.getAuthToken().contains("Basic")) {
			fetchCardsWithBasicAuth(cardsListener, cardsErrorListener);
		} else {
			cardsRequest = Card.getCardBasedOnKey(this, cardsListener, cardsErrorListener);
		}
	}

	/**
	 * Without a network a dialog is shown and no request is sent. On success the balance and
	 * reward figures are stored, the placeholder is hidden and the real strip is built or
	 * reloaded; a null response changes nothing. Errors that handleVolleyError does not handle
	 * show the parsed message.
	 */
	protected void fetchBalance() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			PermissionHelper.showNoNetworkDialog(this);
			return;
		}

		final Response.Listener balanceListener = new Response.Listener() {

			@Override
			public void onResponse(final Object response) {
				handleBalance((BalanceDetails) response);
			}

			public void handleBalance(BalanceDetails balanceDetails) {
				if (balanceDetails != null) {

					MyApplication.getInstance().setBalanceDetails(balanceDetails);

					updateRedeemableRewards(balanceDetails.getTotalCredits());
					hideDefaultRecycler();
					
					// Cleared before the branch, so the flag ends up false on every path.
					refreshCards = false;
					// No strip yet: build it. Strip and adapter present: reload the cards. Strip
					// with no adapter: build it again.
					if (cardRecyclerView == null) {
					 setupCardRecyclerView();
					}else if (cardAdapter != null) {
							MyApplication.getInstance().setHomeCards( new HomeCard(LandingActivity.this).getHomeCards());
							
							cardAdapter.updateCards(MyApplication.getInstance().getHomeCards());
							refreshCards = false;
						}
					else {
						setupCardRecyclerView();
					}

				}
			}
		};

		final Response.ErrorListener balanceErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				if (!handleVolleyError(error, true)) {
					showAlertDialog(LandingActivity.this, null, new VolleyErrorParser(error).getErrorMessage(), null);
				}
			}

		};

		this.balanceRequest = BalanceDetails.getBalance(this.getApplicationContext(), balanceListener,
				balanceErrorListener);
	}

	/**
	 * Used by onResume when a signed-in user has no balance in the session. On success it only
	 * re-centres the map and reloads the cards if a card tap asked for it; it stores no balance or
	 * reward values, and errors are silently dropped.
	 */
	protected void fetchBalanceForResume() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			PermissionHelper.showNoNetworkDialog(this);
			return;
		}

		final Response.Listener balanceListener = new Response.Listener() {

			@Override
			public void onResponse(final Object response) {
				handleBalance((BalanceDetails) response);
			}

			public void handleBalance(BalanceDetails balanceDetails) {

				if (balanceDetails != null) {

					// A selection that differs from the favourite is re-checked against nearby
					// stores; a null selection, or one equal to the favourite, is set to the
					// favourite when one exists.
					if ((LandingActivity.this.selectedLocation != null) && !LandingActivity.this.selectedLocation.equals(AppUtils.findFavouriteLocation())) {
						updateSelectedLocation();
					}
					else if (AppUtils.findFavouriteLocation() != null) {
						LandingActivity.this.selectedLocation = AppUtils.findFavouriteLocation();
						updateSelectedLocation();
					}

					if (refreshCards && cardAdapter != null && NetworkUtils.isNetworkAvailable(LandingActivity.this)) {
						MyApplication.getInstance().setHomeCards( new HomeCard(LandingActivity.this).getHomeCards());
						cardAdapter.updateCards(MyApplication.getInstance().getHomeCards());
						refreshCards = false;
						if (defaultRecyclerView != null) {
							defaultRecyclerView.getRecycledViewPool().clear();
						}
						cardAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		final Response.ErrorListener balanceErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {

			}
		};

		this.balanceRequest = BalanceDetails.getBalance(this.getApplicationContext(), balanceListener,
				balanceErrorListener);
	}

	/**
	 * Keeps only redeemables whose applicableAsLoyaltyRedemption is true (null counts as false),
	 * then walks them in list order. Each item the balance reaches sets dollarAmount to its
	 * discount, so the last one reached wins. The first item above the balance sets nextReward and
	 * stops the walk. Example: balance 120, items 50 (2), 100 (5), 200 (10): dollarAmount 5,
	 * nextReward 200, stored as 80. The figures only make sense when the list is in ascending
	 * points order.
	 */
	private void updateRedeemableRewards(double pointBalance)
	{
		ArrayList<RedeemableItem> redeemableItems = new ArrayList<RedeemableItem>();

		ArrayList<RedeemableItem> configRedeemables = SessionManager.getInstance().getCard().getRedeemables();
		if(configRedeemables != null && configRedeemables.size() > 0){
			for (int i=0; i<configRedeemables.size(); i++)
				if(configRedeemables.get(i) != null && configRedeemables.get(i).getApplicableAsLoyaltyRedemption() != null
						&& configRedeemables.get(i).getApplicableAsLoyaltyRedemption()) {
					redeemableItems.add(configRedeemables.get(i));
				}
		}
		MyApplication.getInstance().setRedeemableItems(redeemableItems);
		double dollarAmount = 0;
		int nextReward = 0;

		try {

			// A maxPoints or discount that will not parse throws and ends the walk; values found
			// before it are kept.
			for (RedeemableItem redeemableItem: redeemableItems) {
				if (pointBalance < Double.parseDouble(redeemableItem.getMaxPoints())) {
					// A fractional maxPoints such as "100.5" is cut to whole points, 100.
					nextReward = (int) Double.parseDouble(redeemableItem.getMaxPoints());
					break;
				} else if (!TextUtils.isEmpty(redeemableItem.getDiscountAmount())) {
					dollarAmount = Double.parseDouble(redeemableItem.getDiscountAmount());
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (dollarAmount > 0) {
			dollarAmount = NetworkUtils.roundOff(dollarAmount);
		}
		
		// When no item is above the balance, nextReward stays 0 and 0 is stored.
		if (nextReward > 0){
			// The balance is cut to whole points first: 200 minus 120.7 gives 80.
			nextReward = nextReward - (int) pointBalance;
		}
		
		MyApplication.getInstance().setRewardAmount(dollarAmount);
		MyApplication.getInstance().setPointsToNextReward(nextReward);
	}

	/**
	 * Builds the real strip with a click listener, horizontal layout, edge spacing and overscroll.
	 * Once it exists, it acts on the launch intent's deep link and shortcut action, so those
	 * screens open only after the strip is ready.
	 */
	private void setupCardRecyclerView() {

		cardRecyclerView = (StickyRecyclerView) findViewById(R.id.card_recycler_view);


		layoutManager = new LinearLayoutManager( this);
		cardRecyclerView.setLayoutManager(layoutManager);


		HomeCard homeCard = new HomeCard(this);
		MyApplication.getInstance().setHomeCards(homeCard.getHomeCards());
		cardAdapter = new LandingCardAdapter( this, MyApplication.getInstance().getHomeCards(), this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics screenMetrics = new DisplayMetrics();
		display.getMetrics(screenMetrics);

		float logicalDensity = getResources().getDisplayMetrics().density;
		// Half the screen width in dp: a 1080 px screen at density 3 gives 360 dp, so 180; minus
		// 65 gives 115 dp, or 345 px of edge spacing.
		int dp = (int) (screenMetrics.widthPixels / logicalDensity / 2);
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp - 65, getResources().getDisplayMetrics());

		horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		
		cardRecyclerView.setLayoutManager(horizontalLayoutManager);
		cardRecyclerView.addItemDecoration(new EdgeSpacingDecoration(pixels));
		cardRecyclerView.setAdapter(cardAdapter);

		OverScrollDecoratorHelper.setUpOverScroll(cardRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
		handleDeepLink(getIntent().getStringExtra(getString(R.string.link_str)));
		handleShortcutAction();
	}

	/**
	 * Needs cardRecyclerView to exist; onNewIntent calls it only after checking that. A new
	 * adapter is used rather than updating the old one.
	 */
	private void refreshCardRecyclerView() {
		HomeCard homeCard = new HomeCard(this);
		MyApplication.getInstance().setHomeCards(homeCard.getHomeCards());
		cardAdapter = new LandingCardAdapter( this, MyApplication.getInstance().getHomeCards(), this);
		cardRecyclerView.setAdapter(cardAdapter);
	}
	
	/**
	 * Only the part before the first question mark is compared, ignoring case, so a link such as
	 * a?b=1 is matched as a. Profile, account history and news need a signed-in user; offers,
	 * invite friends and games do not. Empty or unmatched links do nothing.
	 */
	private void handleDeepLink(String link)
	{
			String scheme = "";
			if (!TextUtils.isEmpty(link)) {
				scheme = link.split("\\?")[0];
			}
			if (!TextUtils.isEmpty(scheme)) {

				if (scheme.equalsIgnoreCase(getString(R.string.edit_profile)) && SessionManager.getInstance().getUser() != null) {
					startActivity(new Intent(getString(R.string.INTENT_EDIT_PROFILE)));
				}
				else if (scheme.equalsIgnoreCase(getString(R.string.account_history)) && SessionManager.getInstance().getUser() != null) {
					startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
				}
				else if (scheme.equalsIgnoreCase(getString(R.string.invite_friends))) {
					startActivity(new Intent(getString(R.string.INTENT_INVITE_FRIENDS)));
				}
				else if (scheme.equalsIgnoreCase(getString(R.string.offers_deeplink))) {
					startActivity(new Intent(getString(R.string.INTENT_NEWS_OFFERS)));
				}
				else if (scheme.equalsIgnoreCase(getString(R.string.news)) && SessionManager.getInstance().getUser() != null) {
					startActivity(new Intent(getString(R.string.INTENT_NEWS)));
				}
				else if (scheme.equalsIgnoreCase(getString(R.string.str_game_deeplink)) || scheme.equalsIgnoreCase(getString(R.string.str_games_deeplink))) {
					startActivity(new Intent(LandingActivity.this, GameLauncherActivity.class));
				}
			}
	}

	/**
	 * The launch intent's action is compared exactly, with case, against three shortcut actions;
	 * any other action is ignored.
	 */
	protected void handleShortcutAction() {
		if (getIntent().getAction() != null)
		{
			if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_REWARDS)))
			{
					startActivity(new Intent(getString(R.string.INTENT_HOME)));
			}
			else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_OFFERS)))
			{
				startActivity(new Intent(getString(R.string.INTENT_NEWS_OFFERS)));
			}
			else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_STORELOCATOR)))
			{
				startActivity(new Intent(getString(R.string.INTENT_STORE_LOCATOR)));
			}
		}
	}


	@Override
	public void onResume()
	{
		// Without a network nothing below runs, not even the receiver registration.
		super.onResume();

		if (NetworkUtils.isNetworkAvailable(this))
		{
			try {
				// A failure here is printed and the resume continues.
				registerReceiver(refreshReceiver, new IntentFilter(AppConstants.ACTION_REFRESH_HOME));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			// A signed-in user with no stored balance goes through the balance request; otherwise
			// the map and cards are refreshed directly.
			if (SessionManager.getInstance().getUser() != null
						&& SessionManager.getInstance().getBalanceDetails() == null)
			{
				fetchBalanceForResume();
			}
			else {

				// Same selection rule as in fetchBalanceForResume: a selection that differs from
				// the favourite is re-checked, otherwise the favourite is chosen when one exists.
				if ((this.selectedLocation != null) && !this.selectedLocation.equals(AppUtils.findFavouriteLocation())) {
					updateSelectedLocation();
				}
				else if (AppUtils.findFavouriteLocation() != null) {
					this.selectedLocation = AppUtils.findFavouriteLocation();
					updateSelectedLocation();
				}

				// Runs only after a card tap set refreshCards, so returning from a card's screen
				// reloads the card data.
				if (refreshCards && cardAdapter != null) {
					MyApplication.getInstance().setHomeCards( new HomeCard(LandingActivity.this).getHomeCards());
					cardAdapter.updateCards(MyApplication.getInstance().getHomeCards());
					refreshCards = false;
					if (defaultRecyclerView != null) {
						defaultRecyclerView.getRecycledViewPool().clear();
					}
					cardAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try {
			// The receiver may not be registered when onResume skipped it for lack of network;
			// unregisterReceiver then throws, and the catch lets the pause finish.
			this.unregisterReceiver(refreshReceiver);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}

	@Override
	public void onMapLoaded() {
		// addMarkers dereferences businessLocations and googleMap: a config without locations
		// gets no markers.
		if (businessLocations != null) addMarkers();
		// Camera: with no helper or location turned off, the default view; with a last fix whose
		// latitude is not 0, updateLocation picks a nearby store; otherwise the default view.
		if (businessLocations != null) {

			if (this.locationHelper == null || !this.locationHelper.isLocationEnabled()) {
				showDefaultLocation();
			}
			else if (this.lastLocation != null && !(this.lastLocation.getLatitude() == 0)) {
				updateLocation(this.lastLocation);
			}
			else {
				showDefaultLocation();
			}

		}
		// Signed-in users get the strip from the balance response; guests get it built or reloaded
		// here.
		if (SessionManager.getInstance().getUser() != null) {
			fetchBalance();
		}
		else {
			hideDefaultRecycler();
			
			if (cardRecyclerView == null) {
				setupCardRecyclerView();
			} else if (cardAdapter != null) {
				MyApplication.getInstance().setHomeCards( new HomeCard(LandingActivity.this).getHomeCards());

				cardAdapter.updateCards(MyApplication.getInstance().getHomeCards());
				refreshCards = false;
			}
			else {
				setupCardRecyclerView();
			}

		}

	}

	@Override
	protected void onBusinessConfigLoaded() {
		// Reads the locations before the map is requested, so they are set when onMapLoaded runs;
		// without a network the map is not requested here.
		this.businessLocations = SessionManager.getInstance().getCard().getBusinessLocation();

			if (NetworkUtils.isNetworkAvailable(this)) {
				initMap();
			}
	}

	private void initMap(){
		final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
		// getMapAsync calls onMapReady on this activity when the map is ready.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap)
	{
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setCompassEnabled(true);
		this.googleMap.getUiSettings().setZoomControlsEnabled(true);
		this.googleMap.getUiSettings().setMapToolbarEnabled(false);
		this.googleMap.setOnMapClickListener(this);
		// Registering the load callback is what later triggers onMapLoaded and the rest of the
		// screen setup.
		this.googleMap.setOnMapLoadedCallback(this);
	}

	/**
	 * A tap anywhere on the map opens the store locator; REORDER_TO_FRONT brings an existing
	 * instance forward instead of stacking a new one.
	 */
	@Override
	public void onMapClick(final LatLng latLng) {
		Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Needs googleMap and businessLocations set. Each marker's title is the store name, and an
	 * info-window tap opens the first store in the current, distance-sorted order with that name.
	 */
	protected void addMarkers() {

		for (int i = 0; i < this.businessLocations.size(); i++) {
			BusinessLocation businessLocation = this.businessLocations.get(i);
			MarkerOptions options = new MarkerOptions().position(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			Marker marker = googleMap.addMarker(options);
			marker.setTitle(businessLocation.getName());
		}

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(final Marker marker) {
				for (int i = 0; i < LandingActivity.this.businessLocations.size(); i++) {
					if (LandingActivity.this.businessLocations.get(i).getName().equals(marker.getTitle())) {
						startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", LandingActivity.this.businessLocations.get(i)));
						break;
					}
				}
			}
		});

	}

	/**
	 * With no map nothing happens. A signed-in user with a favourite gets that store, which also
	 * becomes the selection; everyone else gets the fixed default view.
	 */
	private void showDefaultLocation() {
		if (googleMap == null) {
			return;
		}
		else if (SessionManager.getInstance().getUser() != null
				&& AppUtils.findFavouriteLocation() != null)
		{
			moveCameraTo(AppUtils.findFavouriteLocation());
			selectedLocation = AppUtils.findFavouriteLocation();
		}
		else {
			moveCameraToDefault();
		}
	}


	/**
	 * MapsInitializer.initialize runs before CameraUpdateFactory is used, because the factory
	 * needs the maps library initialized.
	 */
	private void moveCameraTo(BusinessLocation businessLocation) {

		if (googleMap != null) {
			MapsInitializer.initialize(this);
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()), zoomLevel);
			googleMap.moveCamera(center);
		}
	}

	/**
	 * Its only caller, showDefaultLocation, has already returned when googleMap is null.
	 */
	private void moveCameraToDefault() {

		MapsInitializer.initialize(this);
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(41.7958624, -88.0091563), zoomLevel);
		googleMap.moveCamera(center);
	}

	protected void moveCameraToLocation(BusinessLocation businessLocation) {

		if (googleMap != null) {
			MapsInitializer.initialize(this);
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()), zoomLevel);
			googleMap.moveCamera(center);
		}
	}

	/**
	 * Store the map is centred on; the resume paths compare it with the favourite.
	 */
	protected BusinessLocation selectedLocation;
	/**
	 * Relies on the list being sorted by distance, so the first store within the radius is the
	 * nearest: with distances 1.2, 3.4 and 7.0 and radius 5, the first store is chosen. When one
	 * is found, a signed-in user's favourite still takes precedence. No store in range, or a
	 * distance that will not parse (such as one never set), falls back to showDefaultLocation.
	 */
	public void updateSelectedLocation() {
		if (this.businessLocations != null && this.businessLocations.size() > 0) {
			try {
				// This local shadows the field; the field changes only in the favourite branch.
				BusinessLocation selectedLocation = null;
				boolean isLocationFound = false;
				// Find the first location within the search radius
				for (int i = 0; i < this.businessLocations.size(); i++) {
					if (Double.parseDouble(this.businessLocations.get(i).getDistance()) <= this.searchRadius) {
						selectedLocation = this.businessLocations.get(i);
						isLocationFound = true;
						break;
					}
				}

				// If a location is found, move the camera
				if (isLocationFound && selectedLocation != null) {
					if ((SessionManager.getInstance().getUser() != null) && AppUtils.findFavouriteLocation() != null) {
						moveCameraTo(AppUtils.findFavouriteLocation());
						this.selectedLocation = AppUtils.findFavouriteLocation();
					}
					else {
						moveCameraToLocation(selectedLocation);
					}

				}
				else
					showDefaultLocation();
			}
			catch (Exception e) {
				e.printStackTrace();
				showDefaultLocation();
			}
		}
	}

	/**
	 * Writes each store's distance as a string; a null location clears every distance and skips
	 * the sort.
	 */
	protected void updateDistances(LatLng location) {
		for (int i = 0; i < this.businessLocations.size(); i++) {

			BusinessLocation businessLocation = this.businessLocations.get(i);
			LatLng businessLocationLatLng = new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude());
			if (location != null) {
				this.businessLocations.get(i).setDistance(String.valueOf(NetworkUtils.distanceBetween(location, businessLocationLatLng)));
			}
			else {
				this.businessLocations.get(i).setDistance(null);
			}
		}

		if (location != null) {
			sortByDistance();
		}
	}

	/**
	 * Sorts in place, nearest first; every distance must parse, which updateDistances ensures by
	 * setting them all just before.
	 */
	protected void sortByDistance() {
		Collections.sort(this.businessLocations, new Comparator()
		{

			@Override
			public int compare(final Object left, final Object right) {
				return compareLocations((BusinessLocation) left, (BusinessLocation) right);
			}

			public int compareLocations(final BusinessLocation leftLoc, final BusinessLocation rightLoc)
			{
				Double left = Double.valueOf(Double.parseDouble(leftLoc.getDistance()));
				Double right = Double.valueOf(Double.parseDouble(rightLoc.getDistance()));
				return left.compareTo(right);
			}
		});
	}

	/**
	 * Clears the stored selected location in the current_user preferences, using null and -1 as
	 * the cleared values, then opens the store list for a result. commit writes synchronously, so
	 * the list screen reads the cleared values.
	 */
	protected void openStoreList(){

		Intent intent = new Intent(getString(R.string.INTENT_STORE_LIST));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SharedPreferences.Editor prefsEditor = LandingActivity.this.getSharedPreferences("current_user", Context.MODE_PRIVATE)
				.edit();
		prefsEditor.putString(getString(R.string.selectd_location), null);
		prefsEditor.putInt(getString(R.string.location_id), -1);
		prefsEditor.putFloat(getString(R.string.lattitude), -1);
		prefsEditor.putFloat(getString(R.string.longitude), -1);
		prefsEditor.putString(getString(R.string.validation_type), null);
		prefsEditor.commit();
		startActivityForResult(intent, 7007);

	}

	/**
	 * A successful result from the store list, request 7007, opens the reward redemption screen;
	 * other request codes go to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 7007:
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(LandingActivity.this, CustomRewardRedeemActivity.class));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Scrolls the tapped card towards the centre, records point-card taps and sets refreshCards so
	 * the next resume reloads the cards. The store-list action goes through openStoreList to get a
	 * result back; any other card intent starts directly.
	 */
	@Override
	public void onCardClick(View view, HomeCard card, int position)
	{
		scrollCardsTo(position);
		if (card.getCardType() == HomeCard.CardType.POINTCARD) {
			MyApplication.getInstance().setPointCardClicked(true);
		}

		refreshCards = true;
		if (card.getIntent() != null) {
			if (!TextUtils.isEmpty(card.getIntent().getAction()) && card.getIntent().getAction().equals(getString(R.string.INTENT_STORE_LIST))) {
				openStoreList();
			}
			else {
				startActivity(card.getIntent());
			}
		}
	}

	// Scrolls the card list so that the tapped card moves towards the center
	private void scrollCardsTo(int position)
	{
		int lastItemPosition = horizontalLayoutManager.findLastVisibleItemPosition();
		int firstItemPosition = horizontalLayoutManager.findFirstVisibleItemPosition();

		View firstView = horizontalLayoutManager.findViewByPosition(firstItemPosition);
		View lastView = horizontalLayoutManager.findViewByPosition(lastItemPosition);

		int recyclerViewWidth = cardRecyclerView.getWidth();
		// The middle index of the visible range decides the direction; tapping that card scrolls
		// nothing.
		int centerPosition = (firstItemPosition + lastItemPosition) / 2;
		int lastCenterLeftOffset = (recyclerViewWidth - lastView.getWidth()) / 2;
		int firstCenterLeftOffset = ((recyclerViewWidth - firstView.getWidth()) / 2);
		firstCenterLeftOffset += firstView.getWidth();
		int lastRightOffset = lastView.getLeft();
		int firstRightOffset = firstView.getRight();
		// Moves the last visible card's left edge to where a centred card would start. Example:
		// width 1000, cards 300 wide, last card left at 800: (1000 - 300) / 2 = 350, so scroll
		// 450.
		int scroll = lastRightOffset - lastCenterLeftOffset;
		// Moves the first visible card's right edge to where a centred card would end: 350 + 300 =
		// 650; a right edge at 250 gives 400, applied as a scroll of -400.
		int reverseScroll = firstCenterLeftOffset - firstRightOffset;

		if (position > centerPosition) {
			cardRecyclerView.smoothScrollBy(scroll, 0);
		}
		else if (position < centerPosition) {
			cardRecyclerView.smoothScrollBy(-reverseScroll, 0);
		}
	}

	/**
	 * Shows guest cards through an adapter built without a click listener, so taps here do
	 * nothing; spacing is computed as in setupCardRecyclerView.
	 */
	private void setupDefaultRecycler() {

		defaultRecyclerView = (RecyclerView) findViewById(R.id.default_recycler_card_view);
		HomeCard homeCard = new HomeCard(this);
		MyApplication.getInstance().setHomeCards( homeCard.getGuestCards());
		cardAdapter = new LandingCardAdapter( this, MyApplication.getInstance().getHomeCards());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics screenMetrics = new DisplayMetrics();
		display.getMetrics(screenMetrics);

		float logicalDensity = getResources().getDisplayMetrics().density;
		int dp = (int) (screenMetrics.widthPixels / logicalDensity / 2);
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp - 65, getResources().getDisplayMetrics());

		CustomLayoutManager placeholderLayoutManager = new CustomLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		defaultRecyclerView.setLayoutManager(placeholderLayoutManager);
		defaultRecyclerView.addItemDecoration(new EdgeSpacingDecoration(pixels));
		defaultRecyclerView.setAdapter(cardAdapter);
	}

	/**
	 * Horizontal layout that refuses horizontal scrolling, so the placeholder strip stays still.
	 */
	public class CustomLayoutManager extends LinearLayoutManager {
		public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public boolean canScrollHorizontally() {
			return false;
		}
	}
	
	/**
	 * From Lollipop on, posts an expanded big-text notification under the given id. Below that, a
	 * compat notification is always posted under id 0, so each one replaces the previous one. Both
	 * use a PendingIntent with request code 0.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void showNotification(String message, Intent intent, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification.Builder builder = new Notification.Builder(this);

			// An existing PendingIntent for an equal intent takes this intent's extras.
			builder.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.app_name))
					.setContentText(message)
					.setSmallIcon(R.drawable.aurelios)
					.setLargeIcon(
							BitmapFactory.decodeResource(this.getResources(),
									R.drawable.ic_launcher))
					.setContentIntent(
							PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true);

			Notification notification = new Notification.BigTextStyle(builder)
					.bigText(message).build();
			notificationManager.notify(id, notification);
		} else {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification;

			notification = new NotificationCompat.Builder(this)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_launcher).setTicker(message)
					.setContentTitle(getString(R.string.galberia_app_name)).setContentText(message)
					.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true).build();
			nm.notify(0, notification);
		}
	
	}


}
