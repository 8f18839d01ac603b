/*
 * Supplies ViewPager2 pages from a fixed array of fragments built once in the constructor, picking
 * the tab set by the application's work type: four tabs for type 0, six otherwise, each with a
 * parallel array of titles. Items are identified by each fragment's hashCode, so getItemId and
 * containsItem agree as long as the array holds the same instances. setOrderListFragment swaps the
 * order list slot for a fresh fragment chosen from the driver condition and calls
 * notifyDataSetChanged; the new instance has a new id, so the pager drops the old page and builds
 * the new one.
 */
package com.miroro.tmobile;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.aboutme.AboutMeFragment;
import com.miroro.tmobile.distribution.DriverDistributionFragment;
import com.miroro.tmobile.helper.HelperFragment;
import com.miroro.tmobile.history.HistoryFragment;
import com.miroro.tmobile.notice.NoticeFragment;
import com.miroro.tmobile.orderlist.CommuteFragment;
import com.miroro.tmobile.orderlist.DispatchFragment;
import com.miroro.tmobile.orderlist.MarketingWorkFragment;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.orderlist.RequestLeaveFragment;
import com.miroro.tmobile.orderlist.RestFragment;
import com.miroro.tmobile.orderlist.RunFragment;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private Fragment[] fragments;
    private String[] titles;

    private TMobile mGlobalContext;

    public ViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        mGlobalContext = (TMobile) fragmentActivity.getApplicationContext();

        // titles and fragments must stay the same length and order, because getTitle and
        // createFragment index both arrays by the same position.
        if(mGlobalContext.getWorkType() == 0) {
            this.titles = new String[]{"공지사항", "오더목록", "수행내역", "기사정보"};
            // Work type 0 always puts a CommuteFragment in its order list slot, index 1.
            this.fragments = new Fragment[]{new NoticeFragment(), new CommuteFragment(), new HistoryFragment(), new AboutMeFragment()};
        }
        else {
            this.titles = new String[]{"공지\n사항", "기사\n분포", "오더\n목록", "수행\n내역", "기사\n정보", "위치\n정보"};
            // Index 2 comes from getOrderListFragment, which depends on mDriverCondition only for
            // work type 1 and returns a CommuteFragment for any other non-zero type.
            this.fragments = new Fragment[]{new NoticeFragment(), new DriverDistributionFragment(), getOrderListFragment(), new HistoryFragment(), new AboutMeFragment(), new HelperFragment()};
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the prebuilt instance at that index; a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each instance's hashCode, so a fragment put in by setOrderListFragment
        // gets a different id from the one it replaced.
        return fragments[position].hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Linear scan over at most six fragments; it has to mirror getItemId so that the id of a
        // replaced page is reported as gone and its fragment is removed.
        for (Fragment v : fragments) {
            if (itemId == v.hashCode()) {
                return true;
            }
        }

        return false;
    }

    public String getTitle(int position) {
        return titles[position];
    }

    /**
     * Maps a fragment class name to its tab index for the current work type; unknown names, and
     * names missing from that tab set such as HelperFragment under type 0, fall back to 0, the
     * notice tab. OrderListFragment maps to the order list slot whichever fragment occupies it,
     * and a null name throws NullPointerException from the string switch.
     */
    public int getStartPosition(String fragmentName) {
        int retval = 0;

        // Both mappings must match the constructor arrays index for index: AboutMeFragment, for
        // example, is 3 under type 0 and 4 otherwise.
        if(mGlobalContext.getWorkType() == 0) {
            switch (fragmentName) {
                case "NoticeFragment" :
                    retval = 0;
                    break;
                case "OrderListFragment" :
                    retval = 1;
                    break;
                case "HistoryFragment" :
                    retval = 2;
                    break;
                case "AboutMeFragment" :
                    retval = 3;
                    break;
            }

        }
        else {
            switch (fragmentName) {
                case "NoticeFragment" :
                    retval = 0;
                    break;
                case "DriverDistributionFragment" :
                    retval = 1;
                    break;
                case "OrderListFragment" :
                    retval = 2;
                    break;
                case "HistoryFragment" :
                    retval = 3;
                    break;
                case "AboutMeFragment" :
                    retval = 4;
                    break;
                case "HelperFragment" :
                    retval = 5;
                    break;
            }
        }

        return retval;
    }

    /**
     * Index of the order list slot in each tab set: 1 of 4 for work type 0, 2 of 6 otherwise,
     * matching the constructor arrays.
     */
    public int getOrderListPosition() {
        return mGlobalContext.getWorkType() == 0 ? 1 : 2;
    }

    /**
     * Same lookup as createFragment, giving callers the instance currently at a position, such as
     * the order list page after setOrderListFragment.
     */
    public Fragment getItem(int position) {
        return fragments[position];
    }

    private Fragment getOrderListFragment() {
        // Only work type 1 varies the page by driver condition; every other type, 0 included, gets
        // a CommuteFragment.
        if(mGlobalContext.getWorkType() != 1) {
            return new CommuteFragment();
        }

        Fragment retval;

        // pick the order list page by the driver's current condition code
        switch(mGlobalContext.mDriverCondition) {
            case CommonMessageField.DriverCondition.REST:
                retval = new RestFragment();
                break;

            case CommonMessageField.DriverCondition.MARKETING:
                retval = new MarketingWorkFragment();
                break;

            case CommonMessageField.DriverCondition.REQUEST_LEAVE:
                retval = new RequestLeaveFragment();
                break;

            case CommonMessageField.DriverCondition.DISPATCH:
                retval = new DispatchFragment();
                break;

            // Both waiting conditions share the plain order list page.
            case CommonMessageField.DriverCondition.COMMUTE_WAIT:
            case CommonMessageField.DriverCondition.WAIT:
                retval = new OrderListFragment();
                break;

            case CommonMessageField.DriverCondition.RUN:
                retval = new RunFragment();
                break;

            // Any other condition code also falls back to the plain order list page.
            default:
                retval = new OrderListFragment();
                break;
        }

        return retval;
    }

    /**
     * The fragments array is built once, so the order list page follows a change in
     * mDriverCondition only when this is called; under work type 0 it puts a new CommuteFragment
     * in slot 1.
     */
    public void setOrderListFragment() {
        // Always a new instance, even when the condition maps to the same class, so the page is
        // rebuilt on every call.
        fragments[getOrderListPosition()] = getOrderListFragment();

        // Makes the pager re-read item ids; the old fragment's id no longer passes containsItem,
        // so it is removed and createFragment supplies the new one.
        notifyDataSetChanged();
    }
}
