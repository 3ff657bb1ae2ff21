/*
 * A singleton Boolean for whether the device draws external power, derived from the EXTRA_PLUGGED
 * value of the battery-changed broadcast. The value is read when the monitor becomes active. While
 * active, a PowerPlugReceiver turns each broadcast into a value through parsePlugType and
 * PlugType.isPlugged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.RingerApp;

/**
 * Monitor for power plug events.
 *
 */
public class PowerPlugMonitor extends ObservableMonitor {
    private static PowerPlugMonitor instance;
    private BroadcastReceiver receiver;

    public static PowerPlugMonitor getInstance() {
        if (instance == null)
            instance = new PowerPlugMonitor();

        return instance;
    }

    public static boolean isPluggedIn() {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the latest
        // battery intent without subscribing to later ones.
        Intent intent = RingerApp.instance.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return parsePlugType(intent).isPlugged();
    }

    @Override
    protected void onStart() {
        // Because the broadcast is sticky, the receiver is called with the current state right
        // after registering, and setValue stays silent if that state is unchanged.
        RingerApp.instance.registerReceiver(getReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onStop() {
        RingerApp.instance.unregisterReceiver(getReceiver());
    }

    /**
     * Created once and reused, so unregisterReceiver gets the registered instance.
     */
    private BroadcastReceiver getReceiver() {
        if (receiver == null)
            receiver = new PowerPlugReceiver(this);

        return receiver;
    }

    /**
     * A missing EXTRA_PLUGGED counts as 0, which means unplugged. Any value other than 0 or a known plug type
     * goes to Preconditions.fail and yields null.
     */
    static PlugType parsePlugType(Intent intent) {
        PlugType plugType;
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case 0:
                plugType = PlugType.UNPLUGGED;
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugType = PlugType.PLUGGED_AC;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugType = PlugType.PLUGGED_USB;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugType = PlugType.PLUGGED_WIRELESS;
                break;
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                plugType = PlugType.PLUGGED_DOCK;
                break;
            default:
                Preconditions.fail();
                plugType = null;
        }

        return plugType;
    }

    @Override
    public Object computeValue() {
        return getPluggedState();
    }

    public Boolean getPluggedState() {
        return isPluggedIn();
    }
}
