/*
 * Checks MainActivity's pager after Device.login: how many tabs it has, which page it starts on,
 * and which fragment fills the third tab for each driver condition. It also checks the balance
 * text refreshed from the server and that the options menu comes from the current page.
 * setCondition changes the condition on both the app and the server under the state's lock.
 * setViewPagerAdapter is then called again so the tabs are rebuilt from it.
 */
package com.miroro.tmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.miroro.tmobile.helper.HelperFragment;
import com.miroro.tmobile.orderlist.CommuteFragment;
import com.miroro.tmobile.orderlist.DispatchFragment;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.orderlist.RestFragment;
import com.miroro.tmobile.orderlist.RunFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The main screen: tabs by work type and condition, the balance, the current page's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();

    @Test
    public void beforeClockInFourTabsOpenOnTheCommutePage() {
        MainActivity main = Device.login();

        assertEquals(4, main.mViewPagerAdapter.getItemCount());
        // Before clock-in the second tab, index 1, holds CommuteFragment and the pager starts on
        // it.
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(main.mViewPagerAdapter.getItem(1) instanceof CommuteFragment);
        assertTrue(Device.text(main.getWindow().getDecorView()).contains("공지사항\n오더목록\n수행내역\n기사정보"));
    }

    @Test
    public void afterClockInSixTabsWithTheOrderPageOfTheCondition() {
        MainActivity main = Device.login();
        // Conditions and expected pages pair up by index. 1001 gives OrderListFragment, 0500
        // RestFragment, 2000 DispatchFragment and 3000 RunFragment, each at tab index 2.
        String[] conditions = {"1001", "0500", "2000", "3000"};
        Class<?>[] pages = {OrderListFragment.class, RestFragment.class, DispatchFragment.class, RunFragment.class};
        for (int i = 0; i < conditions.length; i++) {
            setCondition(conditions[i]);
            main.setViewPagerAdapter();

            assertEquals(6, main.mViewPagerAdapter.getItemCount());
            assertTrue(pages[i].isInstance(main.mViewPagerAdapter.getItem(2)));
        }
        // the pager shows the order page
        setCondition("1001");
        main.setViewPagerAdapter();
        // The current item is polled for up to 5 seconds rather than asserted right after the
        // rebuild.
        Device.waitUntil("the order page shown", 5000, () -> main.mViewPager.getCurrentItem() == 2
                && main.mViewPagerAdapter.getItem(2) instanceof OrderListFragment);
    }

    @Test
    public void balanceFollowsTheLocationReport() {
        MainActivity main = Device.login();
        // The balance is changed only on the server, under the state's lock; the screen picks it
        // up through the app's own location report, hence the wait of up to 15 seconds.
        synchronized (StandInApp.server.state()) {
            StandInApp.server.state().driverByCode("D0001").balance = 1234567;
        }
        Device.waitUntil("the new balance", 15000,
                () -> Device.text(main.getWindow().getDecorView()).contains("잔액 1,234,567원"));
    }

    @Test
    public void optionsMenuIsThePagesOwn() {
        setCondition("1001");
        MainActivity main = Device.login();
        Device.waitUntil("order list", 5000, () -> main.mViewPagerAdapter.getItem(main.mViewPager.getCurrentItem()) instanceof OrderListFragment);
        // A fresh RoboMenu each time, so no item from the previous page's menu carries over into
        // the next check.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(has(menu, R.id.action_request_rest));

        // Index 5 holds HelperFragment; its menu must offer the driver scan and no longer the
        // order page's rest request.
        main.mViewPager.setCurrentItem(5, false);
        Device.waitUntil("map tab", 5000, () -> main.mViewPagerAdapter.getItem(5) instanceof HelperFragment);
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(has(menu, R.id.menu_driver_scan));
        assertFalse(has(menu, R.id.action_request_rest));
    }

    // the server's state too, or its next location report sets the condition back
    private void setCondition(String condition) {
        synchronized (StandInApp.server.state()) {
            StandInApp.server.state().driverByCode("D0001").driverCondition = condition;
            app.mDriverCondition = condition;
        }
    }

    /**
     * Linear search by item id over the menu's top-level items.
     */
    private static boolean has(Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getItemId() == id)
                return true;
        return false;
    }
}
