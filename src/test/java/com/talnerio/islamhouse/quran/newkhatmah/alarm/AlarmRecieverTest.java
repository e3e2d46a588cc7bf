/*
 * Checks the receiver that a khatmah plan's alarms target. A plan is created through the UI and
 * its alarms are fired through the shadow alarm manager. The test then observes the stored last
 * wird advancing, notification 3 showing the wird's pages, a ChatHeadService start carrying the
 * plan list, and the notification tap opening HomeActivity on that plan. A bare broadcast, and a
 * run with overlays denied, cover the cases where less happens.
 */
package com.talnerio.islamhouse.quran.newkhatmah.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.services.ChatHeadService;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahSteps;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahsFragments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AlarmRecieverTest {

    /**
     * A plan's first reminder fires: the next wird becomes due, the notification names the current
     * wird's pages and a chat head starts (overlays allowed); tapping the notification opens the
     * home screen on that khatmah's tab. Without overlays no chat head starts; an alarm intent
     * without its khatmah is ignored.
     */
    @Test
    public void reminderShowsTheWirdAndOpensItsKhatmah() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        Khatamh k = KhatmahSteps.createPlan(home);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = KhatmahSteps.alarms();
        while (shadowOf(app).getNextStartedService() != null) ;

        // Starts queued by launch and plan creation were discarded just above. This broadcast
        // carries no khatmah, so notification 3 must not appear.
        app.sendBroadcast(new Intent(app, AlarmReciever.class));
        AppDriver.idle();
        assertNull(shadowOf(nm).getNotification(3));

        // The first scheduled alarm is the plan's first reminder. Firing it delivers its saved
        // intent to the receiver.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        AppDriver.idleUntil(() -> shadowOf(nm).getNotification(3) != null);
        // the broadcast is held open until the notification is up, then closed
        BroadcastReceiver receiver = null;
        // Finds the registered receiver instance so that its shadow can report whether it went
        // asynchronous.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof AlarmReciever) receiver = w.getBroadcastReceiver();
        }
        // wentAsync shows that goAsync was called. The held PendingResult's future completes when
        // the receiver calls finish, which the test waits for before checking the store.
        assertTrue(shadowOf(receiver).wentAsync());
        BroadcastReceiver.PendingResult held = shadowOf(receiver).getOriginalPendingResult();
        AppDriver.idleUntil(() -> shadowOf(held).getFuture().isDone());
        // The first reminder moves the stored last wird to the plan's second wird, index 1 in
        // getWirds.
        assertEquals(k.getWirds().get(1).getIndex(), KhatmahSteps.slot(3).getLastWirdId());
        Notification shown = shadowOf(nm).getNotification(3);
        assertEquals("Khatmah 1", shadowOf(shown).getContentTitle().toString());
        assertEquals("Current wird From page 1 to page 4", shadowOf(shown).getContentText().toString());
        Intent chatHead = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), chatHead.getComponent().getClassName());
        // The chat head gets the whole khatmah list plus an index into it, and the entry at that
        // index must be khatmah 3.
        assertEquals(3, chatHead.<Khatamh>getParcelableArrayListExtra("EXTRA_KHATMAH")
                .get(chatHead.getIntExtra("EXTRA_KHATMAH_INDEX", -1)).getKhatmahId());

        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // Building HomeActivity from the tapped intent must select khatmah 3's tab.
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        KhatmahsFragments tabs = KhatmahSteps.await(opened, KhatmahsFragments.class);
        assertEquals(3, tabs.getAllKhatmahs().get(tabs.getCurrentKhatmahIndex()).getKhatmahId());

        // Overlays are denied, queued starts are discarded and notifications are cleared, so the
        // next alarm's effects are seen afresh.
        ShadowSettings.setCanDrawOverlays(false);
        while (shadowOf(app).getNextStartedService() != null) ;
        nm.cancelAll();
        // The second alarm moves the last wird to the third wird. Without overlay permission no
        // service start is queued.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
        AppDriver.idleUntil(() -> shadowOf(nm).getNotification(3) != null);
        assertEquals(k.getWirds().get(2).getIndex(), KhatmahSteps.slot(3).getLastWirdId());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
