/*
 * Launches the intro screen through Device and idles the main looper so its views are set. It then
 * checks that the version TextView shows the expected version name.
 */
package com.miroro.tmobile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void launcherShowsIntroWithVersionName() {
        IntroActivity activity = Device.launch();
        ShadowLooper.idleMainLooper();

        assertEquals("2.1.111", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
    }
}
