/*
 * Checks which tutorials the app shows and how TutorialActivity pages through them. On first
 * launch, main starts the main tutorial, whose pages and indicator dots stay in step until Get
 * Started closes it, and a later launch shows none. The settings list offers three tutorials and
 * opens the chosen one. Before each test, the TutorialManagement singleton is cleared by
 * reflection so that state from an earlier test is not reused.
 */
package com.dalnetix.drivesmart.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.view.fragment.TutorialDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

public class TutorialActivityTest extends AppTestSupport {

    /** A new process reads the new install's preferences. */
    @Before
    public void newTutorialManagement() throws Exception {
        Field instance = TutorialManagement.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target object is null. The next getInstance builds a fresh
        // instance.
        instance.set(null, null);
    }

    @Test
    public void firstLaunchShowsTheMainTutorialPagedThroughToGetStarted() {
        startMain();
        List<Intent> tutorials = started(TutorialActivity.class);
        assertEquals(1, tutorials.size());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorials.get(0)).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        ViewGroup dots = (ViewGroup) tutorial.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());

        // Page 0 is the initial page. Each later page must select only the dot with its own index.
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            idle();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page, dots.getChildAt(i).isSelected());
            }
        }
        assertFalse(tutorial.isFinishing());
        // The button lives inside a page, so it is looked up through the pager.
        pager.findViewById(R.id.btnGetStarted).performClick();
        assertTrue(tutorial.isFinishing());

        // Started again, the app shows no tutorial.
        main.pause().stop().destroy();
        // The TutorialManagement instance is not cleared here, so this relaunch sees the finished
        // first-launch tutorial.
        startMain();
        assertTrue(started(TutorialActivity.class).isEmpty());
    }

    @Test
    public void aTutorialChosenFromTheListOpensWithItsPages() {
        startMain();
        // The intent of the first-launch tutorial is dropped, so the count below only covers the
        // list's start.
        started(TutorialActivity.class);
        // Settings opens the list of tutorials this way.
        TutorialDialogFragment dialog = new TutorialDialogFragment();
        dialog.show(main.get().getSupportFragmentManager(), "fragment_tutorialdialog");
        idle();
        ListView list = (ListView) dialog.getView().findViewById(R.id.listView);
        List<String> titles = texts(list);
        assertEquals(List.of(app.getString(R.string.tutorials_title_features23), app.getString(R.string.tutorials_title_features22),
                app.getString(R.string.tutorials_title_main)), titles);

        // Position 0 is the first title, features23, whose tutorial has nine pages.
        list.performItemClick(null, 0, 0);
        List<Intent> tutorials = started(TutorialActivity.class);
        assertEquals(1, tutorials.size());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorials.get(0)).setup().get();
        assertEquals(9, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
