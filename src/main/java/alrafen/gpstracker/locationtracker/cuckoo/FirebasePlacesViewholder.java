/*
 * Wraps one place row view and writes a PlaceDetails' name and radius into it on each bind.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * One row of the places list: the place's name and radius.
 */
public class FirebasePlacesViewholder extends RecyclerView.ViewHolder {

    public FirebasePlacesViewholder(View itemView) {
        super(itemView);
    }

    /**
     * The radius string is shown as stored with a metre suffix, so a radius of "250" reads "250
     * m".
     */
    public void bindPlace(PlaceDetails placeDetails) {
        ((TextView) itemView.findViewById(R.id.place_name)).setText(placeDetails.name);
        ((TextView) itemView.findViewById(R.id.place_radius)).setText(placeDetails.radius + " m");
    }
}
