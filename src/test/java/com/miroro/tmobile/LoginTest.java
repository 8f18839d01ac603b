package com.miroro.tmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void driverLogsInToMainScreenWithDailyNotice() {
        Device.launch();
        MainActivity main = Device.waitFor(MainActivity.class);
        System.out.println(Device.text(main.getWindow().getDecorView()));
        assertNotNull(Device.current(PopupNoticeActivity.class));
    }
}
