/*
 * Decides whether to post a recall notification built from a JSON list kept in preferences, and
 * handles the broadcasts from its buttons. When the screen turns on with no lock screen in the
 * way, onReceive either uses the device clock or queues a network time request whose listeners get
 * this receiver. onTimeReady then runs checkAndShow, which loads an item through loadNextItem
 * (logic 2) or loadNextCircleItem (any other logic) and calls showNotification. The fields title,
 * content, ordinal, pushTime, dataJson, dataIndex and hasPendingData carry state between these
 * calls, so a loader must run before showNotification. A "later" tap steps the stored index back
 * and marks the item to be shown again; the in-app action opens the host activity.
 */
package com.beldafen.recallsdk.notification;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.JsonObjectRequest;
import com.beldafen.recallsdk.R;
import com.safedk.android.utils.Logger;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.common.util.StringUtils;
import app.statistics.Analytics;
import app.game.sdk.util.AppContext;
import app.recall.config.DebugFlags;
import app.recall.config.PrefsStore;
import app.recall.notification.NotificationRetryListener;
import app.recall.notification.NotificationScheduler;
import app.recall.notification.TimeSyncListener;
import app.recall.mini.MiniActivityManager;
import lib.sdk.net.volley.VolleyClient;

public class NotificationMessageReceiver extends BroadcastReceiver {
    public final Context context;
    public NotificationManager notificationManager;
    public static String channelId;
    public final PrefsStore store;
    public String dataJson;
    /**
     * Set by the first screen-on or user-present broadcast seen with no keyguard lock, and cleared
     * on screen-off, so one unlock triggers the time check only once.
     */
    public boolean screenUnlocked;
    /**
     * Counts items skipped within one loadNextCircleItem pass; checkAndShow resets it to 0 before
     * each pass, and the pass stops once it equals the list length.
     */
    public int dataIndex;
    public boolean circleFlag;
    /**
     * Cleared by the loaders when the list is used up; checkAndShow sets it back to true before
     * each pass, and showNotification posts nothing while it is false.
     */
    public boolean hasPendingData = true;
    public String title;
    public String content;
    public String ordinal;
    /**
     * Hours after app start at which the current logic 2 item becomes due, read from the item's
     * push_time.
     */
    public int pushTime;

    // The channel id is the application label followed by "_notification".
    static {
        StringBuilder builder = new StringBuilder();
        Context appContext = AppContext.context;
        String packageName = appContext.getApplicationContext().getPackageName();
        String label;
        if (packageName != null) {
            PackageManager packageManager = appContext.getPackageManager();
            try {
                label = packageManager.getApplicationLabel(packageManager.getPackageInfo(packageName, 0).applicationInfo)
                        .toString();
            } catch (Exception e) {
                e.printStackTrace();
                label = null;
            }
        } else {
            label = null;
        }
        channelId = StringUtils.appendAndBuild(builder, label, "_notification");
    }

