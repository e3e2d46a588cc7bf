package com.talnerio.islamhouse.quran.util;

import com.talnerio.islamhouse.quran.newkhatmah.alarm.AlarmScheduler;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.presentation.contract.khatmah.KhatmahLifecycle;
import com.garvitor.framework.android.app.AbstractApplication;

/**
 * The alarms of one khatmah, as the lifecycle the khatmah presenters run. start() arms one alarm
 * per reminder time the khatmah has now; stop() cancels the alarms (and the notification) of the
 * times it had when it was handed over with setKhatamh, so a stop that runs after the khatmah has
 * been edited or reset still cancels what was armed. The flag is what a check reports (isEnabled).
 */
public class Preferences implements KhatmahLifecycle {

    private Khatamh khatamh;
    private KhatmahTime[] armedTimes;
    private boolean enabled;

    public void setKhatamh(Khatamh khatamh) {
        this.khatamh = khatamh;
        this.armedTimes = khatamh.getTimes();
    }

    public void setFlag(boolean flag) {
        this.enabled = flag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void start() {
        // One lock for every khatmah, so a stop and a start of the same one never interleave.
        synchronized (Preferences.class) {
            new AlarmScheduler(AbstractApplication.getApplication()).scheduleAlarms(khatamh, khatamh.getTimes());
        }
    }

    @Override
    public void stop() {
        synchronized (Preferences.class) {
            new AlarmScheduler(AbstractApplication.getApplication()).cancelAlarms(khatamh, armedTimes);
        }
    }
}
