/*
 * Shows a draggable floating icon over other apps and uses taps on it to trigger a weather
 * refresh. onCreate adds a 74 dp overlay view to the WindowManager, and DragTouchListener hands
 * raw touch events to dispatchTouch. A drag moves the window by changing layoutParams. A release
 * or cancel starts an EdgeSnapTask, which eases the window toward a target near the left edge. A
 * short tap swaps to the update icon and either starts MyService or runs WidgetUpdater, and
 * ResetIconTask later restores the normal icon. Touch handling and the snap animation both change
 * the shared layoutParams, and each release replaces snapTask and snapTimer.
 */
package talravex.jan.UNIWeather.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.securepreferences.SecurePreferences;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.BaseApplication;
import widget.WidgetUpdater;

public class ChatHeadService extends Service {

    private WindowManager windowManager;

    private RelativeLayout rootView;

    private WindowManager.LayoutParams layoutParams;

    /**
     * The snap animation currently running and the timer that drives it. A new pair is made on
     * each release, and it is cancelled on touch down or once the target is reached.
     */
    private EdgeSnapTask snapTask;
    private Timer resetTimer;
    private Timer snapTimer;

    /**
     * Created with the service, so it is bound to the main looper; timer threads post their view
     * updates through it.
     */
    private Handler animHandler = new Handler();

    /**
     * Screen coordinates of the previous touch event, used to turn each move into a delta.
     */
    private int lastRawX;
    private int lastRawY;
    /**
     * Counts the move events in the current gesture. A release after fewer than 10 moves counts as
     * a tap.
     */
    private int moveCount;

    private ImageView updateIconView;
    private ImageView iconView;

    /**
     * Set to 0 on touch down, 2 while moving, 1 after a release, and 3 once snapping starts.
     */
    private int  state;
    private Handler resetHandler = new Handler();

    /**
     * Blocks a second refresh until ResetIconTask clears it.
     */
    private boolean updating = false;


    @Override
    public int onStartCommand(final Intent i, final int flags, final int startId) {
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        this.windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        this.rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.service_player, null);

        FrameLayout contentLayout = (FrameLayout) this.rootView.findViewById(R.id.content_container);
        contentLayout.setOnTouchListener(new DragTouchListener());