    public NotificationMessageReceiver() {
        // Uses the process-wide AppContext.context rather than the context passed to onReceive, so
        // this field is the same for every broadcast.
        this.context = AppContext.context;
        this.store = PrefsStore.getInstance();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenUnlocked = false;
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT)) {
                // inKeyguardRestrictedInputMode is true while a lock screen blocks input, so a
                // screen-on over a locked keyguard is ignored and the ACTION_USER_PRESENT sent
                // after unlocking triggers the check instead.
                if (!screenUnlocked && !((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                    screenUnlocked = true;
                    // With this flag set the device clock is used directly; otherwise the time
                    // comes from the URL in R.string.net_time_url.
                    if (DebugFlags.isAbTestServerEnabled()) {
                        onTimeReady(System.currentTimeMillis());
                    } else {
                        JsonObjectRequest req = new JsonObjectRequest(
                                context.getString(R.string.net_time_url),
                                null,
                                new TimeSyncListener(this),
                                new NotificationRetryListener(this)
                        );
                        // The request runs asynchronously on the Volley queue; onReceive returns
                        // without waiting for it.
                        VolleyClient.getInstance().getRequestQueue().add(req);
                    }
                }
            } else if (action.equals(NotificationScheduler.alarmAction)) {
                // Reached from the later button (click_type 2); ordinal is whatever the last
                // loader stored in this receiver.
                Analytics.INSTANCE.report("recall_noti_click", "", ordinal, intent.getStringExtra("click_type"), "");
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                // Step the index back so the postponed item is shown again later.
                if (store.getLogic() == 2) {
                    int dataIndex = store.getLogicTwoDataIndex();
                    dataIndex -= 1;
                    store.setLogicTwoDataIndex(dataIndex);
                } else {
                    int dataIndex = store.prefs.getInt("key_notification_data_index", 0);
                    dataIndex -= 1;
                    if (dataIndex < 0) {
                        // The index had wrapped to 0 after the last item, so that item was shown.
                        try {
                            // Example: a list of 5 with a stored index of 0 gives -1 + 5 = 4, the
                            // last item. If the stored JSON does not parse, the index stays -1.
                            dataIndex += new JSONArray(store.prefs.getString("key_notification_data", "")).length();
                        } catch (JSONException ignored) {
                        }
                    }
                    store.setDataIndex(dataIndex);
                }
                // show_again and the later count let checkAndShow re-post after the wait, until
                // the count reaches 6.
                store.setShowAgain(true);
                int laterShowTimes = store.getLaterShowTimes();
                laterShowTimes += 1;
                store.setLaterShowTimes(laterShowTimes);
            } else if (action.equals(NotificationScheduler.inAppAction)) {
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                Analytics.INSTANCE.report("recall_noti_click", "", ordinal, intent.getStringExtra("click_type"), "");
                Intent intentToLaunch = new Intent();
                // Opens the host activity named in AppContext.config; FLAG_ACTIVITY_NEW_TASK is
                // needed because a receiver is not an activity context.
                intentToLaunch.setClassName(this.context, AppContext.config.activityClassName);
                intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity(this.context, intentToLaunch);
            }
        }
    }

    public final void onTimeReady(long now) {
        // The time is saved before any other step, so it is stored even when no notification
        // follows.
        store.prefs.edit().putLong("key_time_for_server", now).apply();
        // The app start time is reset only while the host activity is on top; checkAndShow
        // measures its delays from this value.
        if (isAppInForeground()) {
            store.setAppStartTime(now);
        }

        // The notification and mini paths each have their own switch, and both may run on one
        // unlock.
        if (store.prefs.getBoolean("key_notification_switch", false)) {
            checkAndShow(now);
        }

        boolean miniOn = store.prefs.getBoolean("key_mini_switch", false);

        if (miniOn) {
            MiniActivityManager.getInstance().showIfDue(now);
        }
    }

    public final void showNotification() {
        // Posted notifications are removed first, even when the guard below then returns without
        // posting a new one.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Needs a loader to have filled title and content; an empty or missing field posts
        // nothing.
        if (!hasPendingData || title == null || title.isEmpty() || content == null || content.isEmpty()) {
            return;
        }

        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("click_type", "1");
        notificationIntent.setAction(NotificationScheduler.inAppAction);
        // Each PendingIntent gets its own request code (1, 2, 3), because extras do not make
        // intents distinct and codes 1 and 3 share an action; FLAG_UPDATE_CURRENT replaces the
        // extras of an earlier one with the same code.
        PendingIntent start = PendingIntent.getBroadcast(
                context,
                1,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Only the expanded view is custom; the collapsed view shows the title and text set on the
        // builder.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_notification_layout);
        views.setOnClickPendingIntent(R.id.start, start);

        notificationIntent = new Intent();
        notificationIntent.putExtra("click_type", "2");
        notificationIntent.setAction(NotificationScheduler.alarmAction);
        PendingIntent remind = PendingIntent.getBroadcast(
                context,
                2,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        views.setOnClickPendingIntent(R.id.remind, remind);

        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.desc, content);

        NotificationCompat.Builder n = new NotificationCompat.Builder(context, channelId);
        n.setContentTitle(title);
        n.setContentText(content);

        // The host app may override the look through resources looked up by name.
        Resources res = context.getResources();
        int icon = res.getIdentifier("noti_icon", "drawable", context.getPackageName());
        if (icon == 0) {
            icon = res.getIdentifier("noti_icon", "mipmap", context.getPackageName());
        }
        // With no noti_icon resource, the launcher icon is drawn into a bitmap of its intrinsic
        // size.
        if (icon == 0) {
            PackageManager pm = null;
            ApplicationInfo ai = null;
            try {
                pm = context.getApplicationContext().getPackageManager();
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException ignored) {
            }
            Drawable drawable = pm.getApplicationIcon(ai);
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            views.setImageViewBitmap(R.id.icon, bitmap);
        } else {
            views.setImageViewResource(R.id.icon, icon);
        }

        // Background, button images, colors and text sizes keep the layout defaults when the named
        // resource is absent, that is when the lookup returns 0.
        int bg = res.getIdentifier("noti_bg", "drawable", context.getPackageName());
        if (bg == 0) {
            bg = res.getIdentifier("noti_bg", "mipmap", context.getPackageName());
        }
        if (bg != 0) {
            views.setImageViewResource(R.id.notification_background, bg);
        }

        int laterDrawable = res.getIdentifier("noti_btn_later", "drawable", context.getPackageName());
        if (laterDrawable == 0) {
            laterDrawable = res.getIdentifier("noti_btn_later", "mipmap", context.getPackageName());
        }
        if (laterDrawable != 0) {
            views.setImageViewResource(R.id.remind, laterDrawable);
        }
        int colorInt = res.getIdentifier("noti_btn_later_text_color", "color", context.getPackageName());
        if (colorInt != 0) {
            int colorRes = context.getResources().getColor(colorInt);
            views.setTextColor(R.id.remind_text, colorRes);
        }
        // The button label comes from preferences, LATER by default, and is upper-cased with the
        // default locale.
        views.setTextViewText(R.id.remind_text, store.prefs.getString("key_later_text", "LATER").toUpperCase());
        int textSizeInt = res.getIdentifier("noti_btn_later_text_size", "dimen", context.getPackageName());
        if (textSizeInt != 0) {
            // getDimension returns pixels, hence COMPLEX_UNIT_PX.
            views.setTextViewTextSize(R.id.remind_text, TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSizeInt));
        }

        int startDrawable = res.getIdentifier("noti_btn_start", "drawable", context.getPackageName());
        if (startDrawable == 0) {
            startDrawable = res.getIdentifier("noti_btn_start", "mipmap", context.getPackageName());
        }
        if (startDrawable != 0) {
            views.setImageViewResource(R.id.start, startDrawable);
        }
        colorInt = res.getIdentifier("noti_btn_start_text_color", "color", context.getPackageName());
        if (colorInt != 0) {
            int colorRes = context.getResources().getColor(colorInt);
            views.setTextColor(R.id.start_text, colorRes);
        }

        textSizeInt = res.getIdentifier("noti_btn_start_text_size", "dimen", context.getPackageName());
        if (textSizeInt != 0) {
            views.setTextViewTextSize(R.id.start_text, TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSizeInt));
        }
        views.setTextViewText(R.id.start_text, store.prefs.getString("key_start_text", "START").toUpperCase());

        // The host app's app_alpha_icon is used as the small icon when present, otherwise the
        // SDK's default_small_icon.
        int smallIcon = res.getIdentifier("app_alpha_icon", "drawable", context.getPackageName());
        if (smallIcon == 0) {
            smallIcon = res.getIdentifier("app_alpha_icon", "mipmap", context.getPackageName());
        }
        if (smallIcon != 0) {
            n.setSmallIcon(smallIcon);
        } else {
            n.setSmallIcon(R.drawable.default_small_icon);
        }

        n.setTicker(context.getString(R.string.notification_ticker));
        n.setCustomBigContentView(views);
        n.setWhen(System.currentTimeMillis());

        notificationIntent = new Intent();
        notificationIntent.putExtra("click_type", "3");
        notificationIntent.setAction(NotificationScheduler.inAppAction);
        PendingIntent contentIntent = PendingIntent.getBroadcast(
                context,
                3,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Tapping the body sends the same in-app action as the start button, but with click_type
        // 3.
        n.setContentIntent(contentIntent);
        n.setAutoCancel(true);

        Notification no = n.build();
        // The channel must exist before notify on API 26 and up; creating it again on each post
        // updates the existing channel with this id rather than adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is the post time in seconds, so each post gets a new id; earlier notifications
        // were already removed by cancelAll.
        int id = (int) (System.currentTimeMillis() / 1000);
        notificationManager.notify(id, no);
        // The reported count is later_show_times + 1: for example 1 for a first showing and 3
        // after two later taps.
        Analytics.INSTANCE.report("recall_noti_show", "", ordinal, String.valueOf(store.getLaterShowTimes() + 1), "");
    }

    public final void loadNextCircleItem() {
        // Reads the item at the stored index, then moves the stored index one step on, modulo the
        // list length. Before the list has wrapped, any item is taken. After it has wrapped, items
        // not flagged circle are skipped by recursion, with dataIndex counting the skips.
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            // Example: with 3 items and none flagged circle 1, three skips bring dataIndex to 3,
            // and the pass ends here with nothing to show.
            if (dataIndex == jsonArray.length()) {
                hasPendingData = false;
                return;
            }

            int length = jsonArray.length();
            int index = store.prefs.getInt("key_notification_data_index", 0);

            int nextIndex = index + 1;
            // Example: with a length of 4, a stored index of 3 reads item 3 and stores 0.
            store.setDataIndex(nextIndex % length);

            // Read before the last item sets it, so that item is shown on its first pass.
            boolean useCircle = store.prefs.getBoolean("key_notification_data_use_circle", false);

            if (index == length - 1) {
                store.prefs.edit().putBoolean("key_notification_data_use_circle", true).apply();
            }

            JSONObject o = jsonArray.getJSONObject(index);

            // Once the list has wrapped around, only items flagged with circle "1" are shown again.
            if (useCircle || o == null) {
                // circle is compared as the string 1; any other value, or a missing key (optString
                // gives an empty string), counts as not flagged.
                circleFlag = o != null && o.optString("circle").equals("1");

                if (circleFlag) {
                    title = decodeEmoji(o.optString("title"));
                    content = decodeEmoji(o.optString("content"));
                    ordinal = o.optString("ordinal");
                } else {
                    dataIndex += 1;
                    loadNextCircleItem();
                }
            } else {
                title = decodeEmoji(o.optString("title"));
                content = decodeEmoji(o.optString("content"));
                ordinal = o.optString("ordinal");
            }

        } catch (JSONException e) {
            // An index outside the list loads nothing, so the earlier item is not posted again.
            title = content = null;
        }
    }

    /**
     * Reads the item at the logic 2 index and advances that index by one. Unlike the circle loader
     * it never wraps: an index at or past the end clears hasPendingData. A JSON error leaves title
     * and content as an earlier call set them.
     */
    public final void loadNextItem() {
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            int index = store.getLogicTwoDataIndex();
            if (index >= jsonArray.length()) {
                hasPendingData = false;
                return;
            }

            JSONObject jsonObject = jsonArray.getJSONObject(index);
            title = decodeEmoji(jsonObject.optString("title"));
            content = decodeEmoji(jsonObject.optString("content"));
            ordinal = jsonObject.optString("ordinal");
            // optInt gives 0 when push_time is missing, so such an item is due at once.
            pushTime = jsonObject.optInt("push_time");
            store.setLogicTwoDataIndex(index + 1);
        } catch (JSONException e) {
        }
    }

    public final void checkAndShow(long now) {
        // Nothing happens before the configured start hour of the local day: a start time of 9
        // blocks 08:59 and allows 09:00.
        int startTime = store.prefs.getInt("key_notification_start_time", 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int nowhour = c.get(Calendar.HOUR_OF_DAY);
        if (nowhour < startTime) {
            return;
        }

        // An empty list returns before everything below, including the resets of show_again.
        dataJson = store.prefs.getString("key_notification_data", "");
        if (dataJson.isEmpty()) {
            return;
        }
        hasPendingData = true;

        int logic = store.getLogic();
        if (logic == 2) {
            // Logic 2: items are shown in order, each once push_time hours have passed since app start.
            if (store.prefs.getBoolean("key_notification_show_again", false)) {
                // After six later taps the postponed item is passed over without a post.
                // loadNextItem only advances past it, and the following item is checked on a later
                // unlock.
                if (store.getLaterShowTimes() == 6) {
                    store.setShowAgain(false);
                    loadNextItem();
                } else {
                    long later;
                    // Debug builds wait 3 minutes between a later tap and the re-post; other
                    // builds wait 3 hours (10,800,000 ms).
                    if (DebugFlags.isDebugEnabled) {
                        later = 180 * 1000;
                    } else {
                        later = 3 * 60 * 60 * 1000;
                    }

                    // The wait is measured from the time stored under key_notification_later_time.
                    long lastLaterTime = store.prefs.getLong("key_notification_later_time", 0L);
                    if (now - lastLaterTime < later) {
                        return;
                    }

                    store.setShowAgain(false);
                    store.setLaterTime(now);
                    loadNextItem();
                    showNotification();
                }
            } else {
                loadNextItem();
                long timeDiffFromAppStart = now - store.getAppStartTime();
                // Counts whole hours since app start, truncated: 5 h 59 min gives 5, so a
                // push_time of 6 is not yet due.
                int timeDiffHoursFromAppStart = (int) (timeDiffFromAppStart / (3600 * 1000));
                if (timeDiffHoursFromAppStart >= pushTime) {
                    store.setShowAgain(false);
                    store.setLaterShowTimes(0);
                    store.setLaterTime(now);
                    store.prefs.edit().putLong("key_last_show_notification_time", now).apply();
                    showNotification();
                } else {
                    store.setShowAgain(false);
                    store.setLaterShowTimes(0);
                    // Not yet due, so the advance made by loadNextItem is undone and the same item
                    // is checked next time; past the end of the list there was no advance.
                    if (hasPendingData) {
                        int dataIndex = store.getLogicTwoDataIndex();
                        store.setLogicTwoDataIndex(dataIndex - 1);
                    }
                }
            }
        } else {
            // Under any other logic, nothing is posted until AppContext.daysBetween reports at
            // least one day since app start.
            if (AppContext.daysBetween(store.getAppStartTime(), now) > 0) {
                if (store.prefs.getBoolean("key_notification_show_again", false)) {
                    if (store.getLaterShowTimes() == 6) {
                        store.setShowAgain(false);
                        // dataIndex counts skips within one pass, so it starts at 0 each time.
                        dataIndex = 0;
                        loadNextCircleItem();
                    } else {
                        long later;
                        if (DebugFlags.isDebugEnabled) {
                            later = 180 * 1000;
                        } else {
                            later = 3 * 60 * 60 * 1000;
                        }

                        long lastLaterTime = store.prefs.getLong("key_notification_later_time", 0L);

                        if (now - lastLaterTime < later) {
                            return;
                        }

                        store.setShowAgain(false);
                        store.setLaterTime(now);

                        dataIndex = 0;
                        loadNextCircleItem();
                        showNotification();
                    }
                } else {
                    long lastLaterTime = store.prefs.getLong("key_last_show_notification_time", 0L);
                    // With no re-post pending, a regular post needs daysBetween of the last post
                    // time and now to be above 0, which gives at most one per day.
                    if (AppContext.daysBetween(lastLaterTime, now) > 0) {
                        store.setShowAgain(false);
                        store.setLaterShowTimes(0);
                        store.setLaterTime(now);
                        store.prefs.edit().putLong("key_last_show_notification_time", now).apply();
                        dataIndex = 0;
                        loadNextCircleItem();
                        showNotification();
                    } else {
                        store.setShowAgain(false);
                        store.setLaterShowTimes(0);
                    }
                }
            } else {
                store.setShowAgain(false);
                store.setLaterShowTimes(0);
            }
        }
    }

    public final boolean isAppInForeground() {
        // Checks up to 20 running tasks and compares each top activity class with the host
        // activity class.
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = m.getRunningTasks(20);
        if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
            for (ActivityManager.RunningTaskInfo task : runningTaskInfo) {
                // A null entry ends the scan with false instead of being skipped.
                if (task == null) {
                    return false;
                }

                ComponentName cn = task.topActivity;
                if (cn != null) {
                    if (AppContext.config.activityClassName.equals(cn.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Every odd segment between "<emoji>" markers is a hex code point.
    public final String decodeEmoji(String s) {
        StringBuilder r = new StringBuilder();
        // Example: a<emoji>1F600<emoji>b splits into a, 1F600 and b, giving a, then code point
        // U+1F600, then b. A segment that is not valid hex throws NumberFormatException, and split
        // drops trailing empty segments.
        String[] split = s.split("<emoji>");
        for (int i = 0; i < split.length; i++) {
            String tmp = split[i];
            if (i % 2 == 0)
                r.append(tmp);
            else
                r.append(new String(Character.toChars(Integer.parseInt(tmp, 16))));
        }
        return r.toString();
    }

    /**
     * Logs a fixed debug line, then starts the activity; a null intent is ignored.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
