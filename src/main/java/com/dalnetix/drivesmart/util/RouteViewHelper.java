package com.dalnetix.drivesmart.util;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.RouteItem;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.view.RouteListAdapter;
import com.dalnetix.drivesmart.view.fragment.RouteMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteViewHelper implements AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "RouteViewHelper";

    // Data cached and shared between instances of this class.
    private static TripData _tripData;

    private TextView _txtDateRoute;
    private TextView _txtDistanceRoute;
    private ListView _listViewRoute;
    private ImageView _iconExpand;
    private GoogleMap _map;
    public final List<RouteItem> _mapEvents = new ArrayList<>();
    private RouteListAdapter _routeListAdapter;
    private SupportMapFragment _mapFragment;
    private Trip _trip;
    private SlideMenuFragment _fragment;
    private FrameLayout fl_map;

    public RouteViewHelper(Trip trip, SlideMenuFragment fragment, View view, int mapId) {

        // Reference to the parent context and layout elements
        MapsInitializer.initialize(fragment.getActivity());
        _fragment = fragment;
        _listViewRoute = (ListView) view.findViewById(R.id.listViewRoute);
        _txtDateRoute = (TextView) view.findViewById(R.id.txtDateRoute);
        _txtDistanceRoute = (TextView) view.findViewById(R.id.txtDistanceRoute);
        _iconExpand = (ImageView) view.findViewById(R.id.iconExpand);
        // The map fragment must already be a child of the given fragment under mapId, otherwise
        // getMap below is called on null.
        _mapFragment = (SupportMapFragment) _fragment.getChildFragmentManager().findFragmentById(mapId);

        // Prepare events and track of the map (if any)
        _trip = trip;
        _map = _mapFragment.getMap();
        _map.setOnMarkerClickListener(this);

        // Configures the loaded map
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        _map.setMyLocationEnabled(false);
        _map.getUiSettings().setZoomControlsEnabled(false);
        _map.getUiSettings().setCompassEnabled(true);
        _map.setInfoWindowAdapter(new PopupAdapter(_fragment.getActivity().getLayoutInflater()));

        // Then update the map
        updateTripOnMap(_trip);
    }

    public void updateTripOnMap(final Trip trip) {
        try {
            // UI updates for click on expand the map

            if (_iconExpand != null) {
                // The listener captures the trip passed to this call, so expanding always opens
                // the most recently shown trip.
                _iconExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.iconExpand) {
                            RouteMapFragment f = new RouteMapFragment();
                            f.setTrip(trip);
                            _fragment.doAddFragment(f);
                        }
                    }
                });
            }

            // A trip without a start date leaves the previous date text in place.
            if (_txtDateRoute != null && trip.getStartDate() != null) {
                String date = UtilsDate.formatLong(trip.getStartDate());
                _txtDateRoute.setText(date);
            }

            if (_txtDistanceRoute != null) {
                _txtDistanceRoute.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
            }

            // Updates the map asynchronously so as not to slow down the UI
            // (trip data is cached, so it is only reloaded for a different trip).
            new PrepareMapTask().execute(trip);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canShow() {
        // True only once a cached trip has at least one parsed coordinate.
        return _tripData != null && _tripData.hasPath;
    }

    // Parse the path file and store a list of LatLng with the trip path
    // information. This runs in background, so it must not touch UI objects.
    private void createPath() {

        List<LatLng> pts = new ArrayList<LatLng>();

        try {
            // Parse the file and obtain all the coordinates recorded (basically a list of coordinates)
            String toParse = UtilsFile.getStringFromFile(DataLogger.getPathFile(_tripData.trip));

            if (toParse == null) {
                return;
            }
            // One record per line; UtilsFile has decrypted an encrypted file.
            String[] elements = toParse.split("\n");

            for (String elem : elements) {
                String[] cols = elem.split(";");
                // A record needs at least a field before the latitude and longitude. Shorter
                // records, including an empty final piece, are dropped without notice.
                if (cols.length >= 3) {
                    try {
                        double lat = Double.parseDouble(cols[1]);
                        double lng = Double.parseDouble(cols[2]);
                        pts.add(new LatLng(lat, lng));
                    } catch (Exception e) {
                        // Malformed lines are skipped
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // If there are coordinates in the file then setup the Path that is later be printed on the map
        if (!pts.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng pt : pts) {
                builder.include(pt);
            }

            _tripData.polyline = new PolylineOptions().color(Color.BLUE).addAll(pts);
            _tripData.bounds = builder.build();
            _tripData.hasPath = true;
        }
    }

    // Parse the events file and store a list of LatLng with the event location
    // and the event information itself.
    // NOTE: the results of this parser are appended to the static cached value.
    //
    private void createEvents() {

        List<RouteItem> events = new ArrayList<RouteItem>();

        try {
            String toParse = UtilsFile.getStringFromFile(DataLogger.getEventsFile(_tripData.trip));
            if (toParse == null) {
                return;
            }

            // One record per line, as in the path file.
            String[] elements = toParse.split("\n");
            for (String elem : elements) {
                String[] cols = elem.split(";");
                // Index 7 is read as the distance. A record with five to seven fields throws there
                // and is skipped by the inner catch.
                if (cols.length >= 5) {
                    try {
                        double lat = Double.parseDouble(cols[1]);
                        double lng = Double.parseDouble(cols[2]);
                        DriveRecorder.WarningType warningType = DriveRecorder.WarningType.valueOf(cols[3]);
                        DriveRecorder.WarningLevel warningLevel = DriveRecorder.WarningLevel.valueOf(cols[4]);
                        double distance = Double.parseDouble(cols[7]);

                        LatLng pt = new LatLng(lat, lng);
                        RouteItem ri = new RouteItem();
                        ri.setWarningLevel(warningLevel);
                        ri.setWarningType(warningType);
                        ri.setDistance(distance);
                        ri.setCoordinates(pt);
                        events.add(ri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The events are appended to the shared cache, not assigned to it. Running this twice on
        // the same TripData would duplicate every event.
        _tripData.events.addAll(events);
    }

    // Insert markers from events
    private void addEvents() {

        final List<RouteItem> markers = new ArrayList<RouteItem>();

        // Add events (ignoring those without a warning level)
        for (RouteItem routeItem : _tripData.events) {

            LatLng pt = routeItem.getCoordinates();

            DriveRecorder.WarningType type = routeItem.getWarningType();
            DriveRecorder.WarningLevel level = routeItem.getWarningLevel();
            double distance = routeItem.getDistance();

            // Ordinal comparison below assumes WarningLevel constants are declared from least to
            // most critical.
            if (level != DriveRecorder.WarningLevel.WarningLevelNone) {
                // Check if this marker is on the same location of the last one, if so then
                // replace it by this new marker if its value is more critical. Else just
                // discard this new marker and keep the other one.
                // NOTE: multiple pins can still overlay if they are not consecutive
                if (!markers.isEmpty()) {
                    RouteItem last = markers.get(markers.size() - 1);

                    // Only the immediately preceding kept marker is compared, using exact LatLng
                    // equality. Nearby but unequal points each get their own pin.
                    if (last.getCoordinates().equals(pt)) {
                        if (level.ordinal() > last.getWarningLevel().ordinal()) {
                            // Replace old marker by this new one
                            last.getMarker().remove();
                            // The replaced marker is removed from the map as well as from the
                            // list, so the list indices stay aligned with the markers shown.
                            markers.remove(last);
                        } else {
                            // Discard this new marker
                            continue;
                        }
                    }
                }

                int title = getEventTitle(level, type);
                int icon = getEventPin(level);

                Marker m =
                        _map.addMarker(new MarkerOptions().position(pt)
                            .title(_fragment.getString(title))
                            .snippet(UtilsView.formatDistance(distance, R.string.route_km_num))
                            .icon(BitmapDescriptorFactory.fromResource(icon))
                            .anchor(0.5f, 0.9f));

                // A new RouteItem is built rather than storing the cached one. The marker
                // reference then lives only in _mapEvents, and the shared cache holds no map
                // objects from this instance.
                RouteItem ni = new RouteItem();
                ni.setWarningLevel(level);
                ni.setWarningType(type);
                ni.setDistance(distance);
                ni.setCoordinates(pt);
                ni.setMarker(m);

                markers.add(ni);
            }
        }

        // _mapEvents is cleared and refilled in place because it is final and public, and the list
        // adapter receives this same list instance.
        for (RouteItem old : _mapEvents) {
            if (old.getMarker() != null) {
                old.getMarker().remove();
            }
        }
        _mapEvents.clear();
        _mapEvents.addAll(markers);

    }

    // Insert polyline and markers for start and end
    private void addPath() {

        _map.addPolyline(_tripData.polyline);

        int width = _fragment.getResources().getDisplayMetrics().widthPixels;
        int height = _fragment.getResources().getDisplayMetrics().heightPixels;

        // The camera fits the whole path inside a viewport the size of the screen with a 50-pixel
        // padding. It uses display size, not map view size.
        _map.moveCamera(CameraUpdateFactory.newLatLngBounds(_tripData.bounds, width, height, 50));
        _map.addMarker(new MarkerOptions().position(_tripData.polyline.getPoints().get(0))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.startflag))
                            .anchor(0.18f, 0.94f));
        // The last polyline point is used as the end flag. For a one-point path both flags share a
        // location.
        _map.addMarker(new MarkerOptions().position(_tripData.polyline.getPoints().get(_tripData.polyline.getPoints().size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.endflag))
                            .anchor(0.18f, 0.94f));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes _mapEvents directly, which holds only while the adapter was built
        // from this list in this order.
        Marker m = _mapEvents.get(position).getMarker();

        if (m != null) {
            m.showInfoWindow();
            _map.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < _mapEvents.size(); i++) {
            RouteItem item = _mapEvents.get(i);
            // Identity comparison matches the exact Marker object returned by addMarker.
            if (item.getMarker() == marker) {
                if (_listViewRoute != null) {
                    _listViewRoute.smoothScrollToPosition(i);
                }
                break;
            }
        }
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    public static int getEventTitle(DriveRecorder.WarningLevel level, DriveRecorder.WarningType type) {
        // Any level other than High or Medium, and any type other than Acceleration or Brake,
        // falls through to the low and turn strings.
        return level == DriveRecorder.WarningLevel.WarningLevelHigh ?
                    (type == DriveRecorder.WarningType.WarningTypeAcceleration ? R.string.route_acceleration_high :
                        (type == DriveRecorder.WarningType.WarningTypeBrake ? R.string.route_brake_high : R.string.route_turn_high)) :
                level == DriveRecorder.WarningLevel.WarningLevelMedium ?
                    (type == DriveRecorder.WarningType.WarningTypeAcceleration ? R.string.route_acceleration_medium :
                        (type == DriveRecorder.WarningType.WarningTypeBrake ? R.string.route_brake_medium : R.string.route_turn_medium)) :
                    (type == DriveRecorder.WarningType.WarningTypeAcceleration ? R.string.route_acceleration_low :
                        (type == DriveRecorder.WarningType.WarningTypeBrake ? R.string.route_brake_low : R.string.route_turn_low));
    }

    public static int getEventPin(DriveRecorder.WarningLevel level) {
        // Yellow is the default for every level other than High and Medium.
        int icon = R.drawable.pin_map_yellow;
        switch (level) {
            case WarningLevelHigh:
                icon = R.drawable.pin_map_red;
                break;
            case WarningLevelMedium:
                icon = R.drawable.pin_map_orange;
                break;
        }
        return icon;
    }

    public static int getEventColor(DriveRecorder.WarningLevel level) {
        // Low colour is the default for every level other than High and Medium.
        int color = R.color.circles_low;
        switch (level) {
            case WarningLevelHigh:
                color = R.color.circles_high;
                break;
            case WarningLevelMedium:
                color = R.color.circles_medium;
                break;
        }
        return color;
    }

    class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater inflater = null;

        PopupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, so only the contents from
            // getInfoContents are customised.
            return(null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            View popup = inflater.inflate(R.layout.map_marker_popup, null);
            TextView tv = (TextView)popup.findViewById(R.id.title);
            tv.setText(marker.getTitle());
            TextView tv1 = (TextView)popup.findViewById(R.id.snippet);
            tv1.setText(marker.getSnippet());

            // Markers without a title, such as the start and end flags, get no custom contents.
            if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
                return popup;
            }
            return null;
        }
    }

    /**
     * Holds one trip's parsed path and events. It is kept in a static field so another helper for
     * the same trip can skip reparsing.
     */
    private class TripData {
        public Trip trip;
        public boolean hasPath;
        public final List<RouteItem> events = new ArrayList<RouteItem>();
        public PolylineOptions polyline;
        public LatLngBounds bounds;
    }

    // The map parsing and the marker must be performed asynchronously
    // so the UI does not "freeze" while this is being performed
    private class PrepareMapTask extends AsyncTask<Trip, Void, Void> {

        @Override
        protected Void doInBackground(Trip... trips) {

            boolean reloadTripData = false;
            Trip trip = null;

            trip = trips[0];

            // The cache is rebuilt when nothing is cached, when an unsaved trip (id 0) is replaced
            // by a different object, or when the ids differ. Two distinct trips that both have id
            // 0 never share cached data.
            if (_tripData == null || _tripData.trip == null) {
                reloadTripData = true;
            } else if (_tripData.trip.getId() == 0 && _tripData.trip != trip) {
                reloadTripData = true;
            } else if (_tripData.trip.getId() != trip.getId()) {
                reloadTripData = true;
            }

            if (reloadTripData) {
                // Data is invalid, therefore first setup the trip and then recreate the path and events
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

            // The following operations change the UI of the map and list,
            // therefore can only be done on the UI thread.
            if (_fragment != null && _fragment.isAdded() && canShow()) {
                // Refresh the path
                addPath();
                addEvents();
                if (_listViewRoute != null && _mapEvents != null && !_mapEvents.isEmpty()) {
                    _routeListAdapter = new RouteListAdapter(_fragment.getActivity(), _mapEvents);
                    _listViewRoute.setAdapter(_routeListAdapter);
                    _listViewRoute.setOnItemClickListener(RouteViewHelper.this);
                }
            }
        }
    }
}
