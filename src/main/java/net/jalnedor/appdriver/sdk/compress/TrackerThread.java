/*
 * Does tracking work on its own thread. Each constructor picks one of four jobs by setting
 * taskType, and run does nothing unless AppDriverUtil.isSdkAvailable() is true. Every job ends in
 * processFiles, which reads tracking files back as JSON, rebuilds TrackingSender objects from them
 * and sends them. When a context is set, the last redirect location returned by a send is then
 * opened in a browser through the handler. The first job also picks up every pending
 * incomplete-data file in the app's files directory.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.jalnedor.appdriver.sdk.AppDriverLogIntentServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackerThread extends Thread {
    private float price;
    private int kind;
    /**
     * Bit set for the taskType 1 job: 1 creates a mode-1 tracking file for action, 2 a mode-2
     * file, and 4 starts a log session.
     */
    private int flags;
    private String product;
    private String action;
    private String transaction;
    private int quantity;
    /**
     * Set only by the two constructors that take one. Without it, a redirect that was found is
     * never opened.
     */
    Context context;
    private Handler handler;
    private String priceCurrency;
    private String source;
    /**
     * Picks the branch in run: 1 to 4 by constructor. The (context, handler, action) and (handler,
     * action, source) constructors both use 2.
     */
    private int taskType;

    public TrackerThread(int kind, String action) {
        super();
        this.kind = kind;
        this.action = action;
        this.taskType = 3;
    }

    public TrackerThread(Context context, Handler handler, int flags, String action) {
        super();
        this.context = context;
        this.handler = handler;
        this.flags = flags;
        this.action = action;
        this.taskType = 1;
    }

    public TrackerThread(Context context, Handler handler, String action) {
        super();
        this.context = context;
        this.handler = handler;
        this.action = action;
        this.taskType = 2;
    }

    public TrackerThread(Handler handler, String action, String source) {
        super();
        this.handler = handler;
        this.action = action;
        this.source = source;
        this.taskType = 2;
    }

    public TrackerThread(String transaction, String product, float price, int quantity, String priceCurrency) {
        super();
        this.transaction = transaction;
        this.product = product;
        this.price = price;
        this.quantity = quantity;
        this.priceCurrency = priceCurrency;
        this.taskType = 4;
    }

    /**
     * Each readable file is parsed and turned back into a TrackingSender by tracking_mode and
     * advertisement_type. It is then sent unless isSendComplete or isWithinRetryAfter says not to.
     * A file that fails to parse is logged and skipped, and the remaining files still run.
     */
    private void processFiles(List files) {
        String redirect = null;
        for(File file : (List<File>) files) {
            String content = AppDriverUtil.readFileToString(file.getName());
            if(content != null) {
                String location;
                try {
                    JSONObject object = new JSONObject(content);
                    int trackingMode = object.getInt("tracking_mode");
                    String advertisement = object.getString("ADVERTISEMENT".toLowerCase(Locale.ROOT));
                    String requirement;
                    if(object.has("REQUIREMENT".toLowerCase(Locale.ROOT))) {
                        requirement = object.getString("REQUIREMENT".toLowerCase(Locale.ROOT));
                    }
                    else {
                        requirement = null;
                    }

                    int advertisementType = object.getInt("advertisement_type");
                    TrackingSender tracker;
                    if(trackingMode == 1) {
                        if(advertisementType != 1) {
                            if(requirement != null) {
                                tracker = new TrackingSender(trackingMode, advertisement, requirement);
                            }
                            else {
                                tracker = new TrackingSender(trackingMode, advertisement);
                            }
                        }
                        else {
                            tracker = new TrackingSender(trackingMode, advertisementType, object.getString("transaction"), object.getString("production"), (float) object.getDouble("price"), object.getInt("quantity"), object.getString("price_currency"), "commodity", object.getString("date"));
                        }

                        // A mode-1 tracker gets the latest redirect found by earlier files in this
                        // same call.
                        tracker.redirectUrl = redirect;
                    }
                    else if(trackingMode == 2) {
                        // Mode-2 files are skipped, unsent, while the environment name is
                        // "sandbox".
                        if(AppDriverUtil.getEnvironmentName().equals("sandbox")) {
                            AppDriverUtil.logInfo("AppDriverTrackerThread", "GYRO don't support sandbox");
                            continue;
                        }

                        switch(advertisementType) {
                            case 1: {
                                tracker = new TrackingSender(trackingMode, advertisementType, advertisement);
                                break;
                            }
                            case 2: {
                                tracker = new TrackingSender(trackingMode, advertisementType, advertisement);
                                break;
                            }
                            case 3: {
                                tracker = new TrackingSender(trackingMode, advertisementType, object.getString("transaction"), object.getString("production"), (float) object.getDouble("price"), object.getInt("quantity"), object.getString("price_currency"), "commodity", object.getString("date"));
                                break;
                            }
                            default: {
                                tracker = new TrackingSender(2);
                                tracker.redirectUrl = redirect;
                                break;
                            }
                        }
                    }
                    else {
                        tracker = null;
                    }

                    // While SdkConfig.available is null, every file is skipped and nothing is
                    // sent.
                    if(SdkConfig.available == null) {
                        continue;
                    }

                    if(!tracker.isSendComplete() && !tracker.isWithinRetryAfter()) {
                        tracker.send();
                        location = tracker.redirectLocation;
                    }
                    else {
                        location = null;
                    }
                }
                catch(JSONException e) {
                    AppDriverUtil.logException("AppDriverTrackerThread", "falied to parse json", e);
                    location = null;
                }

                // Each non-null location replaces the last one. Example: files A, B and C, where A
                // returns x, B none and C y. C, if mode 1, gets x as redirectUrl, and y is opened.
                if(location != null) {
                    redirect = location;
                }
            }
        }

        if((redirect != null) && (this.context != null)) {
            AppDriverUtil.logWarn("AppDriverTrackerThread", "launch browser:" + redirect);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
            // An Activity context starts the browser with NO_HISTORY. Any other context needs
            // NEW_TASK to start an activity.
            intent.setFlags(this.context instanceof Activity ? Intent.FLAG_ACTIVITY_NO_HISTORY : Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is handed to ActivityStarter through the handler's queue rather than
            // started on this thread.
            this.handler.post(new ActivityStarter(this, intent));
        }
    }

    /**
     * The tracker is only written to its file. processFiles reads that one file back and sends a
     * new TrackingSender built from it.
     */
    private void processTracker(TrackingSender tracker) {
        tracker.createTrackingFile();
        List files = new ArrayList();
        files.add(SdkConfig.context.getFileStreamPath(tracker.incompleteDataFile));
        this.processFiles(files);
    }

    @Override
    public final void run() {
        // Nothing runs, not even file creation, when the SDK is not available.
        if(!AppDriverUtil.isSdkAvailable()) {
            return;
        }

        switch(this.taskType) {
            case 1: {
                if(this.action == null) {
                    this.action = "install";
                }

                // Example: flags 5 (1 and 4) creates the mode-1 file and starts the log session,
                // but not the mode-2 file.
                if((this.flags & 2) == 2) {
                    new TrackingSender(2).createFileIfMissing();
                }

                if((this.flags & 1) == 1) {
                    new TrackingSender(1, this.action).createFileIfMissing();
                }

                if((this.flags & 4) == 4) {
                    AppDriverLogIntentServiceClient.startSession();
                }

                // All pending files are processed, not only those made above, in
                // FileTimestampComparator order. The global SdkConfig.context is used here, not
                // this.context.
                File[] pendingFiles = SdkConfig.context.getFilesDir().listFiles(new IncompleteDataFilter(this));
                List files = Arrays.asList(pendingFiles);
                Collections.sort(files, new FileTimestampComparator(this));
                this.processFiles(files);
                return;
            }
            case 2: {
                // A null or empty source builds the tracker without one.
                if((this.source == null) || ("".equals(this.source))) {
                    this.processTracker(new TrackingSender(1, this.action));
                }
                else {
                    this.processTracker(new TrackingSender(1, this.action, this.source));
                }

                return;
            }
            case 3: {
                this.processTracker(new TrackingSender(2, this.kind, this.action));
                return;
            }
            case 4: {
                // One date serves both records, so the mode-2 and mode-1 purchase entries carry
                // the same timestamp. Mode 2 is written and sent first.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date());
                TrackingSender tracker = new TrackingSender(2, 3, this.transaction, this.product, this.price, this.quantity, this.priceCurrency, "commodity", date);
                this.processTracker(tracker);
                tracker = new TrackingSender(1, 1, this.transaction, this.product, this.price, this.quantity, this.priceCurrency, "commodity", date);
                this.processTracker(tracker);
                return;
            }
            default: {
                return;
            }
        }
    }
}
