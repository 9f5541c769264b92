/*
 * Registers for activity-recognition updates when the service is created, and passes each
 * delivered result on as a local broadcast. The pending intent targets this same service, so every
 * update arrives as a new onStartCommand call on the running instance. That call reads the most
 * probable activity and sends its type and confidence as extras. onDestroy unregisters using an
 * equal pending intent.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Asks Google Play services for activity updates, delivered back to this service, and passes the
 * most probable activity on to NavigationMain as the local broadcast "activity_intent".
 */
public class BackgroundDetectedActivitiesService extends Service {

    ActivityRecognitionClient activityRecognitionClient;
    PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        activityRecognitionClient = ActivityRecognition.getClient(this);
        // Request code 1 and FLAG_UPDATE_CURRENT make an equal intent resolve to the same
        // PendingIntent, so the token built here is the one removeActivityUpdates can match in
        // onDestroy.
        pendingIntent = PendingIntent.getService(this, 1,
                new Intent(this, BackgroundDetectedActivitiesService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // 30000 ms asks for a detection about every 30 seconds; the platform may deliver sooner or
        // later.
        activityRecognitionClient.requestActivityUpdates(30000, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that carries no activity result sends nothing. Examples are a plain startService
        // or a sticky restart with a null intent.
        if (intent != null && ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("activity_intent")
                    .putExtra("type", activity.getType())
                    .putExtra("confidence", activity.getConfidence()));
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityRecognitionClient.removeActivityUpdates(pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
