/*
 * Feeds a list of RouteData to a RecyclerView. setItems swaps in the list and asks for a full
 * rebind. onCreateViewHolder inflates one row layout per holder, and onBindViewHolder copies the
 * item at a position into that holder's name and distance views.
 */
package com.miroro.tmobile.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miroro.tmobile.Messages.RouteData;
import com.miroro.tmobile.R;

import java.util.ArrayList;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    ArrayList<RouteData> items = new ArrayList<>();

    @NonNull
    @Override
    public RouteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = inflater.inflate( R.layout.list_item_route, parent, false );

        return new RouteAdapter.ViewHolder( itemView );
    }

    @Override
    public void onBindViewHolder(@NonNull RouteAdapter.ViewHolder holder, int position) {
        RouteData item = items.get( position );
        holder.setItem( item );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems( ArrayList<RouteData> items ) {
        // Keeps the caller's list object itself, so later changes to that list appear only after
        // another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Looked up once per holder, so binding a recycled row does not repeat findViewById.
         */
        TextView mTextViewName;
        TextView mTextViewDistance;

        public ViewHolder(@NonNull View itemView) {
            super( itemView );

            mTextViewName = itemView.findViewById( R.id.text_view_name );
            mTextViewDistance = itemView.findViewById( R.id.text_view_distance );
        }

        public void setItem(RouteData item) {
            mTextViewName.setText( item.getName() );
            mTextViewDistance.setText( item.getDistance() );
        }
    }

}
