/*
 * Runs one recipe step's countdown. On each tick it writes the running step's percent progress
 * into MethodFragment's static arrays and refreshes the step list, and it calls the registered
 * listeners every few ticks. On finish it marks the step done and posts a notification that
 * reopens BreadActivity. It then moves the selection to the next unfinished step, calls the
 * listeners, clears the global running status and refreshes the tab title and list. Every shared
 * value is indexed by MethodFragment.runningStep as read at each callback.
 */
package com.support.android.designlibdemo.recipe.timer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.MethodFragment;
import com.support.android.designlibdemo.method.adapter.MethodStepAdapter;
import com.support.android.designlibdemo.utils.DebugLog;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.util.ArrayList;

public class StepCountDownTimer extends CountDownTimer { // Count Down for steps duration

    /**
     * Full step duration, kept as the progress denominator even though the countdown itself only
     * runs totalMillis minus inputExtra.
     */
    private final long totalMillis;
    private final long intervalMillis;
    private final Context context;
    /**
     * Ticks since listeners were last called; reset to 0 each time they are.
     */
    private long tickCount = 0;
    /**
     * Stays null until onFinish assigns it, so createChannel can only work after that assignment.
     */
    private NotificationManager notificationManager;
    /**
     * The same id names the channel created in createChannel and the channel the notification
     * builder posts to.
     */
    private String channelId = "my_channel_01";
    private ArrayList<StepListener> listeners = new ArrayList<>();

    public interface StepListener {
        void onStepChanged();
    }

    public StepCountDownTimer(long totalMillis, long intervalMillis, long inputExtra, Context context) {
        // inputExtra is time already spent on the step. For example, total 600000 and extra 200000
        // count down 400000 ms, and the first progress value is already about 33%.
        super(totalMillis - inputExtra, intervalMillis);
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        this.context = context;
        tickCount = 0;
        // Flags the running step as having an active timer; onFinish sets it back to 0.
        MethodFragment.stepTimers[MethodFragment.runningStep] = 1;
        System.out.println("Launch the Timer on TIMER_ACTIVE_STEP : " + MethodFragment.runningStep);
        System.out.println("Total - Offset Count Down completion : " + Long.toString(totalMillis - inputExtra));
        System.out.println("Total Count Down completion : " + Long.toString(this.totalMillis));
    }

    /**
     * Each listener runs in its own try block, so an exception in one still lets the rest be
     * called.
     */
    public void notifyListeners() { // Call all listeners
        System.out.println("<><> CallListeners from MyCountDownTimer");
        for (StepListener s : listeners) {
            try {
                s.onStepChanged();
            } catch (Exception exception) {
                System.out.println("callListeners() error.");
            }
        }
    }

    public void addListener(StepListener stepListener) { // Add Listeners
        listeners.add(stepListener);
    }

    /**
     * Needs API 26 or later and a non-null notificationManager; onFinish sets the manager just
     * before calling this.
     */
    public void createChannel() { // Only for APIs 26+
        String name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setDescription(description);
        notificationChannel.canShowBadge();
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public void removeListener(StepListener layoutUpdateListener) { // Remove Listeners
        listeners.remove(layoutUpdateListener);
    }

    @Override
    public void onTick(long millisUntilFinished) { // Countdown every tic and increase Step circle
        MethodFragment.stepTimers[MethodFragment.runningStep] = 1;
        // Percent of the full duration elapsed. For example, total 600000 with 300000 left gives
        // (300000 * 100.0) / 600000 = 50.0.
        MethodFragment.stepReductions[MethodFragment.runningStep] = (totalMillis - millisUntilFinished) * 100.0 / totalMillis;
        tickCount++;
        // Integer division sets the threshold. With an interval of 1000 it is 25, so listeners run
        // on every 26th tick, about every 26 s. Any interval above 25000 gives 0, so listeners run
        // on every tick.
        if (tickCount > 25000 / intervalMillis) {

            tickCount = 0;
            notifyListeners();
        }

        MethodFragment.stepAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish() {
        // Timer Finish
        System.out.println("--- Count Down finished ---");
        // The finished step loses its active flag, and its progress is forced to 100 so the search
        // below never picks it again.
        MethodFragment.stepTimers[MethodFragment.runningStep] = 0;
        MethodFragment.stepReductions[MethodFragment.runningStep] = 100;
        DebugLog.log("Method fragment - MyCountDownTimer: Timer Finished RING", 200);

        // Reads selectedStep before the loop below changes it, so the notification names
        // the step selected when the timer ended.
        String notifyTitle = MethodFragment.cards.get(MethodFragment.selectedStep).getDescription() + " " + context.getResources().getString(R.string.notification_step_text);
        String notifyText = context.getResources().getString(R.string.notification_duration_text) + " " + MethodFragment.cards.get(MethodFragment.selectedStep).formatValue();

        Intent intent = new Intent(context, BreadActivity.class);
        // Brings an existing BreadActivity to the front instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent built this
        // way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder =  new NotificationCompat.Builder(context, channelId)
                .setContentTitle(notifyTitle)
                .setContentText(notifyText)
                .setColor(context.getResources().getColor(R.color.app_color_BASIC_Primary))
                .setSmallIcon(R.drawable.ic_stat_notify_small_bread)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_notify_large_bread))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // Notification channels exist only from Android 8.0 (API 26), so only that branch creates
        // one before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = context.getSystemService(NotificationManager.class);
            createChannel();
        } else {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification notification = notificationBuilder.build();
        // A fixed id makes each finished step's notification replace the previous one.
        int NOTIFICATION_ID = 12345;
        notificationManager.notify(NOTIFICATION_ID, notification);

        // select the next step whose timer has not completed yet
        if(MethodFragment.runningStep<MethodFragment.maxStepIndex){
            System.out.println("MethodFragment.runningStep < MethodFragment.maxStepIndex");
            System.out.println("MethodFragment.runningStep = "+MethodFragment.runningStep);
            System.out.println("MethodFragment.maxStepIndex = "+MethodFragment.maxStepIndex);
            // Moves the selection to the first later step, up to maxStepIndex, whose progress
            // is under 100. If there is none, selectedStep stays as it was.
            for (int step = MethodFragment.runningStep+1; step <= MethodFragment.maxStepIndex; step++) {
                System.out.println("Step "+Integer.toString(step));
                System.out.println("MethodFragment.mycountDownTimerProgressDouble[Step] "+Double.toString(MethodFragment.stepReductions[step]));
                // Example: runningStep 1, maxStepIndex 4, progress at steps 2, 3 and 4 of 100, 40
                // and 0. Step 2 is skipped and step 3 becomes selected.
                if (MethodFragment.stepReductions[step]<100){
                    System.out.println("BREAK out of the loop with current step = " + Integer.toString(step));
                    System.out.println("MethodFragment.selectedStep = " + Integer.toString(MethodFragment.selectedStep));
                    MethodFragment.selectedStep = step;
                    // The loop's increment then pushes step past maxStepIndex, which ends the
                    // loop.
                    step = MethodFragment.maxStepIndex; // to break the for loop
                }
            }
        }

        // Called after the selection moves, so listeners see the new selectedStep.
        notifyListeners();

        // No timer runs any more: the Method tab loses its running mark, as on pause
        MethodStepAdapter.globalTimerStatus = 200;
        ((BreadActivity) context).updateMethodTabTitle();

        MethodFragment.stepAdapter.notifyDataSetChanged();

    }

}
