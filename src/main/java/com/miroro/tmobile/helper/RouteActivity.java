/*
 * Shows the route details handed over by the launching screen. onCreate parses the "routeInfo"
 * JSON extra into a RouteInfo with the application's shared Gson and binds every view and adapter.
 * It then calls routeInfo(), which shows either a plain path-info text or a route panel. The route
 * panel holds up to three numbered sets, and each set pairs a cruise list and a back list, each
 * list fed by its own RouteAdapter. Every view and adapter must exist before routeInfo() runs,
 * because it only switches visibility and pushes data into them.
 */
package com.miroro.tmobile.helper;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.RouteInfo;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseActivity;

//경로콜 > 구간경로
public class RouteActivity extends BaseActivity
{
    private TMobile global;
    /**
     * Parsed once in onCreate from the intent extra and read only by routeInfo(); every visibility
     * choice on this screen comes from its flags.
     */
    private RouteInfo mRouteInfo;
    private MainActivity mMainActivity;


    private LinearLayout mLayoutPathInfo;
    private TextView mTextViewPathInfo;

    /**
     * Outer container for the six cruise/back sets; routeInfo() switches it as a whole and then
     * switches each set inside it on its own.
     */
    private LinearLayout mLayoutRoute;
    private LinearLayout mLayoutRouteCruise1;
    private LinearLayout mLayoutRouteCruise2;
    private LinearLayout mLayoutRouteCruise3;

    private LinearLayout mLayoutRouteBack1;
    private LinearLayout mLayoutRouteBack2;
    private LinearLayout mLayoutRouteBack3;

    private RecyclerView mRecyclerViewRouteCruise1;
    private RecyclerView mRecyclerViewRouteCruise2;
    private RecyclerView mRecyclerViewRouteCruise3;
    private RecyclerView mRecyclerViewRouteBack1;
    private RecyclerView mRecyclerViewRouteBack2;
    private RecyclerView mRecyclerViewRouteBack3;

    /**
     * Each adapter is attached to exactly one RecyclerView below, so the cruise and back lists of
     * a set never share data.
     */
    private RouteAdapter mRouteAdapterCruise1;
    private RouteAdapter mRouteAdapterCruise2;
    private RouteAdapter mRouteAdapterCruise3;

    private RouteAdapter mRouteAdapterBack1;
    private RouteAdapter mRouteAdapterBack2;
    private RouteAdapter mRouteAdapterBack3;

    private TextView mTextViewRouteCruiseName1;
    private TextView mTextViewRouteCruiseName2;
    private TextView mTextViewRouteCruiseName3;

    private TextView mTextViewRouteBackName1;
    private TextView mTextViewRouteBackName2;
    private TextView mTextViewRouteBackName3;

