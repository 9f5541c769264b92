/*
 * Lists the signed-in user's saved places from Users/<uid>/Places in a RecyclerView bound through
 * a FirebaseRecyclerAdapter. An observer swaps between the list and an empty view as rows are
 * added or removed. The add button opens PlacesActivity directly, with no ads, and closes this
 * screen. The adapter's database listener is released only in onDestroy, so it stays attached
 * while the activity is paused or stopped.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

@SuppressLint("WrongConstant")
public class SavePlacesListActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    Toolbar toolbar;

    FirebaseUser user;
    FirebaseAuth auth;

    private FirebaseRecyclerAdapter mFirebaseAdapter;
    /**
     * Built in onCreate from the current user's uid and handed to the adapter; all rows come from
     * this node.
     */
    private DatabaseReference mPlacesReference;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_save_places_list);

        mRecyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolbarplace);
        toolbar.setTitle("Places");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new PlacesBackClickListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        // The add button shows a Snackbar, starts PlacesActivity and finishes this list.
        fab.setOnClickListener(new AddPlaceClickListener());

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        // Like the members screen, this needs a signed-in user, since getCurrentUser() is not null-checked.
        mPlacesReference = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(user.getUid()).child("Places");

        setUpFirebaseAdapter();
    }

    private void setUpFirebaseAdapter () {

        // Each child under Places is deserialised into PlaceDetails and bound into a
        // place_list_card_view row by bindPlace.
        mFirebaseAdapter = new FirebaseRecyclerAdapter <PlaceDetails, FirebasePlacesViewholder>
                (PlaceDetails.class, R.layout.place_list_card_view, FirebasePlacesViewholder.class,
                        mPlacesReference) {

            @Override
            protected void populateViewHolder(FirebasePlacesViewholder firebasePlacesViewholder,
                                              PlaceDetails placeDetails, int i) {

                firebasePlacesViewholder.bindPlace(placeDetails);
            }
        };

        // setHasFixedSize lets RecyclerView skip resizing itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mFirebaseAdapter);

        // Without this observer the empty view would never be shown or hidden, whatever the row
        // count.
        mFirebaseAdapter.registerAdapterDataObserver(new PlacesDataObserver());

    }

    /**
     * Unlike the members observer, an insert here only hides the empty view and shows the list,
     * and does not force a full rebind.
     */
    class PlacesDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            findViewById(R.id.empty_view).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {

            // getItemCount() already reflects the removal here. For example, removing the last of
            // one place gives 0 and brings back the empty view.
            if (mFirebaseAdapter.getItemCount() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
            else {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Forces every visible row to rebind after a removal, whichever branch ran.
            mFirebaseAdapter.notifyDataSetChanged();
        }
    }

    class AddPlaceClickListener implements View.OnClickListener {
        @Override
        public void onClick (View view) {
            Snackbar.make(view, "Adding New Place", Snackbar.LENGTH_LONG)
                    .show();
            startActivity(new Intent(SavePlacesListActivity.this, PlacesActivity.class));
            // Finishing here means that backing out of PlacesActivity does not return to this
            // list; a fresh list must be opened to see the new place.
            finish();
        }
    }

    class PlacesBackClickListener implements View.OnClickListener {
        @Override
        public void onClick (View view) {
            // The back arrow runs the normal back handling, then calls finish() explicitly.
            onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The only place this screen releases the adapter's listener, so updates keep arriving
        // while it is in the background.
        mFirebaseAdapter.cleanup();
    }
}
