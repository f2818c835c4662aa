// Stand-in for the CommonsWare cwac-wakeful library: only the members this project calls.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that holds a partial wake lock from sendWakefulWork until doWakefulWork has
 * run, so the device stays awake for the work.
 */
public abstract class WakefulIntentService extends IntentService {
  private static PowerManager.WakeLock lockStatic;

  /** Schedules the alarms that lead to sendWakefulWork. */
  public interface AlarmListener {
    void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

    void sendWakefulWork(Context ctxt);

    long getMaxAge();
  }

  /** Receives the scheduled alarm and hands it to the listener named in the intent. */
  public static class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctxt, Intent intent) {
      try {
        ((AlarmListener) Class.forName(intent.getStringExtra("listener")).newInstance()).sendWakefulWork(ctxt);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public WakefulIntentService(String name) {
    super(name);
    setIntentRedelivery(true);
  }

  protected abstract void doWakefulWork(Intent intent);

  synchronized private static PowerManager.WakeLock getLock(Context context) {
    if (lockStatic == null) {
      PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
      lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
      lockStatic.setReferenceCounted(true);
    }
    return lockStatic;
  }

  public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
    getLock(ctxt).acquire();
    ctxt.startService(new Intent(ctxt, clsService));
  }

  public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
    Intent i = new Intent(ctxt, AlarmReceiver.class).putExtra("listener", listener.getClass().getName());
    PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, PendingIntent.FLAG_IMMUTABLE);
    listener.scheduleAlarms((AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE), pi, ctxt);
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    try {
      doWakefulWork(intent);
    } finally {
      PowerManager.WakeLock lock = getLock(getApplicationContext());
      if (lock.isHeld()) {
        lock.release();
      }
    }
  }
}
