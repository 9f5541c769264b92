/*
 * Main screen after sign-in. It reads the signed-in user's record under Users and shows the name,
 * email, photo and stored address in the drawer header and on screen. It also shows a map with the
 * device-location layer and starts the activity-detection and tracker services. Drawer taps store
 * a target in ad_id and try to show an interstitial, whose close callback then opens that target;
 * with no ad loaded, the target opens at once. Each saved place is checked against each family
 * member's stored position, and a notification fires when the member is inside the radius or just
 * outside it. Listeners added in onCreate are removed in onDestroy.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import de.hdodenhof.circleimageview.CircleImageView;

import alrafen.gpstracker.locationtracker.cuckoo.ads.Cuckoo_Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

@SuppressLint("WrongConstant")
public class NavigationMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    /**
     * Interstitial from com.facebook.ads, built in onCreate with one of two unit ids picked at
     * random. Its dismiss callback opens the target held in ad_id and then loads a new ad.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Interstitial from the gms ads library. Its close callback opens the target held in ad_id and
     * then calls requestNewInterstitial so the next drawer tap can show an ad again.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Target to open once an interstitial closes: 1 members list, 2 code screen, 3 places list, 4
     * settings, 5 share location, 6 how-to. onNavigationItemSelected sets it before showing an ad.
     * It stays 0 until the first selection, and a close callback with 0 opens nothing.
     */
    private int ad_id;
    /**
     * Set in onMapReady, which is the only place it is used.
     */
    private GoogleMap mMap;
    private String uid;
    TextView userNameText, userEmailText;
    TextView currentAddress, activity_type;
    FirebaseUser user;
    /**
     * Filled by usersListener from the signed-in user's record; the code value is passed as the
     * "code" extra to the code screen, so it is null if tapped before the first snapshot.
     */
    String current_user_email, current_user_name, current_user_image, current_user_code, current_user_uid;
    DatabaseReference databaseReference;
    CircleImageView circleImageView;
    /**
     * Null until the first Users snapshot arrives; every share path checks this and shows a toast
     * instead of sharing.
     */
    LatLng latLng;
    FirebaseAuth auth;
    String address;
    double lat, lng;
    /**
     * Overwritten for each place in the Places loop, so the loop copies them into a final local
     * before the member listeners capture it.
     */
    double placelat, placelng;
    /**
     * Shared by every member listener: each callback writes these fields and reads them back
     * within the same call before another callback can run.
     */
    LatLng latLngGeoFence;
    double latgeofence, lnggeofence;
    String geofenceUser;
    /**
     * Registered in onResume and unregistered in onPause, so activity updates only reach the
     * screen while it is in the foreground.
     */
    BroadcastReceiver broadcastReceiver;
    Context context;
    /**
     * Kept so onDestroy can detach both listeners; the places listener also drives the rebuilding
     * of memberListeners.
     */
    ValueEventListener usersListener, placesListener;
    // Each member position listener with the query it listens on, so it can be removed again.
    final Map<ValueEventListener, Query> memberListeners = new HashMap<>();

    DatabaseReference reference;

    private Banner startAppBanner;

    String string;


    /**
     * Loads a new ad into mInterstitialAd. It must only be called after the unit id is set, which
     * is why onCreate calls it inside the ads-active block. It runs again after each close so a
     * later tap finds an ad loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Setup order matters: ad objects first, then the Users listener, drawer and header views, the
     * activity receiver, the location prompt, the Places listener, the map, and the tracker
     * service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arletha_activity_navigation_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        String random_FB_INTRESTITIAL = null, random_ADMOB_INTRESTITIAL = null;


        List<String> FB_INTRESTITIAL = new ArrayList<String>();
        FB_INTRESTITIAL.add(Cuckoo_Const.FB_INTRESTITIAL_AD_PUB_ID1);
        FB_INTRESTITIAL.add(Cuckoo_Const.FB_INTRESTITIAL_AD_PUB_ID2);

        // nextInt(size) on a two-entry list gives index 0 or 1, so each launch picks either unit
        // id with even odds; the same applies to the list below.
        Random rand_FB_INTRESTITIAL = new Random();
        random_FB_INTRESTITIAL = FB_INTRESTITIAL.get(rand_FB_INTRESTITIAL.nextInt(FB_INTRESTITIAL.size()));

        List<String> ADMOB_INTRESTITIAL = new ArrayList<String>();
        ADMOB_INTRESTITIAL.add(Cuckoo_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1);
        ADMOB_INTRESTITIAL.add(Cuckoo_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);

        Random rand_ADMOB_INTRESTITIAL = new Random();
        random_ADMOB_INTRESTITIAL = ADMOB_INTRESTITIAL.get(rand_ADMOB_INTRESTITIAL.nextInt(ADMOB_INTRESTITIAL.size()));


        // Built even when ads are off, because onNavigationItemSelected calls isLoaded() on it
        // with no null check. With ads off it never loads, so isLoaded() is false and screens open
        // directly.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Cuckoo_Const.is_Ads_Active) {
            // Any exception while setting up the ad is swallowed. The ad then never loads, and
            // drawer taps fall through to opening the screen directly.
            try {
                mInterstitialAd.setAdUnitId(random_ADMOB_INTRESTITIAL);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        // Mirrors the direct-open branches in onNavigationItemSelected, and the
                        // com.facebook.ads dismiss callback below does the same, so a new or
                        // changed target must be edited in all three places.
                        if (ad_id == 1) {
                            Intent intent = new Intent(NavigationMain.this, SaveMembersListActivity_Cuckoo.class);
                            startActivity(intent);

                        } else if (ad_id == 2) {
                            Intent intent = new Intent(NavigationMain.this, UserCodeActivity_Cuckoo.class);
                            intent.putExtra("code", current_user_code);
                            startActivity(intent);
                        } else if (ad_id == 3) {
                            startActivity(new Intent(NavigationMain.this, SavePlacesListActivity.class));

                        } else if (ad_id == 4) {
                            Intent intent = new Intent(NavigationMain.this, SettingsActivity.class);
                            startActivity(intent);

                        } else if (ad_id == 5) {
                            if (latLng != null) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, "My location is : https://maps.google.com/?q=Place@" + latLng.latitude + "," + latLng.longitude + ",17z");
                                startActivity(Intent.createChooser(intent, "Share using :"));
                            } else {
                                Toast.makeText(getApplicationContext(), "Location Unavailable: Turn On Location Please", Toast.LENGTH_SHORT).show();
                            }
                        } else if (ad_id == 6) {
                            Intent intent = new Intent(NavigationMain.this, HowToActivity_Cuckoo.class);
                            startActivity(intent);
                        }

                        requestNewInterstitial();
                    }
                });
                requestNewInterstitial();

            } catch (Exception e) {
            }
        }

        // Built whether or not ads are active. Without loadAd it never reports isAdLoaded, so
        // drawer taps skip it.
        interstitialAd = new InterstitialAd(this, random_FB_INTRESTITIAL);
        if (Cuckoo_Const.is_Ads_Active) {
            // load the ad
            interstitialAd.loadAd();


            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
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
                    public void onInterstitialDismissed(final Ad ad) {   // go on to the chosen screen once the ad is closed
                        if (ad_id == 1) {
                            Intent intent = new Intent(NavigationMain.this, SaveMembersListActivity_Cuckoo.class);
                            startActivity(intent);

                        } else if (ad_id == 2) {
                            Intent intent = new Intent(NavigationMain.this, UserCodeActivity_Cuckoo.class);
                            intent.putExtra("code", current_user_code);
                            startActivity(intent);
                        } else if (ad_id == 3) {
                            startActivity(new Intent(NavigationMain.this, SavePlacesListActivity.class));

                        } else if (ad_id == 4) {
                            Intent intent = new Intent(NavigationMain.this, SettingsActivity.class);
                            startActivity(intent);

                        } else if (ad_id == 5) {
                            if (latLng != null) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, "My location is : https://maps.google.com/?q=Place@" + latLng.latitude + "," + latLng.longitude + ",17z");
                                startActivity(Intent.createChooser(intent, "Share using :"));
                            } else {
                                Toast.makeText(getApplicationContext(), "Location Unavailable: Turn On Location Please", Toast.LENGTH_SHORT).show();
                            }
                        } else if (ad_id == 6) {
                            Intent intent = new Intent(NavigationMain.this, HowToActivity_Cuckoo.class);
                            startActivity(intent);
                        }

                        // Reload so the next drawer tap can show this ad again.
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }


                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } catch (Exception e) {
            }
        }




        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


        activity_type = findViewById(R.id.activity_name);
        currentAddress = findViewById(R.id.current_address);

        // Stops any running activity-detection service so the later startTracking call starts it
        // anew rather than only sending another start command.
        stopTracking();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        // Requires a signed-in user: getCurrentUser returns null otherwise, and this line and
        // every later user.getUid() call would throw.
        current_user_email = user.getEmail();
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Users");
        // Listens on the whole Users node, so this runs whenever any user's record changes, though
        // only the signed-in user's child is read. It also keeps latLng, which sharing uses, up to
        // date. It is removed in onDestroy.
        usersListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Only the child keyed by the signed-in uid is read from the whole Users
                    // snapshot.
                    current_user_name = dataSnapshot.child(user.getUid()).child("name").getValue(String.class);
                    current_user_image = dataSnapshot.child(user.getUid()).child("imageUrl").getValue(String.class);
                    current_user_code = dataSnapshot.child(user.getUid()).child("code").getValue(String.class);
                    current_user_uid = dataSnapshot.child(user.getUid()).child("userId").getValue(String.class);
                    address = dataSnapshot.child(user.getUid()).child("currentLoc").getValue(String.class);
                    lat = dataSnapshot.child(user.getUid()).child("lat").getValue(Double.class);
                    lng = dataSnapshot.child(user.getUid()).child("lng").getValue(Double.class);
                    // Rebuilt on every snapshot, so sharing always uses the latest stored
                    // position.
                    latLng = new LatLng(lat, lng);

                    // These header views are assigned further down in onCreate. This works because
                    // Firebase delivers the snapshot asynchronously on the main thread, after
                    // onCreate has returned.
                    userNameText.setText(current_user_name);
                    userEmailText.setText(current_user_email);
                    // Picasso loads the image in the background and sets it into the header view
                    // when it arrives.
                    Picasso.with(getApplicationContext()).load(current_user_image).into(circleImageView);
                    currentAddress.setText(address);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger icon; syncState draws the icon to match the
        // current drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is the first header view of the NavigationView; name, email and photo live
        // there, not in the activity layout.
        View headerView = navigationView.getHeaderView(0);
        userEmailText = headerView.findViewById(R.id.textView);
        circleImageView = headerView.findViewById(R.id.circleImageView);
        userNameText = headerView.findViewById(R.id.userName);

        // track the user's activity type and show it
        startTracking();
        // Accepts only the "activity_intent" action. The defaults are -1 for type and 0 for
        // confidence, so a broadcast missing its extras fails the confidence test in
        // handleUserActivity and changes nothing.
        broadcastReceiver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Objects.equals(intent.getAction(), "activity_intent")) {
                    int type = intent.getIntExtra("type", -1);
                    int confidence = intent.getIntExtra("confidence", 0);

                    handleUserActivity(type, confidence);
                }
            }
        };

        // The service is already running from the call above; on a running service startService
        // only delivers another start command.
        startTracking();
        // The dialog cannot be dismissed by back or by tapping outside, and it offers only a
        // button to open location settings; the setting is not re-checked on return.
        if (!isLocationEnabled(this)) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            alertDialogBuilder.setTitle("Alert!");
            alertDialogBuilder
                    .setCancelable(false)
                    .setMessage("Our Application needs to access your location for a more accurate result.");
            alertDialogBuilder.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                }
            });
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // Each time the user's Places node changes, all member listeners are rebuilt from the new
        // list of places.
        placesListener = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Places").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without this, each Places change would add another full set of member listeners
                // alongside the old ones, and each alert would repeat once per set.
                removeMemberListeners();

                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    placelat = dataSnapshot1.child("lat").getValue(Double.class);
                    placelng = dataSnapshot1.child("lng").getValue(Double.class);
                    // Radius is stored as a string and parsed with Double.parseDouble on each
                    // member update.
                    final String radius = dataSnapshot1.child("radius").getValue(String.class);
                    final String placeName = dataSnapshot1.child("name").getValue(String.class);
                    // Captured by the member listeners below; the placelat and placelng fields
                    // change on the next loop pass, but this local keeps this place's point.
                    final LatLng latLngPlace = new LatLng(placelat, placelng);
                    // Members are read once for each place, but each member's record then gets a
                    // listener that lasts until Places changes again or the activity is destroyed.
                    FirebaseDatabase.getInstance().getReference("Users").child(user.getUid()).child("FamilyMembers")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(final DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                            try {
                                                String memberId = dataSnapshot1.child("userId").getValue(String.class);
                                                // The query matches Users records whose userId field
                                                // equals the member's id, so its snapshot holds
                                                // matching user records as children rather than one
                                                // record.
                                                Query query = FirebaseDatabase.getInstance().getReference().child("Users").orderByChild("userId").equalTo(memberId);
                                                // The key is the listener returned by
                                                // addValueEventListener and the value is its query,
                                                // so removeMemberListeners can detach each pair.
                                                memberListeners.put(query
                                                        .addValueEventListener(new ValueEventListener() {
                                                            // These counters belong to one place and member
                                                            // pair. Each alert kind fires at most once while the
                                                            // listener lives; they start again from 0 when
                                                            // Places changes and the listeners are rebuilt.
                                                            int reachedAlerts = 0;
                                                            int leftAlerts = 0;

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }

                                                            @RequiresApi(api = Build.VERSION_CODES.M)
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.exists()) {
                                                                    // If several records match, the last one's position
                                                                    // and name are the ones used.
                                                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                                                        latgeofence = dataSnapshot1.child("lat").getValue(Double.class);
                                                                        lnggeofence = dataSnapshot1.child("lng").getValue(Double.class);
                                                                        geofenceUser = dataSnapshot1.child("name").getValue(String.class);
                                                                        latLngGeoFence = new LatLng(latgeofence, lnggeofence);

                                                                    }
                                                                    DistanceCalculator distanceCalculator = new DistanceCalculator();
                                                                    // Distance in metres between the place centre and
                                                                    // the member's stored position.
                                                                    double distance = distanceCalculator.greatCircleInMeters(latLngPlace, latLngGeoFence);
                                                                    // Three bands, shown here for radius "100": at 80 m
                                                                    // the member is inside and "reached" fires. At 105
                                                                    // m, which lies between 100 and 110, "left" fires.
                                                                    // At 150 m nothing happens.
                                                                    if (distance <= Double.parseDouble(radius)) {
                                                                        if (reachedAlerts < 1) {
                                                                            sendNotification("Alert!", geofenceUser + " has reached " + placeName);
                                                                            Toast.makeText(getApplicationContext(), geofenceUser + " Reached  " + placeName, Toast.LENGTH_SHORT).show();
                                                                            reachedAlerts++;
                                                                        }

                                                                    } else if (distance > (Double.parseDouble(radius) + 10)) {
                                                                        // user is travelling but out of circle
                                                                    } else {
                                                                        // user has just left the circle
                                                                        if (leftAlerts < 1) {
                                                                            sendNotification("Alert!", geofenceUser + " has left " + placeName);
                                                                            Toast.makeText(getApplicationContext(), geofenceUser + " has left " + placeName, Toast.LENGTH_SHORT).show();
                                                                            leftAlerts++;
                                                                        }

                                                                    }


                                                                }
                                                            }
                                                        }), query);
                                            } catch (Exception e) {
                                                // A failure for one member shows a toast, and the
                                                // loop goes on with the next member.
                                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }
                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // getMapAsync calls onMapReady once the map is ready.
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);
        // The tracker service runs apart from this screen and is not stopped in onDestroy.
        startService(new Intent(this, TrackerService.class));


    }

    /**
     * Detaches every database listener added in onCreate so no callbacks reach this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseReference.removeEventListener(usersListener);
        // Same location as the placesListener registration (Users, uid, Places), so removal
        // matches the listener that was added there.
        databaseReference.child(user.getUid()).child("Places").removeEventListener(placesListener);
        removeMemberListeners();
    }

    /**
     * Detaches each member listener from its query, then clears the map so the next rebuild starts
     * empty. It is called both before each Places rebuild and from onDestroy.
     */
    private void removeMemberListeners() {
        for (Map.Entry<ValueEventListener, Query> member : memberListeners.entrySet()) {
            member.getValue().removeEventListener(member.getKey());
        }
        memberListeners.clear();
    }

    /**
     * Replaces the default back action with a confirm dialog: Yes finishes the activity, and No
     * closes only the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationMain.this);

        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure you want to exit?");

        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NavigationMain.this.finish();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_main, menu);
        // Returning true makes the inflated menu show in the action bar.
        return true;
    }

    /**
     * Home opens at once with no ad. Every other item sets ad_id, then tries both interstitials:
     * family, places and share try the gms ad first, while code, settings and how-to try the
     * com.facebook.ads one first. With neither loaded, the target opens directly and, if
     * START_APP_ID is not empty, a StartApp ad is shown. Returning true marks the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_home) {
            startActivity(new Intent(NavigationMain.this, IndividualLocationActivity_Cuckoo.class));
        } else if (id == R.id.nav_family) {

            // Set before show() so the ad's close callback knows which screen to open.
            ad_id = 1;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad
                interstitialAd.show();
            } else {

                Intent intent1 = new Intent(NavigationMain.this, SaveMembersListActivity_Cuckoo.class);
                startActivity(intent1);

                // An empty START_APP_ID turns off the fallback StartApp ad.
                if (!Cuckoo_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(this);
                }
            }

        } else if (id == R.id.nav_code) {

            ad_id = 2;
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Intent intent1 = new Intent(NavigationMain.this, UserCodeActivity_Cuckoo.class);
                intent1.putExtra("code", current_user_code);
                startActivity(intent1);

                if (!Cuckoo_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(this);
                }
            }

        } else if (id == R.id.nav_places) {
            ad_id = 3;

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad
                interstitialAd.show();
            } else {
                Intent intent1 = new Intent(NavigationMain.this, SavePlacesListActivity.class);
                startActivity(intent1);

                if (!Cuckoo_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(this);
                }
            }
        } else if (id == R.id.nav_signout) {
            // This sign-out item opens the settings screen.
            ad_id = 4;
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Intent intent1 = new Intent(NavigationMain.this, SettingsActivity.class);
                startActivity(intent1);

                if (!Cuckoo_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(this);
                }
            }

        } else if (id == R.id.nav_share) {
            ad_id = 5;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad
                interstitialAd.show();
            } else {
                // Before the first Users snapshot, latLng is null and only the toast is shown.
                if (latLng != null) {
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("text/plain");
                    intent1.putExtra(Intent.EXTRA_TEXT, "My location is : https://maps.google.com/?q=Place@" + latLng.latitude + "," + latLng.longitude + ",17z");
                    startActivity(Intent.createChooser(intent1, "Share using :"));
                } else {
                    Toast.makeText(getApplicationContext(), "Location Unavailable: Turn On Location Please", Toast.LENGTH_SHORT).show();
                }
                if (!Cuckoo_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(this);
                }
            }

        } else if (id == R.id.nav_how_to_use) {

            ad_id = 6;
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Show the ad
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Intent intent1 = new Intent(NavigationMain.this, HowToActivity_Cuckoo.class);
                startActivity(intent1);

                if (!Cuckoo_Const.START_APP_ID.equals("")) {
                    StartAppAd.showAd(this);
                }
            }


        }

        // The drawer is closed for every item, including one that matched no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Turns on the my-location layer and button only if fine or coarse location is already
     * granted; no permission is requested here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * From API 19 it reads LOCATION_MODE, where a missing setting counts as off. Before that it
     * reads the allowed-providers list, and any non-empty list counts as on.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Acts only when confidence is above 70, so 71 to 100. The built transition always carries
     * ENTER, so only the activity type picks a branch. Example: IN_VEHICLE with confidence 75
     * posts "Driving actuated" and sets the driving label, but the same type at 70 does nothing.
     * Every notification here uses id 0, so each replaces the last.
     */
    private void handleUserActivity(int type, int confidence) {
        ActivityTransition at;
        NotificationCompat.Builder notificationCompat = null;
        if (confidence > 70) {
            at = new ActivityTransition.Builder()
                    .setActivityType(type)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build();
            if (at.getActivityType() == DetectedActivity.IN_VEHICLE && at.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                notificationCompat = new NotificationCompat.Builder(getApplicationContext());
                notificationCompat.setContentText("Driving actuated");
                notificationCompat.setSmallIcon(R.mipmap.ic_launcher_locator_round);
                notificationCompat.setContentTitle(getString(R.string.app_name));
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                notificationManagerCompat.notify(0, notificationCompat.build());
                activity_type.setText(R.string.driving_near);
            }
            if (at.getActivityType() == DetectedActivity.WALKING && at.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                notificationCompat = new NotificationCompat.Builder(getApplicationContext());
                notificationCompat.setContentText("Walking actuated");
                notificationCompat.setSmallIcon(R.mipmap.ic_launcher_locator_round);
                notificationCompat.setContentTitle(getString(R.string.app_name));
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                notificationManagerCompat.notify(0, notificationCompat.build());
                activity_type.setText(R.string.walking_near);
            }
            if (at.getActivityType() == DetectedActivity.RUNNING && at.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                notificationCompat = new NotificationCompat.Builder(getApplicationContext());
                notificationCompat.setContentText("Running actuated");
                notificationCompat.setSmallIcon(R.mipmap.ic_launcher_locator_round);
                notificationCompat.setContentTitle(getString(R.string.app_name));
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                notificationManagerCompat.notify(0, notificationCompat.build());
                activity_type.setText(R.string.running_near);
            }
            if (at.getActivityType() == DetectedActivity.ON_BICYCLE && at.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                notificationCompat = new NotificationCompat.Builder(getApplicationContext());
                notificationCompat.setContentText("Bicycling actuated");
                notificationCompat.setSmallIcon(R.mipmap.ic_launcher_locator_round);
                notificationCompat.setContentTitle(getString(R.string.app_name));
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                notificationManagerCompat.notify(0, notificationCompat.build());
                activity_type.setText(R.string.bicycling_near);
            }
            // Still clears the label and posts no notification.
            if (at.getActivityType() == DetectedActivity.STILL && at.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                activity_type.setText("");
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; broadcasts sent while paused are not delivered to
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("activity_intent"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * startService on a running service delivers another start command instead of making a second
     * instance.
     */
    private void startTracking() {
        Intent intent = new Intent(NavigationMain.this, BackgroundDetectedActivitiesService.class);
        startService(intent);
    }

    private void stopTracking() {
        Intent intent = new Intent(NavigationMain.this, BackgroundDetectedActivitiesService.class);
        stopService(intent);
    }

    /**
     * Tapping the notification opens this activity. FLAG_IMMUTABLE keeps the wrapped intent from
     * being changed by other apps.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void sendNotification(String title, String msg) {

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_places)
                .setContentTitle(title)
                .setContentText(msg);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NavigationMain.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        // builder.build() exists only from API 16, so no notification is posted below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            // Assignment replaces any flags the builder set; auto-cancel removes the notification
            // once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // A random id keeps each geofence alert from replacing the one before it.
            manager.notify(new Random().nextInt(), notification);
        }


    }

}