    private TextView mNote;


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Replaces the process-wide default handler for uncaught exceptions, so it covers every
        // thread and not only this screen.
        Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler( this ) );

        this.global = ( TMobile ) getApplicationContext();
        // If the extra is missing, Gson returns null for a null string. mRouteInfo then stays
        // null, the first call on it in routeInfo() throws, and the catch there turns that into a
        // toast instead of a crash.
        String jsonString = getIntent().getStringExtra( "routeInfo" );
        mRouteInfo = global.getGson().fromJson( jsonString, RouteInfo.class );

        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView( R.layout.activity_route );

        mLayoutPathInfo = findViewById( R.id.layout_path_info );
        mTextViewPathInfo = findViewById( R.id.text_view_path_info );

        mLayoutRoute = findViewById( R.id.layout_route );
        mLayoutRouteCruise1 = findViewById( R.id.layout_route_cruise1 );
        mLayoutRouteCruise2 = findViewById( R.id.layout_route_cruise2 );
        mLayoutRouteCruise3 = findViewById( R.id.layout_route_cruise3 );

        mLayoutRouteBack1 = findViewById( R.id.layout_route_back1 );
        mLayoutRouteBack2 = findViewById( R.id.layout_route_back2 );
        mLayoutRouteBack3 = findViewById( R.id.layout_route_back3 );
        
        // A new adapter holds an empty list, so each RecyclerView shows no rows until routeInfo()
        // supplies items.
        mRouteAdapterCruise1 = new RouteAdapter();
        mRouteAdapterCruise2 = new RouteAdapter();
        mRouteAdapterCruise3 = new RouteAdapter();

        mRouteAdapterBack1 = new RouteAdapter();
        mRouteAdapterBack2 = new RouteAdapter();
        mRouteAdapterBack3 = new RouteAdapter();

        mRecyclerViewRouteCruise1 = findViewById( R.id.recycler_view_route_cruise1 );
        // A LinearLayoutManager stacks the rows of each list in a single vertical column.
        mRecyclerViewRouteCruise1.setLayoutManager( new LinearLayoutManager( mMainActivity ) );
        mRecyclerViewRouteCruise1.setAdapter( mRouteAdapterCruise1 );

        mRecyclerViewRouteCruise2 = findViewById( R.id.recycler_view_route_cruise2 );
        mRecyclerViewRouteCruise2.setLayoutManager( new LinearLayoutManager( mMainActivity ) );
        mRecyclerViewRouteCruise2.setAdapter( mRouteAdapterCruise2 );

        mRecyclerViewRouteCruise3 = findViewById( R.id.recycler_view_route_cruise3 );
        mRecyclerViewRouteCruise3.setLayoutManager( new LinearLayoutManager( mMainActivity ) );
        mRecyclerViewRouteCruise3.setAdapter( mRouteAdapterCruise3 );

        mRecyclerViewRouteBack1 = findViewById( R.id.recycler_view_route_back1 );
        mRecyclerViewRouteBack1.setLayoutManager( new LinearLayoutManager( mMainActivity ) );
        mRecyclerViewRouteBack1.setAdapter( mRouteAdapterBack1 );

        mRecyclerViewRouteBack2 = findViewById( R.id.recycler_view_route_back2 );
        mRecyclerViewRouteBack2.setLayoutManager( new LinearLayoutManager( mMainActivity ) );
        mRecyclerViewRouteBack2.setAdapter( mRouteAdapterBack2 );

        mRecyclerViewRouteBack3 = findViewById( R.id.recycler_view_route_back3 );
        mRecyclerViewRouteBack3.setLayoutManager( new LinearLayoutManager( mMainActivity ) );
        mRecyclerViewRouteBack3.setAdapter( mRouteAdapterBack3 );

        mTextViewRouteCruiseName1 = findViewById( R.id.text_view_route_cruise_name1 );
        mTextViewRouteCruiseName2 = findViewById( R.id.text_view_route_cruise_name2 );
        mTextViewRouteCruiseName3 = findViewById( R.id.text_view_route_cruise_name3 );

        mTextViewRouteBackName1 = findViewById( R.id.text_view_route_back_name1 );
        mTextViewRouteBackName2 = findViewById( R.id.text_view_route_back_name2 );
        mTextViewRouteBackName3 = findViewById( R.id.text_view_route_back_name3 );

        mNote = findViewById( R.id.text_view_route_note );

        // Runs last so that every field it touches is already bound.
        routeInfo();
    }


    /**
     * Picks one of two display modes from isRouteUseYN(). With routing on, the path-info block is
     * hidden and all six sets are forced to GONE, then each numbered set is shown only if its own
     * flag is true. For example, flags 1=true, 2=false, 3=true leave sets 1 and 3 visible and
     * filled, while set 2 stays hidden with empty lists. With routing off, only the path text is
     * shown and the per-set flags are never read.
     */
    public void routeInfo()
    {
        try
        {
            if( mRouteInfo.isRouteUseYN() )
            {
                mLayoutPathInfo.setVisibility( View.GONE );
                mLayoutRoute.setVisibility( View.VISIBLE );
                // Resetting every set to GONE first means a set is hidden unless its flag below
                // turns it back on, whatever the layout's initial visibility was.
                mLayoutRouteCruise1.setVisibility( View.GONE );
                mLayoutRouteCruise2.setVisibility( View.GONE );
                mLayoutRouteCruise3.setVisibility( View.GONE );
                mLayoutRouteBack1.setVisibility( View.GONE );
                mLayoutRouteBack2.setVisibility( View.GONE );
                mLayoutRouteBack3.setVisibility( View.GONE );
                mNote.setText( mRouteInfo.getNote() );

                // The cruise and back views of the same number are always shown and filled
                // together, with name labels and lists from matching getters.
                if( mRouteInfo.isRouteUseYN1() )
                {
                    mLayoutRouteCruise1.setVisibility( View.VISIBLE );
                    mLayoutRouteBack1.setVisibility( View.VISIBLE );
                    mTextViewRouteCruiseName1.setText( mRouteInfo.getRouteCruiseName1() );
                    mTextViewRouteBackName1.setText( mRouteInfo.getRouteBackName1() );
                    // setItems replaces the adapter's list and triggers a full refresh of that
                    // RecyclerView.
                    mRouteAdapterCruise1.setItems( mRouteInfo.getListRouteCruise1() );
                    mRouteAdapterBack1.setItems( mRouteInfo.getListRouteBack1() );

                }

                if( mRouteInfo.isRouteUseYN2() )
                {
                    mLayoutRouteCruise2.setVisibility( View.VISIBLE );
                    mLayoutRouteBack2.setVisibility( View.VISIBLE );
                    mTextViewRouteCruiseName2.setText( mRouteInfo.getRouteCruiseName2() );
                    mTextViewRouteBackName2.setText( mRouteInfo.getRouteBackName2() );
                    mRouteAdapterCruise2.setItems( mRouteInfo.getListRouteCruise2() );
                    mRouteAdapterBack2.setItems( mRouteInfo.getListRouteBack2() );
                }

                if( mRouteInfo.isRouteUseYN3() )
                {
                    mLayoutRouteCruise3.setVisibility( View.VISIBLE );
                    mLayoutRouteBack3.setVisibility( View.VISIBLE );
                    mTextViewRouteCruiseName3.setText( mRouteInfo.getRouteCruiseName3() );
                    mTextViewRouteBackName3.setText( mRouteInfo.getRouteBackName3() );
                    mRouteAdapterCruise3.setItems( mRouteInfo.getListRouteCruise3() );
                    mRouteAdapterBack3.setItems( mRouteInfo.getListRouteBack3() );
                }
            }
            else
            {
                mLayoutPathInfo.setVisibility( View.VISIBLE );
                mLayoutRoute.setVisibility( View.GONE );
                mTextViewPathInfo.setText( mRouteInfo.getPathInfo() );
            }
        }
        catch( Exception e )
        {
            // Any exception from the branches above, such as a null mRouteInfo, is shown as a long
            // toast with its message instead of ending the activity. The screen keeps whatever
            // partial state it had reached.
            Toast.makeText( global, e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }
}
