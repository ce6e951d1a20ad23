/*
 * Shows one recorded trip on a Baidu map next to a list of its driving warnings. The constructor
 * sets up the map from a child map fragment and calls updateTripOnMap, which fills the date and
 * distance labels and starts a background task. That task parses the trip's path file and events
 * file into a TripData kept in a static field, so all instances share it and a trip already parsed
 * is reused. Back on the UI thread it draws the route, start and end flags and one marker per
 * warning location, then binds those markers to the list. Tapping a list row or a marker opens the
 * same info window, because list rows and _mapEvents share one order.
 */
package com.dalnetix.drivesmart.util;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.RouteItemBaidu;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.recorder.DriveRecorder.WarningLevel;
import com.dalnetix.drivesmart.recorder.DriveRecorder.WarningType;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.view.RouteListAdapterBaidu;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for both the warning list and the map markers, so either one can
 * open the same info window.
 */
public class RouteViewHelperBaidu implements
		AdapterView.OnItemClickListener,
		BaiduMap.OnMarkerClickListener {

	private static final String TAG = "RouteViewHelper";
	private static final String FINISH_LINE = "==";

	private RouteListAdapterBaidu _routeListAdapter;
	private TextView _txtDateRoute;
	private TextView _txtDistanceRoute;
	private ListView _listViewRoute;
	/**
	 * Markers currently on the map, one per list row and in row order; onItemClick and
	 * onMarkerClick turn a row position into a marker, and a marker into a row position, through
	 * this list.
	 */
	public final List<RouteItemBaidu> _mapEvents = new ArrayList<RouteItemBaidu>();
	private SlideMenuFragment _fragment;

	private SupportMapFragment _mapFragment;
	private BaiduMap _map;
	/**
	 * Static, so parsed path and event data outlive this helper and are shared by every instance;
	 * PrepareMapTask decides whether it can be reused.
	 */
	private static TripData _tripData;
	/**
	 * Holds the reason the last path parse produced no path; errorDialogMap appends it to its
	 * message.
	 */
	private String errorCanShowMap;

	public RouteViewHelperBaidu(Trip trip, SlideMenuFragment fragment,
			View view, int mapId) {


        _fragment = fragment;
		_listViewRoute = (ListView) view.findViewById(R.id.listViewRoute);
		_txtDateRoute = (TextView) view.findViewById(R.id.txtDateRoute);
		_txtDistanceRoute = (TextView) view
				.findViewById(R.id.txtDistanceRoute);
        // The map fragment is looked up among the fragment's children by mapId; if it is missing,
        // _map stays null and no trip is loaded here.
        _mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(mapId);
        if (_mapFragment != null) {
			_mapFragment.getMapView().showZoomControls(false);
			_map = _mapFragment.getBaiduMap();
			// Registered before any marker is drawn, so every warning marker added later reports
			// its clicks to onMarkerClick.
			_map.setOnMarkerClickListener(RouteViewHelperBaidu.this);
			_map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			_map.setMyLocationEnabled(false);
			_map.getUiSettings().setCompassEnabled(true);
			updateTripOnMap(trip);
		}
	}

	public void updateTripOnMap(Trip _trip) {
		try {
			// The date label is only set when the trip has a start date; otherwise it keeps
			// whatever text it had.
			if (_txtDateRoute != null && _trip.getStartDate() != null) {
				String date = UtilsDate.formatLong(_trip.getStartDate());
				_txtDateRoute.setText(date);
			}
			if (_txtDistanceRoute != null) {
				_txtDistanceRoute.setText(UtilsView.formatDistance(
						_trip.getTotalDistance(), R.string.my_account_num_kms));
			}

			// File parsing runs off the UI thread; an AsyncTask can run only once, so each update
			// needs a new task.
			PrepareMapTask task = new PrepareMapTask();
			task.execute(_trip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PrepareMapTask extends AsyncTask<Trip, Void, Void> {
		@Override
		protected Void doInBackground(Trip... params) {
			Trip trip = params[0];
			// Reparse when nothing is cached, when the cached trip's id differs from this trip's
			// id, or when the cached trip is unsaved (id 0) and a different Trip object arrives.
			// Example: cached id 12 and new id 12 reuse the cache; a cached id 0 with another
			// object reparses even if the new id is also 0.
			boolean reloadTripData = _tripData == null || _tripData.trip == null || (_tripData.trip.getId() == 0 && _tripData.trip != trip ) || _tripData.trip.getId() != trip.getId();
			if (reloadTripData) {
				// A fresh TripData is created rather than the old one being reset, because events
				// are only ever appended and would otherwise pile up across trips.
				_tripData = new TripData();
				_tripData.trip = trip;

				createPath();
				createEvents();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The fragment may have been detached by the time parsing ends, and drawing without a
			// path would fail because addPath reads the first and last polyline points and the
			// bounds.
			if (_fragment == null || !_fragment.isAdded()
					|| !RouteViewHelperBaidu.this.canShow())
				return;

			addPath();
			addEvents();

			// With no warning markers the list keeps its previous adapter and listener.
			if (_listViewRoute != null && _mapEvents != null
					&& !_mapEvents.isEmpty()) {
				_routeListAdapter = new RouteListAdapterBaidu(_fragment
						.getActivity(), _mapEvents);
				_listViewRoute.setAdapter(_routeListAdapter);
				_listViewRoute.setOnItemClickListener(RouteViewHelperBaidu.this);
			}
		}
	}

	/**
	 * True only once createPath has parsed at least one point for the cached trip.
	 */
	public boolean canShow() {
		return _tripData != null && _tripData.hasPath;
	}

	/**
	 * Returns null when the map can be shown, otherwise a message saying whether nothing was
	 * parsed at all or parsing yielded no path.
	 */
	public String errorDialogMap() {
		String error=null;
		if(_tripData==null){
			error="Trip Data is null";
		}else if(_tripData.hasPath==false){
			error="TripData has no path:" + errorCanShowMap;
		}
		return error;
	}
	
	
	/**
	 * Reads the whole path file as one string; each line is split on ';', with field 1 as latitude
	 * and field 2 as longitude, and field 0 ignored. A line "x;39.96;116.40" gives LatLng(39.96,
	 * 116.40); lines with fewer than three fields are skipped, and a bad number drops only its own
	 * line.
	 */
	private void createPath() {

		List<LatLng> pathPoints = new ArrayList<LatLng>();
		String fileStr;

		try {

			fileStr = UtilsFile.getStringFromFile(DataLogger
					.getPathFile(_tripData.trip));

			// Each early return leaves hasPath false, so canShow stays false and errorDialogMap
			// reports the reason.
			if (fileStr == null){
				errorCanShowMap = "File is null";
				return;
			}
			// The file helper reports read failures as these literal strings instead of null, so
			// they are compared here before parsing.
			if (fileStr.equals("Error reading from file")){
				errorCanShowMap = "Error reading from file";
				return;
			}
			if (fileStr.equals("File not found")){
				errorCanShowMap = "File not found";
				return;
			}

			String[] lines = fileStr.split("\n");
			for (String line : lines) {
				try {
					String[] values = line.split(";");

					if (values != null && values.length >= 3) {
						try {
							final double latitude = Double
									.parseDouble(values[1]);
							final double longitude = Double
									.parseDouble(values[2]);
							pathPoints.add(new LatLng(latitude, longitude));
						} catch (Exception e) {
							errorCanShowMap = "Exception in createPath-Creating PathPoints:" + e.getMessage() + " ";

						}
					}
				} catch (Exception e) {
					errorCanShowMap = "Exception in createPath:" + e.getMessage();

				}
			}
		} catch (Exception e) {
			errorCanShowMap = "Exception in createPath:" + e.getMessage();
			e.printStackTrace();
			return;
		}

		if (pathPoints.isEmpty())
			errorCanShowMap += "Path points are Empty";
		else {

			// The bounds cover every parsed point; addPath uses them to fit the camera to the
			// whole route.
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			for (LatLng item : pathPoints) {
				bounds.include(item);
			}
			
			_tripData.polyline = new PolylineOptions().color(Color.BLUE)
					.points(pathPoints);
			_tripData.bounds = bounds.build();
			_tripData.hasPath = true;
		}
	}

	/**
	 * Parses the events file into RouteItemBaidu entries: fields 1 and 2 are latitude and
	 * longitude, 3 and 4 are WarningType and WarningLevel constant names, and field 7 is the
	 * distance. A line with fewer than five fields is skipped, and a line whose value is missing,
	 * unparsable or not a constant name is dropped on its own without stopping the rest.
	 */
	private void createEvents() {
		List<RouteItemBaidu> events = new ArrayList<RouteItemBaidu>();
		String fileStr;
		try {
			fileStr = UtilsFile.getStringFromFile(DataLogger
					.getEventsFile(_tripData.trip));
			if (fileStr == null)
				return;

			String[] lines = fileStr.split("\n");
			for (String line : lines) {
				RouteItemBaidu routeItem = null;
				String[] values = line.split(";");

				if (values != null && values.length >= 5) {
					try {
						final double latitude = Double.parseDouble(values[1]);
						final double longitude = Double.parseDouble(values[2]);

						final WarningType warningType = WarningType
								.valueOf(values[3]);
						final WarningLevel warningLevel = WarningLevel
								.valueOf(values[4]);
						final double distance = Double.parseDouble(values[7]);

						LatLng coordinates = new LatLng(latitude, longitude);
						routeItem = new RouteItemBaidu();
						routeItem.setWarningLevel(warningLevel);
						routeItem.setWarningType(warningType);
						routeItem.setDistance(distance);
						routeItem.setCoordinates(coordinates);

						events.add(routeItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Appended after the try block, so events parsed before an outer failure are still kept.
		_tripData.events.addAll(events);
	}

	private void useFakeData() {

		//Fake for Polyline
		LatLng cords[] = new LatLng[]{
				new LatLng(39.963175, 116.400244),
				new LatLng(39.963175, 116.379199),
				new LatLng(39.942821, 116.369199),
				new LatLng(39.939723 ,116.425541),
				new LatLng(39.939723, 116.400000),
				new LatLng(39.906965, 116.401394)
		};
		final List<LatLng>  pathPoints = Arrays.asList(cords);
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (LatLng item : pathPoints) {
			bounds.include(item);
		}

		_tripData.polyline = new PolylineOptions().color(Color.BLUE)
				.points(pathPoints);
		_tripData.bounds = bounds.build();
		_tripData.hasPath = true;


		//Fake for Events
		final List<RouteItemBaidu> events = createFakeChineseRouteItems();
		_tripData.events.clear();
		_tripData.events.addAll(events);

	}

	private List<RouteItemBaidu> createFakeChineseRouteItems() {

		List<RouteItemBaidu> items = new ArrayList<RouteItemBaidu>();

		LatLng cords[] = new LatLng[]{
				new LatLng(39.963175, 116.400244),
				new LatLng(39.963175, 116.379199),
				new LatLng(39.942821, 116.369199),
				new LatLng(39.939723 ,116.425541),
				new LatLng(39.939723, 116.400000),
				new LatLng(39.906965, 116.401394)
		};

		final RouteItemBaidu item1 = new RouteItemBaidu();
		item1.setCoordinates(cords[0]);
		item1.setDistance(15);
		item1.setWarningLevel(WarningLevel.WarningLevelLow);
		item1.setWarningType(WarningType.WarningTypeBrake);
		items.add(item1);

		final RouteItemBaidu item2 = new RouteItemBaidu();
		item2.setCoordinates(cords[1]);
		item2.setDistance(15);
		item2.setWarningLevel(WarningLevel.WarningLevelLow);
		item2.setWarningType(WarningType.WarningTypeBrake);
		items.add(item2);

		final RouteItemBaidu item3 = new RouteItemBaidu();
		item3.setCoordinates(cords[2]);
		item3.setDistance(15);
		item3.setWarningLevel(WarningLevel.WarningLevelHigh);
		item3.setWarningType(WarningType.WarningTypeAcceleration);
		items.add(item3);

		final RouteItemBaidu item4 = new RouteItemBaidu();
		item4.setCoordinates(cords[3]);
		item4.setDistance(15);
		item4.setWarningLevel(WarningLevel.WarningLevelMedium);
		item4.setWarningType(WarningType.WarningTypeTurn);
		items.add(item4);

		final RouteItemBaidu item5 = new RouteItemBaidu();
		item5.setCoordinates(cords[4]);
		item5.setDistance(15);
		item5.setWarningLevel(WarningLevel.WarningLevelNone);
		item5.setWarningType(WarningType.WarningTypeNone);
		items.add(item5);

		final RouteItemBaidu item6 = new RouteItemBaidu();
		item6.setCoordinates(cords[5]);
		item6.setDistance(15);
		item6.setWarningLevel(WarningLevel.WarningLevelHigh);
		item6.setWarningType(WarningType.WarningTypeAcceleration);
		items.add(item6);
		return items;

	}
	/**
	 * Turns the cached events into map markers. Events with WarningLevelNone get no marker. An
	 * event at the same coordinates as the last kept marker is merged, with the higher
	 * WarningLevel ordinal winning: Low then High at one point leaves only the High marker, while
	 * High then Low skips the Low. Only the last kept marker is compared, so equal points that are
	 * not adjacent still get separate markers.
	 */
	private void addEvents() {
		List<RouteItemBaidu> events = new ArrayList<RouteItemBaidu>();
		for (RouteItemBaidu routeItem : _tripData.events) {
			int title;
			int pin;

			// read from the routeItem
			LatLng coordinates = routeItem.getCoordinates();
			final WarningType warningType = routeItem.getWarningType();
			final WarningLevel warningLevel = routeItem.getWarningLevel();
			final double distance = routeItem.getDistance();

			// Add marker to map
			if (warningLevel != WarningLevel.WarningLevelNone) { // drop
				// markers only
				// for warnings
				if (!events.isEmpty()) {
					RouteItemBaidu lastRouteItem = events
							.get(events.size() - 1);
					if (lastRouteItem.getCoordinates().equals(coordinates)) {
						if (warningLevel.ordinal() > lastRouteItem
								.getWarningLevel().ordinal()) {

							// The weaker marker is already drawn, so it must be removed from the
							// map as well as from the list.
							lastRouteItem.getMarker().remove();
							events.remove(lastRouteItem);
						} else
							continue;
					}
				}

				title = getEventTitle(warningLevel, warningType);
				pin = getEventPin(warningLevel);
				// addOverlay returns a general overlay; given MarkerOptions it is a Marker, which
				// the cast relies on.
				Marker marker = (Marker) _map.addOverlay(new MarkerOptions()
						.position(coordinates)
						.title(_fragment.getString(title))
						.icon(BitmapDescriptorFactory.fromResource(pin))
						.anchor(0.5f, 0.9f));

				// The formatted distance travels with the marker in its extra info, and
				// showInfoWindow reads it back under the "distance" key.
				Bundle infoPanel = new Bundle();
				infoPanel.putString("distance", UtilsView.formatDistance(
						distance, R.string.route_km_num));
				marker.setExtraInfo(infoPanel);

				// store in event list
				RouteItemBaidu ri = new RouteItemBaidu();
				ri.setWarningLevel(warningLevel);
				ri.setWarningType(warningType);
				ri.setDistance(distance);
				ri.setCoordinates(coordinates);
				ri.setMarker(marker);

				events.add(ri);
			}
		}

		// Markers from an earlier draw are removed before the list is replaced, so repeated
		// updates do not leave old warning pins on the map.
		for (RouteItemBaidu old : _mapEvents) {
			if (old.getMarker() != null) {
				old.getMarker().remove();
			}
		}
		_mapEvents.clear();
		_mapEvents.addAll(events);
	}

	/**
	 * Draws the route polyline, moves the camera to the path bounds using the full display size in
	 * pixels, then places a start flag on the first point and an end flag on the last. It requires
	 * hasPath to be true; a path of one point puts both flags on the same spot.
	 */
	private void addPath() {
		_map.addOverlay(_tripData.polyline);
		int width = _fragment.getResources().getDisplayMetrics().widthPixels;
		int height = _fragment.getResources().getDisplayMetrics().heightPixels;

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(_tripData.bounds, width, height);
		_map.setMapStatus(u);

		// add start and end flag markers
		_map.addOverlay(new MarkerOptions()
				.position(
						(LatLng) _tripData.polyline.getPoints().get(0))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.startflag)).anchor(0.18f, 0.94f));
		_map.addOverlay(new MarkerOptions()
				.position(
						(LatLng) _tripData.polyline
								.getPoints()
								.get(_tripData.polyline
										.getPoints().size() - 1))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.endflag)).anchor(0.18f, 0.94f));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Marker marker = null;
		// The row position equals the index in _mapEvents, because the adapter was built from that
		// same list.
		RouteItemBaidu ri = _mapEvents.get(position);
		marker = ri.getMarker();
		if (marker != null) {
			showInfoWindow(marker);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers are compared by identity; the start and end flags are not in _mapEvents, so
		// tapping them scrolls nothing, and showInfoWindow then ignores them because they have no
		// title.
		for (int i = 0; i < _mapEvents.size(); i++) {
			RouteItemBaidu overLayItem = (RouteItemBaidu) _mapEvents.get(i);
			Marker m = overLayItem.getMarker();
			if (m == marker) {
				if (_listViewRoute != null) {
					_listViewRoute.smoothScrollToPosition(i);
				}
				break;
			}
		}
		showInfoWindow(marker);
		return false;
	}

	/**
	 * High and Medium pick their own string tier, and any other level falls to the low strings;
	 * within a tier, Acceleration and Brake have their own strings and every other type uses the
	 * turn string. Example: Medium with Turn gives route_turn_medium, and None with None gives
	 * route_turn_low.
	 */
	public static int getEventTitle(WarningLevel level, WarningType type) {
		return level == WarningLevel.WarningLevelHigh ? (type == WarningType.WarningTypeAcceleration ? R.string.route_acceleration_high
				: (type == WarningType.WarningTypeBrake ? R.string.route_brake_high
						: R.string.route_turn_high))
				: (level == WarningLevel.WarningLevelMedium ? (type == WarningType.WarningTypeAcceleration ? R.string.route_acceleration_medium
						: (type == WarningType.WarningTypeBrake ? R.string.route_brake_medium
								: R.string.route_turn_medium))
						: (type == WarningType.WarningTypeAcceleration ? R.string.route_acceleration_low
								: (type == WarningType.WarningTypeBrake ? R.string.route_brake_low
										: R.string.route_turn_low)));
	}

	/**
	 * High maps to the red pin, Medium to orange, and every other level to yellow.
	 */
	public static int getEventPin(WarningLevel level) {
		int pin = R.drawable.pin_map_yellow;
		switch (level) {
		case WarningLevelHigh:
			pin = R.drawable.pin_map_red;
			break;
		case WarningLevelMedium:
			pin = R.drawable.pin_map_orange;
			break;
		default:
			break;
		}
		return pin;
	}

	/**
	 * Same tiers as getEventPin, but returns a color resource id: High, Medium, otherwise low.
	 */
	public static int getEventColor(WarningLevel level) {
		int color = R.color.circles_low;
		switch (level) {
		case WarningLevelHigh:
			color = R.color.circles_high;
			break;
		case WarningLevelMedium:
			color = R.color.circles_medium;
			break;
		default:
			break;
		}
		return color;
	}

	private void showInfoWindow(Marker marker) {
		// Flag markers are drawn without a title, so this check keeps them from opening a popup.
		if (marker.getTitle() == null || marker.getTitle().isEmpty())
			return;

		// show the info window
		View v = _fragment.getActivity().getLayoutInflater().inflate(
				R.layout.map_marker_popup, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(marker.getTitle());
		TextView snippet = (TextView) v.findViewById(R.id.snippet);
		snippet.setText(marker.getExtraInfo().getString("distance"));
		InfoWindow mInfoWindow = new InfoWindow(v, marker.getPosition(), -47);
		//使用InfoWindow显示覆盖物信息
		if (_map != null) {
			_map.showInfoWindow(mInfoWindow);
			// After the popup opens, the camera is animated to center on the marker.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
			_map.animateMapStatus(u);
		}
	}

	/**
	 * Parsed result for one trip; polyline and bounds are set only when hasPath is true, and
	 * events hold no markers.
	 */
	private class TripData {
		public Trip trip;
		public PolylineOptions polyline;
		public LatLngBounds bounds;
		public boolean hasPath;

		public final List<RouteItemBaidu> events = new ArrayList<RouteItemBaidu>();
	}
}
