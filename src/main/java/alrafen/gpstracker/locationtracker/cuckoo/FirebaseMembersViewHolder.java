/*
 * Wraps one member row view and fills its name and photo from a GroupClass on each bind.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One row of the members list: the member's photo and name.
 */
public class FirebaseMembersViewHolder extends RecyclerView.ViewHolder {

    public FirebaseMembersViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks the views up by id on every bind instead of caching them in fields.
     */
    public void bindMember(GroupClass groupClass) {
        ((TextView) itemView.findViewById(R.id.member_name)).setText(groupClass.name);
        // The launcher icon shows while the image loads; Picasso makes no request for a null
        // imageUrl and keeps the placeholder.
        Picasso.with(itemView.getContext()).load(groupClass.imageUrl)
                .placeholder(R.mipmap.ic_launcher_locator_round).into((ImageView) itemView.findViewById(R.id.member_image));
    }
}
