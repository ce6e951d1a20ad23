/*
 * Shows a static screen explaining how trip scores work and reports its lifecycle to analytics and
 * push services. onCreate registers the activity with the push manager, logs a page event and a
 * tag-manager click event, then inflates the layout. Each later lifecycle callback forwards to
 * either the same push manager or AdTracker.
 */
package com.dalnetix.drivesmart.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.ad4screen.sdk.Tag;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;

@Tag(name = "HowWorksActivity")
public class HowWorksActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    Ad4PushManager.getAd4PushManager((Application) getApplication()).setA4S(this);
        AdTracker.trackEvent("session_how_it_works","how it works page");
        AdTracker.onActivityCreated(this);

        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_analysis::How_the_scores_work", "Pantalla_viaje::Analisis_viaje::Como_funcionan_las_puntuaciones", "session_how_it_works");
        // This must run before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_how_works);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push manager is resumed here and stopped in onPause, so it is active only while this
        // screen is in the foreground.
        Ad4PushManager.getAd4PushManager((Application) getApplication()).onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Ad4PushManager.getAd4PushManager((Application) getApplication()).stopActivity(this);
    }
    
    @Override
    protected void onStart() {
        AdTracker.onActivityStart(this);
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        AdTracker.onActivityStop(this);
        super.onStop();
    }
}
