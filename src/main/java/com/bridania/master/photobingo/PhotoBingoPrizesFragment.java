/*
 * Lists photo bingo prizes taken from a string array resource. The adapter is built once in
 * onCreate from that array. onViewCreated only sets the background color. For each row, the
 * adapter inflates a view or reuses the recycled one, finds its text view through a holder, and
 * sets the prize text.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

public class PhotoBingoPrizesFragment extends BaseListFragment {

    private PrizesAdapter prizesAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setTitle( getString( R.string.photo_bingo_prizes_title ) );

        // The array is read once here, so the list does not change while the fragment lives.
        prizesAdapter = new PrizesAdapter( getActivity(), getResources().getStringArray( R.array.photo_bingo_prizes ) );
        setListAdapter( prizesAdapter );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor( getResources().getColor( R.color.photo_bingo_prizes_bg ) );
    }

    private static final class PrizesAdapter extends BaseAdapter {
        
        private Context context;
        private String[] prizes;

        private PrizesAdapter( Context context, String[] prizes ) {
            this.context = context;
            this.prizes = prizes;
        }

        @Override
        public final int getCount() {
            // A null array counts as an empty list, not an error.
            return prizes != null ? prizes.length : 0;
        }

        @Override
        public final Object getItem( int position ) {
            return getPrize( position ); // Can return null if position is out of bounds.
        }

        @Override
        public final long getItemId( int position ) {
            // The row position doubles as its id, which works because the prize array never
            // changes after creation.
            return position;
        }

        @Override
        public final View getView( int position, View convertView, ViewGroup parent ) {
            
            if ( convertView == null ) {
                // Inflating with a null parent drops the root element's layout_* attributes. The
                // list then supplies default layout params.
                convertView = LayoutInflater.from( context ).inflate( R.layout.photo_bingo_prizes_item, null );
            }
            
            // The holder is rebuilt on every bind instead of being kept in the view's tag, so
            // findViewById runs on each call.
            final PrizeViewHolder prizeViewHolder = new PrizeViewHolder( convertView );

            // Set the prize view
            String prize = getPrize( position );
            prizeViewHolder.prizeView.setText( prize );
            
            return convertView;
        }

        private String getPrize( int position ) {
            // Positions at or past the end return null instead of throwing.
            return prizes != null && position < prizes.length ? prizes[position] : null;
        }
    }

    /**
     * Wraps a row view and its prize text view, looked up once per construction.
     */
    private static final class PrizeViewHolder {
        public final View itemView;
        public final TextView prizeView;

        public PrizeViewHolder( View itemView ) {
            this.itemView = itemView;
            this.prizeView = (TextView) itemView.findViewById( R.id.photo_bingo_prizes_item_prize );
        }
    }
}
