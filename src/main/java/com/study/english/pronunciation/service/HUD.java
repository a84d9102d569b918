/*
 * Runs a floating button view placed through WindowManager that can be dragged and flashes a
 * darker background when tapped. On ACTION_DOWN, onTouch records the view's screen position and
 * the finger offset. On ACTION_MOVE it moves the window relative to anchorView's screen origin,
 * and on ACTION_UP it highlights and reports whether a drag took place. applyHighlight(true) posts
 * restoreBackgroundRunnable on mainHandler to switch back to the background chosen in Preferences.
 * onStartCommand either refreshes that background or tears the views down through removeHud.
 */
package com.study.english.pronunciation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.study.english.pronunciation.R;

import app.prefs.Preferences;

public class HUD extends Service implements View.OnTouchListener, View.OnClickListener {

    public View hudView;
    public WindowManager windowManager;
    public Thread hudThread;

    // HUD state
    public int hudState = 0;

    // Drag and drop
    public View anchorView;
    public float touchOffsetX;
    public float touchOffsetY;
    public int originalX;
    public int originalY;
    public boolean moved;
    public Handler mainHandler;
    public Handler workerHandler;

    /**
     * Sends the "DESTROY" broadcast before stopSelf, so receivers hear of it before onDestroy
     * calls removeHud.
     */
    public View.OnClickListener destroyClickListener = (view) -> {
        try {
            Intent intent = new Intent("DESTROY");
            sendBroadcast(intent);
            stopSelf();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    };
    /**
     * Delayed target of applyHighlight(true); switches back to the preferred background.
     */
    public Runnable restoreBackgroundRunnable = () -> applyHighlight(false);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View view) {
        // A click only flashes the highlight, the same as the end of a touch.
        applyHighlight(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeHud();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The intent's flags serve as a request code here; a null intent leaves 0 and so leads
            // to teardown.
            int requestType = 0;
            if (intent != null) {
                requestType = intent.getFlags();
            }
            // Code 1 only re-applies the background from Preferences; any other value removes the
            // views and calls onHide.
            if (requestType == 1) {
                if (hudView != null) {
                    int currentBackground = Preferences.getInstance().getIntOrDefault(Preferences.backgroundKey, 0);
                    int backgroundId = 0;
                    // Preference 0 maps to gray and 1 to blue; any other value leaves backgroundId
                    // at 0.
                    switch (currentBackground) {
                        case 0:
                            backgroundId = R.drawable.mouse_button_lighter_gray_holo_light;
                            break;
                        case 1:
                            backgroundId = R.drawable.mouse_button_lighter_blue_holo_light;
                            break;
                    }
                    hudView.setBackgroundResource(backgroundId);
                }
            } else {
                removeHud();
                onHide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();

            // Each new press clears moved, so ACTION_UP reports a drag only if this gesture moved
            // the view.
            moved = false;
            int[] floatingLoc = new int[2];
            hudView.getLocationOnScreen(floatingLoc);
            originalX = floatingLoc[0];
            originalY = floatingLoc[1];

            // Offset from the finger to the view's top-left corner, so the view keeps its grip
            // point while dragged. A view at (100,200) touched at (130,260) gives an offset of
            // (-30,-60).
            touchOffsetX = originalX - x;
            touchOffsetY = originalY - y;
            hudView.setBackgroundResource(R.drawable.mouse_button_darker_gray_holo_light);

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            int[] topLeftLocationOnScreen = new int[2];
            // anchorView's screen position is the origin of the window coordinates, used to turn
            // screen positions into layout params.
            anchorView.getLocationOnScreen(topLeftLocationOnScreen);
            System.out.println("topLeftY=" + topLeftLocationOnScreen[1]);
            System.out.println("originalY=" + originalY);

            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) hudView.getLayoutParams();

            int newX = (int) (touchOffsetX + x);
            int newY = (int) (touchOffsetY + y);

            // Until the first real move, a shift under one pixel on both axes is ignored and the
            // event is not consumed, so a tap still reaches onClick.
            if (Math.abs(newX - originalX) < 1 && Math.abs(newY - originalY) < 1 && !moved) {
                return false;
            }

            // Example: newY 500 with the anchor's top at 24 gives params.y 476.
            params.x = newX - (topLeftLocationOnScreen[0]);
            params.y = newY - (topLeftLocationOnScreen[1]);

            windowManager.updateViewLayout(hudView, params);
            moved = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            applyHighlight(true);
            // Returning true after a drag consumes the release so it is not also handled as a
            // click; a plain tap returns false.
            return moved;
        }
        return false;
    }

    /**
     * Does nothing while hudView is null; any exception is only printed.
     */
    public final void applyHighlight(boolean highlighted) {
        try {
            if (hudView != null) {
                if (highlighted) {
                    hudView.setBackgroundResource(R.drawable.mouse_button_darker_gray_holo_light);
                    // After 1000 ms, restoreBackgroundRunnable restores the preferred background.
                    mainHandler.postDelayed(restoreBackgroundRunnable, 1000);
                } else {
                    int currentBackground = Preferences.getInstance().getIntOrDefault(Preferences.backgroundKey, 0);
                    int backgroundId = 0;
                    switch (currentBackground) {
                        case 0:
                            backgroundId = R.drawable.mouse_button_lighter_gray_holo_light;
                            break;
                        case 1:
                            backgroundId = R.drawable.mouse_button_lighter_blue_holo_light;
                            break;
                    }
                    hudView.setBackgroundResource(backgroundId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * anchorView is removed together with hudView, only when hudView exists. The fields are then
     * set to null, the thread is interrupted and worker callbacks are cleared, so a second call
     * does nothing.
     */
    public void removeHud() {
        if (hudView != null) {
            windowManager.removeView(hudView);
            windowManager.removeView(anchorView);
            hudView = null;
            anchorView = null;
        }
        if (hudThread != null) {
            hudThread.interrupt();
            hudThread = null;
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
    }

    /**
     * Hook called after removeHud in onStartCommand; empty here.
     */
    public void onHide() {
    }
}
