/*
 * Shows a trip's route on a full map screen with the sliding menu disabled. setTrip stores the
 * trip both in a field and through saveObject. onCreateView then replaces the field with what
 * recoverObject returns and passes that trip, the fragment and the inflated view to
 * RouteViewHelper, which uses the routeMap view.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.RouteViewHelper;

public class RouteMapFragment extends SlideMenuFragment {

	@SuppressWarnings("unused")
	private static final String TAG = RouteMapFragment.class.getSimpleName();
	
	private Trip trip;
	private RouteViewHelper routeViewHelper;
	
	// Interface
	public void setTrip(Trip trip) {
		this.trip = trip;
		// Must be called before onCreateView, because that method takes the trip only from
		// recoverObject and overwrites this field.
		saveObject(trip);
	}
	
	
	// Lifecycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		disableSlidingMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AdTracker.trackEvent("session_detail_map", "display map view of thession");

        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_route::Map_expanded", "Pantalla_viaje::Ruta_viaje::Mapa_expandido", "map_expanded");

		// Restore the trip after recreation
		trip = (Trip)recoverObject(savedInstanceState);
		
		getActivity().setTitle(R.string.route_title_bar);
		
		final View gv = inflater.inflate(R.layout.fragment_map, null);
		routeViewHelper = new RouteViewHelper(trip, this, gv, R.id.routeMap);
		
		return gv;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
