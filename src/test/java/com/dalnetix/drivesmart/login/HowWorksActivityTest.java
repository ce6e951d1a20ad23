/*
 * Builds HowWorksActivity and checks that the first text found under its decor view, using the
 * inherited texts helper, is the how-works title.
 */
package com.dalnetix.drivesmart.login;

import static org.junit.Assert.assertEquals;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.cn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HowWorksActivityTest extends AppTestSupport {

    @Test
    public void showsHowTheScoresWork() {
        HowWorksActivity activity = Robolectric.buildActivity(HowWorksActivity.class).setup().get();

        assertEquals(activity.getString(R.string.how_works_title), texts(activity.getWindow().getDecorView()).get(0));
    }
}
