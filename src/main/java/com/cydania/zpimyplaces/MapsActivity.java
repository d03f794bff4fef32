/*
 * Shows a Google map centred on a starting point taken from the intent, draws places returned by a
 * Parse cloud function for the visible area, and tracks the user's position with fused location
 * updates. Each finished camera move calls getPlaces, which sends the camera target, visible
 * bounds, radius and chosen categories to the cloud. The result becomes places, and setUpMap
 * redraws the markers from it. The marks list and markedPlaces map pair each drawn marker with its
 * place. The shown, currMarker and currPlace fields record the open info window: the info window
 * adapter sets them and map clicks clear them. The API client is connected in onCreate and
 * onResume, location updates start in onConnected, and onPause stops them and disconnects.
 */
package com.cydania.zpimyplaces;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

public class MapsActivity extends ActionBarActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Removed and re-added, not moved, by setUpMap and onLocationChanged, so only one user marker
	 * is on the map at a time.
	 */
	Marker currentLocationMarker; // Marker of current position - user
	SeekBar radiusBar;
	/**
	 * setUpMap keeps this marker across refreshes and reopens its info window.
	 */
	Marker currMarker; // current marker of place for which user has opened
	// information window
	GooglePlace currPlace; // current place for which user has opened
	// information window
	private GoogleMap mMap; // Might be null if Google Play services APK is not
	// available.

	boolean first = true;
	/**
	 * True while a place marker's info window is open; cleared by a map click or when the user
	 * marker's window is built.
	 */
	boolean shown;

	static HashMap<String, String> params = new HashMap<String, String>();

	ArrayList<GooglePlace> placesForList;

	/**
	 * Every place marker currently drawn; each one also has an entry in markedPlaces mapping it to
	 * its place, and both are pruned together in setUpMap.
	 */
	ArrayList<Marker> marks;
	ArrayList<GooglePlace> places;
	HashMap<Marker, GooglePlace> markedPlaces;

	GoogleApiClient mGoogleApiClient;
	/**
	 * Starts from the intent extras and is replaced only when a fix lands more than 20 m away.
	 */
	LatLng currLocation;

	VisibleRegion currentVisible;

	Circle circle;
	LocationRequest mLocationRequest;

	SeekBar notificationBar;

	/**
	 * Read by onConnected to decide whether to start updates once the asynchronous connect
	 * finishes.
	 */
	boolean mRequestingLocationUpdates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		// The request is built before connect is called, because onConnected passes
		// mLocationRequest to startLocationUpdates.
		buildGoogleApiClient();
		createLocationRequest();
		if (!mGoogleApiClient.isConnected())
			mGoogleApiClient.connect();
		// Set here so that when the pending connection completes, onConnected starts the updates.
		mRequestingLocationUpdates = true;
		setContentView(R.layout.activity_maps);
		// Kept in a static field so the info window adapter can load fonts from the assets.
		context = getApplicationContext();

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.custom_actionbar_map,
				null);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.title_text);
		Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/BebasNeue Bold.otf");

		mTitleTextView.setText("My Places");
		mTitleTextView.setTypeface(myCustomFont);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		places = new ArrayList<GooglePlace>();
		placesForList = new ArrayList<GooglePlace>();
		marks = new ArrayList<Marker>();
		markedPlaces = new HashMap<Marker, GooglePlace>();
		// Starting location passed in the intent extras
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras; a missing "lat" or "long" key reads as 0.0.
		currLocation = new LatLng(b.getDouble("lat"), b.getDouble("long"));
		// Needs currLocation already set, since it becomes the initial camera target.
		setUpMapIfNeeded();
		// Every finished camera move, including ones caused by centView or the first location fix,
		// triggers a new cloud query.
		// Without Google Play services there is no map to listen to.
		if (mMap != null) {
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition arg0) {
					getPlaces();
				}
			});
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					View v;
					// A marker not in marks (in this class, the user-location marker) gets the
					// plain layout and clears the selection.
					if (marks.indexOf(marker) == -1) {
						v = getLayoutInflater().inflate(R.layout.currentlocatoninfo,
								null);
						shown = false;
						currMarker = null;
						currPlace = null;

					} else {
						currMarker = marks.get(marks.indexOf(marker));

						currPlace = markedPlaces.get(marker);
						shown = true;
						v = getLayoutInflater().inflate(R.layout.mapinfowindow, null);
						GooglePlace currPlace = markedPlaces.get(marker);
						TextView name = (TextView) v.findViewById(R.id.infoTitle);
						name.setTypeface(Typeface.createFromAsset(context.getAssets(),
								"fonts/BebasNeue Bold.otf"));
						TextView address = (TextView) v.findViewById(R.id.infoAddress);
						TextView likes = (TextView) v.findViewById(R.id.likedisliketext);
						likes.setTypeface(Typeface.createFromAsset(context.getAssets(),
								"fonts/Roboto-Bold.ttf"));
						TextView category = (TextView) v.findViewById(R.id.infoCategory);
						ProgressBar rating = (ProgressBar) v
								.findViewById(R.id.infoProgress);
						TextView likeDislike = (TextView) v
								.findViewById(R.id.likedisliketext);
					
						name.setText(currPlace.getName().toUpperCase());
						address.setText(currPlace.getAddress());
						// Bar max is likes plus dislikes and progress is likes, e.g. 3 likes and 1
						// dislike give max 4, progress 3 and the text "3/1".
						rating.setMax(currPlace.getNumberOfLikes()
								+ currPlace.getNumberOfDislikes());
						rating.setProgress(currPlace.getNumberOfLikes());
						likeDislike.setText(currPlace.getNumberOfLikes() + "/"
								+ currPlace.getNumberOfDislikes());
						ArrayList<String> cats = currPlace.getCategories();

						// List.toString gives "[a, b]", so stripping the first and last characters
						// leaves "a, b"; a length of 2 means "[]", and the inflated text is left
						// as is.
						String cat = cats.toString();
						if (cat.length() > 2) {
							category.setText(cat.substring(1, cat.length() - 1));
						}
					}
					return v;

				}

				@Override
				public View getInfoContents(Marker marker) {

					// getInfoWindow always returns a view, so the map uses it for the whole window
					// and this method is not used for content.
					return null;
				}
			});

			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {
					// With shown false and currMarker null, the next setUpMap removes every place
					// marker.
					shown = false;
					currMarker = null;
					currPlace = null;

				}
			});
			mMap.getUiSettings().setMapToolbarEnabled(false);
		}

		radiusBar = (SeekBar) findViewById(R.id.radiusSlider);
		radiusBar.setProgress(Constans.radius);

		radiusBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Values under 50 are clamped, e.g. progress 30 stores 50 and 120 stores
						// 120; the radius is only sent on the next getPlaces.
						if (progress < 50)
							Constans.radius = 50;

						else {
							Constans.radius = progress;
						}

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mRequestingLocationUpdates = true;
		Log.e("on resume,con,req", mGoogleApiClient.isConnected() + ","
				+ mRequestingLocationUpdates);
		// onPause disconnects, so the client reconnects here; onConnected then restarts updates
		// because the flag was just set.
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
		if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
			Log.e("powinno", "szukac lokalizacji");
			startLocationUpdates();
		}
		setUpMapIfNeeded();
		TextView chosenCats = (TextView) findViewById(R.id.chosenCats);
		if (chosenCats != null) {
			// Same bracket-stripping as the info window, e.g. "[bar, cafe]" is shown as "Chosen:
			// bar, cafe".
			if (Constans.chosencategories.size() == 0) {
				chosenCats.setText("No categories chosen");
			} else {
				chosenCats.setText("Chosen: "
						+ Constans.chosencategories.toString().substring(
								1,
								Constans.chosencategories.toString().length() - 1));
			}

		}

	}

	/**
	 * Obtains the map from the {@link SupportMapFragment} if it has not been
	 * obtained yet and moves the camera to the current location.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The Map is verified. It is now safe to manipulate the map.

				CameraPosition camera = new CameraPosition.Builder().target(currLocation)
						.zoom(15).build();
				mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
				if (shown)
					currMarker.showInfoWindow();
			}
		}

	}

	public void getPlaces() {
		// Reads the projection and camera from mMap, so the map must already exist when this is
		// called.
		currentVisible = mMap.getProjection().getVisibleRegion();
		
		LatLng currCameraPosition = mMap.getCameraPosition().target;
		
		// A fresh local map per request; it shadows the static params field.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", Constans.testUser);
		// Every value must be a string, so the category list is sent as a JSON array and the
		// numbers as decimal text.
		params.put("categories", new Gson().toJson(Constans.chosencategories));
		params.put("radius", Integer.toString(Constans.radius));
		params.put("latitude",
				Double.toString(currCameraPosition.latitude));
		params.put("longitude",
				Double.toString(currCameraPosition.longitude));
		
		// nearLeft and farRight serve as the south-west and north-east corners; disabling tilt and
		// rotation below keeps the visible region an unrotated rectangle, so these corners bound
		// it.
		params.put("southwest_latitude",
				Double.toString(currentVisible.nearLeft.latitude));
		params.put("southwest_longitude",
				Double.toString(currentVisible.nearLeft.longitude));
		params.put("northeast_latitude",
				Double.toString(currentVisible.farRight.latitude));
		params.put("northeast_longitude",
				Double.toString(currentVisible.farRight.longitude));
		
		ParseCloud.callFunctionInBackground("getDataForMap", params,
				new FunctionCallback<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void done(String result, ParseException e) {
						if (e == null) {
							try {
								// On a cloud error or a parse exception, places and the drawn
								// markers are left unchanged.
								places = (ArrayList<GooglePlace>) ServerConnection
										.parseGoogleParse(result.trim()).clone();
								setUpMap();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

					}
				});
		mMap.getUiSettings().setTiltGesturesEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);

	}

	public void setUpMap() {
		// Draw samples on map

		ArrayList<Marker> toRemove = new ArrayList<Marker>();
		// Markers are collected rather than removed here, so marks is not changed while it is
		// iterated; e.g. with five markers and one open, four are queued when shown is true, and
		// all five when nothing is selected.
		for (Marker m : marks) {
			if (shown) {
				if (m != currMarker) {
					toRemove.add(m);
					markedPlaces.remove(m);
				}
			} else {
				if (currMarker == null && !shown) {

					toRemove.add(m);
					markedPlaces.remove(m);
				}
			}

		}
		if (currentLocationMarker != null)
			currentLocationMarker.remove();
		for (GooglePlace p : places) {
			// Favourite places get a separate pin; every place, including the one already shown,
			// gets a new marker.
			if (p.isFavourite()) {
				marks.add(mMap
						.addMarker(new MarkerOptions().position(
								new LatLng(p.getLatitude(), p.getLongitude()))
								.icon(BitmapDescriptorFactory
										.fromResource(R.mipmap.pin_favourite_big2))
										.flat(true)
										));

				// The marker just appended is last in marks, which pairs it with its place.
				markedPlaces.put(marks.get(marks.size() - 1), p);
			}
			if (!p.isFavourite()) {
				marks.add(mMap
						.addMarker(new MarkerOptions().position(
								new LatLng(p.getLatitude(), p.getLongitude()))
								.icon(BitmapDescriptorFactory
										.fromResource(R.mipmap.pin))
										.flat(true)
										));

				markedPlaces.put(marks.get(marks.size() - 1), p);
			}
			
			}
		
		if (currentLocationMarker != null)
		currentLocationMarker.remove();
		// Redrawn after the place markers with the latest currLocation.
		currentLocationMarker = mMap.addMarker(new MarkerOptions()
				.position(currLocation)
				.snippet("U are here")
				.icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.currenticon)).flat(true).title("Current position"));
		// Old markers are removed only after the new ones are added.
		for (Marker m : toRemove) {
			m.remove();
		}

		marks.removeAll(toRemove);
		// Reopening the window runs the adapter again, which sets currMarker and currPlace from
		// the kept marker.
		if (currMarker != null && !currMarker.isInfoWindowShown())
			currMarker.showInfoWindow();
	}

	// method to change activity to list
	public void gotoList(View view) {
		// This activity finishes before List starts; gotoCat does not finish, so returning resumes
		// this activity and onResume refreshes the category text.
		finish();
		final Intent i = new Intent(this, List.class);
		startActivity(i);
	}

	// method to change activity to categaries
	public void gotoCat(View view) {
		final Intent i = new Intent(this, categoriesActivity.class);
		startActivity(i);
	}

	// method which centering view on current location of user
	public void centView(View view) {

		if (mMap != null)
			mMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));

	}

	// method to show or hide menu
	public void showHide(View view) {
		final LinearLayout m = (LinearLayout) findViewById(R.id.menuLayout);
		TextView chosenCats = (TextView) findViewById(R.id.chosenCats);
		if (chosenCats != null) {
			if (Constans.chosencategories == null
					|| Constans.chosencategories.size() == 0) {
				chosenCats.setText("No categories chosen");
			} else {
				chosenCats.setText("Chosen: "
						+ Constans.chosencategories.toString().substring(
								1,
								Constans.chosencategories.toString().length() - 1));
			}

		}
		Log.e("kategorie", Constans.chosencategories.toString() + ","
				+ Constans.chosencategories.size());
		// Closing saves the settings and fetches again when the slide-out ends, so a new radius or
		// category set is used; opening disables the map and shows the dark overlay only after the
		// slide-in ends.
		if (m.getVisibility() == View.VISIBLE) {
			Constans.saveSettings(this.getApplicationContext());
			m.setVisibility(View.GONE);

			Animation bottomDown = AnimationUtils.loadAnimation(this,
					R.anim.abc_slide_out_top);

			bottomDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getPlaces();
				}
			});
			m.startAnimation(bottomDown);
			View b = findViewById(R.id.blackFill);
			b.setVisibility(View.INVISIBLE);
			View v = findViewById(R.id.map);
			enableDisableView(v, true);
		} else {
			final View b = findViewById(R.id.blackFill);
			b.setVisibility(View.INVISIBLE);
			m.setVisibility(View.VISIBLE);
			radiusBar.setProgress(Constans.radius);
			View v = findViewById(R.id.map);
			enableDisableView(v, false);
			Animation bottomDown = AnimationUtils.loadAnimation(this,
					R.anim.abc_slide_in_top);
			bottomDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					b.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					b.setVisibility(View.VISIBLE);
				}
			});
			m.startAnimation(bottomDown);

		}
	}

	/**
	 * Recurses through the tree, so the view and every descendant get the same enabled state.
	 */
	public void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}

	/**
	 * Google;s Api connecting services and location services
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Updates are wanted every 15 s but accepted as often as every 10 s, at balanced power
		// accuracy.
		mLocationRequest.setInterval(15000);
		mLocationRequest.setFastestInterval(10000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The flag is cleared by stopLocationUpdates in onPause and set again in onResume before
		// reconnecting.
		if (mRequestingLocationUpdates)
			startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	protected void startLocationUpdates() {
		mRequestingLocationUpdates = true;
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
				mLocationRequest, this);
	}

	protected void stopLocationUpdates() {
		mRequestingLocationUpdates = false;
		// Updates are only ever requested on a connected client.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
					this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("pauza", "onPause");
		// Updates are removed before disconnecting, since removal needs a connected client.
		stopLocationUpdates();
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// distanceBetween writes the distance in metres into results[0].
		float[] results = new float[1];
		Location.distanceBetween(currLocation.latitude, currLocation.longitude,
				location.getLatitude(), location.getLongitude(), results);
		Log.e("dystans", Float.toString(results[0]));
		Log.e("stara lokacja", currLocation.toString());
		Log.e("nowa lokacja", location.toString());
		// Fixes within 20 m are ignored, e.g. 15 m leaves everything as is while 25 m moves the
		// user marker; this alone does not fetch places.
		if (results[0] > 20) {
			currLocation = new LatLng(location.getLatitude(), location
					.getLongitude());
			if (currLocation != null){
				if(currentLocationMarker!= null)
					currentLocationMarker.remove();
					currentLocationMarker = mMap.addMarker(new MarkerOptions()
							.position(currLocation)
							.snippet("U are here")
							.icon(BitmapDescriptorFactory
									.fromResource(R.mipmap.currenticon)).flat(true).title("Current position"));
				
				// Only the first fix that passes the 20 m test moves the camera; later ones just
				// move the marker.
				if (first) {
					mMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));
					first = false;
				}
			}
		}

	}

	private static Context context;

}
