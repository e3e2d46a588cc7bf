/*
 * Foreground service that shows a round, draggable title bubble over other apps for one khatmah,
 * chosen by index from a list passed in the start intent. onStartCommand reads the list and the
 * index and starts a foreground notification whose tap fires the intent from
 * AlarmReciever.createWirdIntent. It builds the bubble once and sets its text to the khatmah
 * title. The touch listener moves the window with the finger and treats a press that stays within
 * the touch slop as a tap. A tap calls openKhatmah, which stops the service, and onDestroy removes
 * the bubble.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.alarm.AlarmReciever;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;

import java.util.ArrayList;

/**
 * A floating bubble over other apps for the khatmah whose wird is due. It can be dragged; a tap
 * opens HomeActivity on that khatmah (as the wird notification does) and removes the bubble.
 */
public class ChatHeadService extends Service {
    /**
     * Fixed id, so each start command replaces the same foreground notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 6;
    private WindowManager windowManager;
    private TextView chatHead;
    private WindowManager.LayoutParams params;
    /**
     * Set by the latest start command; openKhatmah reuses them, so a new start points an existing
     * bubble at the new khatmah.
     */
    private ArrayList<Khatamh> khatmahs;
    private int index;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a non-null intent carrying EXTRA_KHATMAH, because the list is read at once; the
        // index defaults to 0.
        khatmahs = intent.getParcelableArrayListExtra("EXTRA_KHATMAH");
        index = intent.getIntExtra("EXTRA_KHATMAH_INDEX", 0);
        String title = khatmahs.get(index).getTitle();
        // Request code 0 with FLAG_UPDATE_CURRENT updates the existing pending intent's extras, so
        // the notification always opens the khatmah of the latest start.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "CHAT_HEAD_ID")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(this, 0, AlarmReciever.createWirdIntent(this, khatmahs, index),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
        // The view is built only on the first start; later starts only change its title.
        if (chatHead == null) {
            createChatHead();
        }
        chatHead.setText(title);
        return START_NOT_STICKY;
    }

    private void createChatHead() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 72 dp in pixels, e.g. 216 px at density 3.0, used for both the width and the height.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        chatHead = new TextView(this);
        chatHead.setBackgroundResource(R.drawable.chat_head);
        chatHead.setTextColor(Color.WHITE);
        chatHead.setGravity(Gravity.CENTER);
        chatHead.setMaxLines(2);
        chatHead.setWidth(size);
        chatHead.setHeight(size);
        // TYPE_APPLICATION_OVERLAY from Android O onward and TYPE_PHONE before it;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // The bubble starts one bubble size below the top-start corner.
        params.y = size;
        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Stores the raw screen point and the window position at the press, so each
                    // move applies only the finger's offset from that point.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates stay fixed to the screen while the window moves; e.g. a
                        // press at x 100 with the window at x 0, then a finger at x 150, puts the
                        // window at x 50.
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        windowManager.updateViewLayout(chatHead, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release counts as a tap only if it is less than the slop from the
                        // press on both axes, e.g. within 24 px each way when the slop is 24.
                        int slop = ViewConfiguration.get(ChatHeadService.this).getScaledTouchSlop();
                        if (Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
                            openKhatmah();
                        }
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(chatHead, params);
    }

    private void openKhatmah() {
        Intent intent = AlarmReciever.createWirdIntent(this, khatmahs, index);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Stopping the service runs onDestroy, which takes the bubble off the screen.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // chatHead is still null if no start command ever reached createChatHead.
        if (chatHead != null) {
            windowManager.removeView(chatHead);
        }
        super.onDestroy();
    }
}
