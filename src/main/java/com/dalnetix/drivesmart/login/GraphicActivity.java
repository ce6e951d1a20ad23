/*
 * Draws the trips' global scores as a white line graph on a fixed 0 to 300 scale. A caller can
 * hand a list to the static setTrips before starting the activity; onCreate takes it once and
 * clears it, or otherwise loads trips from Persistence.getTripsByDate. The list is reversed in
 * place and plotted with one date label per trip. The static initGraph builds a smaller unlabeled
 * graph from the first six trips for any given ViewGroup.
 */
package com.dalnetix.drivesmart.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.view.Window;

import com.ad4screen.sdk.Tag;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Tag(name="GraphicActivity")
public class GraphicActivity extends Activity{

	private static final int TRIPS_TO_SHOW = 6;


	private List<Trip> trips;

	/**
	 * Static so it carries the list from setTrips to onCreate. It is cleared after being read, so
	 * a later launch loads from Persistence instead.
	 */
	private static List<Trip> _trips;

	public static void setTrips(ArrayList<Trip> aTrips){

		_trips = aTrips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Analytics auto
		Ad4PushManager.getAd4PushManager((Application) this.getApplication()).setA4S(GraphicActivity.this);
		
		AdTracker.trackEvent("trips_chart", "Full screen trips chart");						
		AdTracker.onActivityCreated(this);
		
		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("My_profile::::Driving_score_evolution",
				"Mi_perfil::::Evolucion_puntuacion_conduccion", "session_detail_graph");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_graphic);

		ViewGroup graphic = (ViewGroup) findViewById(R.id.graphicView);

		if(_trips == null){
			trips = new ArrayList<Trip>();
			trips = Persistence.getTripsByDate();	
		}else{

			trips = _trips;
			_trips = null;
		}

		// Reverses the list itself, so a list passed through setTrips is reordered for its caller
		// too.
		Collections.reverse(trips);
		initGraph(trips, graphic); 
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Analytics auto
		Ad4PushManager.getAd4PushManager((Application) this.getApplication()).onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		//Analytics auto
		Ad4PushManager.getAd4PushManager((Application) this.getApplication()).stopActivity(this);
	}
	
	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AdTracker.onActivityStop(this);
		
		ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Action",
				"My_profile::::Driving_score_evolution--Close_button", "Mi_perfil::::Evolucion_puntuacion_conduccion--Boton_cerrar",
				"session_detail_graph_close");
		
		super.onStop();
	}
	/**
	 * Keeps the first min(size, 6) trips. For example, 10 trips give points at x 0 to 5, 4 trips
	 * give x 0 to 3, and an empty list gives an empty series. One horizontal label is requested
	 * per point.
	 */
	public static void initGraph(List<Trip> trips, ViewGroup graphic, Context ctx){		

		List<Trip> tripsAux = new ArrayList<Trip>();

		int sizeGraph = 0;

		if(trips.size() > TRIPS_TO_SHOW){
			if(trips.size() > 6){

				sizeGraph = TRIPS_TO_SHOW;
			}else{

				sizeGraph = trips.size();
			}

			for(int i = 0; i < sizeGraph; i++){ 

				tripsAux.add(trips.get(i));	
			}
		}else{
			sizeGraph = trips.size();
			for(int i = 0; i < sizeGraph; i++){ 

				tripsAux.add(trips.get(i));	
			}
		}

		GraphView.GraphViewData [] gvd = new GraphView.GraphViewData[sizeGraph];

		for(int j = 0; j < sizeGraph; j++){			
			// Scores are truncated to int before plotting.
			gvd[j] = new GraphView.GraphViewData(j, (int)tripsAux.get(j).getScoreGlobal());
		}

		GraphViewSeries.GraphViewSeriesStyle styleLine = new GraphViewSeries.GraphViewSeriesStyle(Color.WHITE, 3);

		GraphViewSeries series = new GraphViewSeries("", styleLine, gvd);

		GraphView graphView = new LineGraphView(ctx,"Profile");
		// The labels 300, 200, 100 and 0 are fixed to match the manual bounds set on the next
		// line.
		graphView.setVerticalLabels(new String[] {String.format("%d", 300), String.format("%d", 200), 
				String.format("%d", 100), String.format("%d", 0)});
		graphView.setManualYAxisBounds(300, 0);
		graphView.addSeries(series);
		graphView.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(ctx.getResources().getColor(R.color.blue));
		graphView.getGraphViewStyle().setVerticalLabelsColor(ctx.getResources().getColor(R.color.text_white));
		// Text size scales with screen width; for example, a width of 720 gives 30.
		graphView.getGraphViewStyle().setTextSize(Application.displayWidth/24);
		graphView.getGraphViewStyle().setNumHorizontalLabels(sizeGraph);
		graphic.addView(graphView);
	}

	/**
	 * Plots every trip at x equal to its index, labelled with its start date. From six trips on,
	 * the view opens on a window six units wide from x 0 and can scroll; with nine trips, points 7
	 * and 8 need a scroll.
	 */
	private void initGraph(List<Trip> trips, ViewGroup graphic){  	

		GraphView.GraphViewData [] gvd = new GraphView.GraphViewData[trips.size()];		
		String [] labels = new String [trips.size()];		

		for(int i = 0; i < trips.size(); i++){			
			gvd[i] = new GraphView.GraphViewData(i, (int)trips.get(i).getScoreGlobal());
			labels[i] = formatDate(trips.get(i).getStartDate());
		}

		GraphViewSeries.GraphViewSeriesStyle styleLine = new GraphViewSeries.GraphViewSeriesStyle(Color.WHITE, 3);

		GraphViewSeries series = new GraphViewSeries("", styleLine, gvd);

		GraphView graphView = new LineGraphView(this,"");
		graphView.setVerticalLabels(new String[] {String.format("%d", 300), String.format("%d", 200), 
				String.format("%d", 100), String.format("%d", 0)});
		graphView.setManualYAxisBounds(300, 0);
		graphView.setHorizontalLabels(labels);
		graphView.addSeries(series);
		graphView.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.blue));
		graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.text_white));
		graphView.getGraphViewStyle().setTextSize(Application.displayWidth/24);
		if(trips.size() >= TRIPS_TO_SHOW){
			graphView.setViewPort(0,6);
			graphView.setScrollable(true);
		}
		graphic.addView(graphView);

	}

	private String formatDate(Date d){

		// The pattern comes from the graph_date_format string resource, so the labels follow the
		// resources for the current locale.
		CharSequence date = DateFormat.format(this.getString(R.string.graph_date_format), d); 	

		return (String) date;
	}
}
