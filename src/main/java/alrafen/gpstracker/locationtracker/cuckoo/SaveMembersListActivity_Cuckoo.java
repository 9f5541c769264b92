/*
 * Lists the signed-in user's family members from the Firebase Realtime Database path
 * Users/<uid>/FamilyMembers in a RecyclerView, and swaps to an empty view when there are none. The
 * add button opens EditorActivity_Cuckoo. When a Facebook or AdMob interstitial is loaded, that ad
 * is shown first and its close callback opens the editor. Otherwise the editor opens at once, and
 * a StartApp ad may follow. The click handler sets mview and ad_id before any ad is shown, and the
 * ad callbacks read them to show the Snackbar and decide whether to continue to the editor.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import alrafen.gpstracker.locationtracker.cuckoo.ads.Cuckoo_Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("WrongConstant")
public class SaveMembersListActivity_Cuckoo extends AppCompatActivity {

    RecyclerView mRecyclerView;
    Toolbar toolbar;
    FirebaseUser user;
    FirebaseAuth auth;

    private FirebaseRecyclerAdapter mFirebaseAdapter;
    private DatabaseReference mMemberReference;
    private View mview;
    private Banner startAppBanner;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private String uid;
    private int ad_id;


    /**
     * Each loaded AdMob interstitial can be shown only once, so this is called at setup and again
     * after every close to have the next one ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_save_members_list);

        // nextInt(size) on a two-element list returns 0 or 1, so each of the two unit ids is
        // equally likely. The choice is made once per onCreate and kept for this activity's
        // lifetime.
        List < String > FBINTRESTIALAd_PUB_ID = new ArrayList<String>();
        FBINTRESTIALAd_PUB_ID.add(Cuckoo_Const.FB_INTRESTITIAL_AD_PUB_ID1);
        FBINTRESTIALAd_PUB_ID.add(Cuckoo_Const.FB_INTRESTITIAL_AD_PUB_ID2);
        Random FBINTRESTIALAD= new Random();
        String random_FB_INTRESTITIAL = FBINTRESTIALAd_PUB_ID.get(FBINTRESTIALAD
                .nextInt(FBINTRESTIALAd_PUB_ID.size()));

        List < String > ADMOBINTRESTIALAd_PUB_ID = new ArrayList<String>();
        ADMOBINTRESTIALAd_PUB_ID.add(Cuckoo_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1);
        ADMOBINTRESTIALAd_PUB_ID.add(Cuckoo_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
        Random ADMOBINTRESTIALAD= new Random();
        String random_ADMOB_INTRESTITIAL = ADMOBINTRESTIALAd_PUB_ID.get(ADMOBINTRESTIALAD
                .nextInt(ADMOBINTRESTIALAd_PUB_ID.size()));

        // The AdMob object is built even with ads off because the add button always calls
        // isLoaded() on it. Left unloaded, that returns false and the click falls through to
        // opening the editor directly.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Cuckoo_Const.is_Ads_Active) {
            try {
                mInterstitialAd.setAdUnitId(random_ADMOB_INTRESTITIAL);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {

                        // ad_id is 0 only after the add button set it, so closing an ad shown from
                        // that button continues to the editor. mview, used for the Snackbar, was
                        // stored by the same click.
                        if (ad_id == 0) {
                            Snackbar.make(mview, "Adding New Member", Snackbar.LENGTH_LONG)
                                    .show();
                            startActivity(new Intent(SaveMembersListActivity_Cuckoo.this,
                                    EditorActivity_Cuckoo.class));
                        }

                        // Loads the next interstitial after this one closes, so a later tap can
                        // show an ad again.
                        requestNewInterstitial();

                    }
                });

                requestNewInterstitial();
            } catch (Exception e) {

            }
        }

        // Built outside the ads flag for the same reason as the AdMob object: the add button
        // queries it on every tap, and with ads off it never loads.
        interstitialAd = new InterstitialAd(this, random_FB_INTRESTITIAL);

        if (Cuckoo_Const.is_Ads_Active) {
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Same continuation as the AdMob close callback: a dismissal after an
                        // add-button tap opens the editor.
                        if (ad_id == 0) {
                            Snackbar.make(mview, "Adding New Member", Snackbar.LENGTH_LONG)
                                    .show();
                            startActivity(new Intent(SaveMembersListActivity_Cuckoo.this,
                                    EditorActivity_Cuckoo.class));
                        }

                        // Reloads after dismissal so the Facebook ad keeps priority on the next
                        // tap.
                        interstitialAd.loadAd();

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } catch (Exception e) {

            }
        }

        mRecyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolbarfamily);
        toolbar.setTitle("Members List");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new SaveMembersBackClickListener());
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new AddMemberClickListener());

        // This needs a signed-in user, because getUid() is called on the result of
        // getCurrentUser() without a check.
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        mMemberReference = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(user.getUid())
                .child("FamilyMembers");

        // The adapter constructor takes mMemberReference, so the reference must be built before
        // this call.
        setUpFirebaseAdapter();
    }

    private void setUpFirebaseAdapter () {

        // Each child under FamilyMembers is deserialised into a GroupClass and bound into a
        // family_list_card_view row. populateViewHolder runs for each row as it is displayed.
        mFirebaseAdapter = new FirebaseRecyclerAdapter <GroupClass, FirebaseMembersViewHolder>
                (GroupClass.class, R.layout.family_list_card_view, FirebaseMembersViewHolder.class,
                        mMemberReference) {
            @Override
            protected void populateViewHolder(FirebaseMembersViewHolder
                                                      firebaseMembersViewHolder,
                                              GroupClass groupClass, int i) {

                firebaseMembersViewHolder.bindMember(groupClass);

            }
        };

        // Declares that item changes do not resize the RecyclerView, so it can skip relayout of
        // itself on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mFirebaseAdapter);

        // The observer keeps the empty view and the list in step with the adapter's contents as
        // database events arrive.
        mFirebaseAdapter.registerAdapterDataObserver(new MembersDataObserver());
    }

    class MembersDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Any insert means the list is no longer empty. notifyDataSetChanged then forces every
            // visible row to rebind.
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mFirebaseAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Only a removal can empty the list, so the empty view is restored here. Inserts hide
            // it and show the list again.
            if (mFirebaseAdapter.getItemCount() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
            else {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            mFirebaseAdapter.notifyDataSetChanged();
        }
    }

    class AddMemberClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Stores the state the ad close callbacks depend on: the Snackbar anchor and ad_id 0,
            // which means "open the editor after the ad".
            mview = view;
            ad_id = 0;

            // Priority order: the Facebook ad if loaded, then the AdMob ad if loaded, else open
            // the editor immediately.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Snackbar.make(view, "Adding New Member",
                        Snackbar.LENGTH_LONG).show();
                startActivity(new Intent(SaveMembersListActivity_Cuckoo.this,
                        EditorActivity_Cuckoo.class));
                // The StartApp ad appears only on this no-interstitial path, and only when
                // START_APP_ID is not empty.
                if (!Cuckoo_Const.START_APP_ID.equals("")){
                    StartAppAd.showAd(SaveMembersListActivity_Cuckoo.this);
                }

            }

        }
    }

    /**
     * cleanup() releases the adapter's database listener. It is called from onPause, onStop and
     * onDestroy alike, and onResume attaches the listener again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAdapter.startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFirebaseAdapter.cleanup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFirebaseAdapter.cleanup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFirebaseAdapter.cleanup();
    }

    class SaveMembersBackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // The toolbar's back arrow runs the normal back handling and then calls finish()
            // explicitly.
            onBackPressed();
            finish();
        }
    }

}