        // NOT_FOCUSABLE lets key input go to the app underneath. NO_LIMITS lets the window sit
        // partly off screen, which the negative x targets rely on.
        this.layoutParams = new WindowManager.LayoutParams(
                dpToPx(74,this.getResources()),
                dpToPx(74,this.getResources()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        updateIconView = (ImageView) rootView.findViewById(R.id.iconUpdate);
        iconView = (ImageView) rootView.findViewById(R.id.icon);

        this.windowManager.addView(this.rootView, this.layoutParams);

        // EdgeSnapTask reads rootView's width, which is 0 until the view has been laid out, so the
        // first snap starts after a short delay.
        this.rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatHeadService.this.rootView.setVisibility(View.VISIBLE);

                ChatHeadService.this.snapTask = new EdgeSnapTask();
                ChatHeadService.this.snapTimer = new Timer();
                ChatHeadService.this.snapTimer.schedule(ChatHeadService.this.snapTask, 0, 30);
            }
        }, 30);
    }


    @Override
    public void onConfigurationChanged(Configuration i) {
        super.onConfigurationChanged(i);

        // After a rotation, hides a third of the icon past the left edge and centres the window
        // vertically.
        this.layoutParams.x = -(iconView.getWidth() / 3);
        this.layoutParams.y = (this.getResources().getDisplayMetrics().heightPixels - this.rootView.getHeight()) / 2;

        this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
    }


    @Override
    public void onDestroy() {
        if (this.snapTimer != null) {
            this.snapTimer.cancel();
        }
        // Drops any queued animation steps before the view is removed, so none of them update a
        // detached view.
        this.animHandler.removeCallbacksAndMessages(null);
        if (this.rootView != null) {
            this.windowManager.removeView(this.rootView);
        }
    }


    @Override
    public IBinder onBind(Intent i) {
        return null;
    }


    private class DragTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            int action = e.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    // Raw coordinates are relative to the screen, so the deltas stay correct while
                    // the window moves under the finger.
                    dispatchTouch(action, (int) e.getRawX(), (int) e.getRawY());
                    return true;
            }
            return false;
        }
    }


    private void dispatchTouch(int action, int rawX, int rawY) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                state=0;

                // Stops any running snap so it does not fight the drag.
                if (ChatHeadService.this.snapTask != null) {
                    ChatHeadService.this.snapTask.cancel();
                    ChatHeadService.this.snapTimer.cancel();
                }
                this.lastRawX = rawX;
                this.lastRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE: {
                moveCount++;
                // Wraps the counter so it cannot overflow during a very long drag.
                if (moveCount > 5000)
                    moveCount = 0;

                state=2;

                // The window moves by the finger's movement since the last event. For example,
                // going from 300 to 340 adds 40 to x.
                float posX = rawX - this.lastRawX;
                float posY = rawY - this.lastRawY;
                this.layoutParams.x += posX;
                this.layoutParams.y += posY;
                this.lastRawX = rawX;
                this.lastRawY = rawY;

                this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP:
                // Because a move sets state to 2, this test in practice means fewer than 10 moves,
                // so a small jitter still counts as a tap.
                if(state==0 || moveCount<10) {
                    int resetMS;
                    iconView.setVisibility(View.INVISIBLE);
                    updateIconView.setVisibility(View.VISIBLE);
                    if (isNetworkConnected() && updating==false) {
                        updating = true;
                        //Read the last update time from preferences
                        SecurePreferences sharedPref = BaseApplication.getSecurePreferences();
                        String selectedIdentificatorString = sharedPref.getString("selectedIdentificatorString", "MyPos");
                        long timeUpdate2Int = sharedPref.getLong("timeUpdateInt" + selectedIdentificatorString, 100);
                        Date time = new Date();
                        // Refreshes through MyService when the stored time is more than an hour
                        // old. The default of 100 makes a missing key count as very old.
                        if (time.getTime() - timeUpdate2Int > 60 * 60 * 1000) {
                            resetMS = 5000;
                            Intent i = new Intent(this, MyService.class);
                            startService(i);
                        } else {
                            resetMS = 1000;
                            WidgetUpdater db = new WidgetUpdater(getApplicationContext());
                            db.update();

                            Date d = new Date();
                            SecurePreferences.Editor editor = sharedPref.edit();
                            editor.putLong("timeUpdate2Int" + selectedIdentificatorString, d.getTime());
                            editor.putFloat("dataSizeFloat", sharedPref.getFloat("dataSizeFloat", 0) + 126138);
                            editor.commit();
                        }
                    } else {
                        resetMS = 500;
                    }
                    // The update icon stays for 5000, 1000 or 500 ms depending on which path ran,
                    // then ResetIconTask restores the normal icon.
                    resetTimer = new Timer();
                    resetTimer.schedule(new ResetIconTask(resetMS), 0);
                }
                state = 1;
                // With no break here, a release falls through into the cancel case, so both a
                // release and a cancel start a new snap.
                moveCount = 0;
            case MotionEvent.ACTION_CANCEL:

                state=3;

                this.snapTask = new EdgeSnapTask();
                this.snapTimer = new Timer();
                this.snapTimer.schedule(this.snapTask, 0, 30);
                break;
        }
    }


    private class EdgeSnapTask extends TimerTask {
        /**
         * The target x puts a sixth of the view off the left edge. The target y is the current y
         * clamped to the middle two-thirds of the screen height. For example, with a height of
         * 1920 and a width of 194, x is -32 and y is kept between 320 and 1406.
         */
        int targetX = -rootView.getWidth()/6;
        int targetY;

        public EdgeSnapTask() {

            int maxY = getResources().getDisplayMetrics().heightPixels;  //height
            int y = Math.max(maxY / 6, ChatHeadService.this.layoutParams.y);
            y = Math.min(maxY * 5 / 6 - rootView.getWidth(), y);
            this.targetY = y;
        }


        @Override
        public void run() {
            ChatHeadService.this.animHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each 30 ms tick keeps two-thirds of the remaining distance. For example,
                    // with x at 500 and a target of -32, the gap of 532 becomes 354, so x becomes
                    // 322.
                    ChatHeadService.this.layoutParams.x = (ChatHeadService.this.layoutParams.x - targetX)*2/3 + targetX;
                    ChatHeadService.this.layoutParams.y = (ChatHeadService.this.layoutParams.y - targetY)*2/3 + targetY;

                    ChatHeadService.this.windowManager.updateViewLayout(ChatHeadService.this.rootView, ChatHeadService.this.layoutParams);

                    // Integer division shrinks a gap of 2 to 1 and a gap of 1 to 0, so the loop
                    // always gets within 2 px and stops its own timer.
                    if (Math.abs(ChatHeadService.this.layoutParams.x - EdgeSnapTask.this.targetX) < 2 && Math.abs(ChatHeadService.this.layoutParams.y - EdgeSnapTask.this.targetY) < 2) {
                        EdgeSnapTask.this.cancel();
                        ChatHeadService.this.snapTimer.cancel();
                    }
                }
            });
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Reports false when there is no active network or it is not connected.
        return ni != null && ni.isConnected();
    }

    public static int dpToPx(int dp, Resources resources) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 74 dp at a
        // density of 2.625 is 194.25, giving 194.
        float px = dp * resources.getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    private class ResetIconTask extends TimerTask{
        int delayMs;
        /**
         * Captures resetTimer as it is at construction, which is the timer that schedules this
         * task, so the task can later cancel that exact timer.
         */
        final Timer timer = resetTimer;

        public ResetIconTask(int delayMs) {
            super();
            this.delayMs = delayMs;

        }

        @Override
        public void run() {
            // This runs on the timer thread, so the icon swap is posted to resetHandler and
            // happens delayMs later on the main thread.
            ChatHeadService.this.resetHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iconView.setVisibility(View.VISIBLE);
                    updateIconView.setVisibility(View.INVISIBLE);
                    updating = false;
                    ResetIconTask.this.cancel();
                    timer.cancel();
                }
            }, delayMs);

        }
    }

}
