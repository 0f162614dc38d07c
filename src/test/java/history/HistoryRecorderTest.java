/*
 * Sends battery and screen broadcasts through the application and reads back what its receivers
 * stored in the ObjectBox store. A battery sample is stored only when level or status changes,
 * with voltage and temperature converted, and each screen event stores a screen-on flag. The
 * second test seeds samples of known age and checks that saving a history option deletes the ones
 * older than that option keeps.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.dravodex.vo.BatteryHistoryVO;
import com.dravodex.vo.BatteryHistoryVOInfo;
import com.dravodex.vo.ScreenOnOffVO;
import com.dravodex.vo.ScreenOnOffVOInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import init.ProcessInit;
import io.objectbox.Box;
import io.objectbox.BoxStore;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecorderTest {

    static BoxStore store() {
        return BatteryWidgetApplication.instance.getBoxStore();
    }

    static void send(Intent intent) {
        BatteryWidgetApplication.instance.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes sure each broadcast is stored
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent battery(int level, int status, int voltage) {
        // Level is out of a scale of 100, voltage is in millivolts and temperature is in tenths of
        // a degree, as the battery intent carries them.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305);
    }

    @Test
    public void samplesAreStoredWhenAStateChanges() {
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 4000));
        // Only the voltage differs from the previous broadcast, so no sample is stored for it:
        // four broadcasts give three samples.
        send(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 3990));
        send(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 3990));
        send(battery(51, BatteryManager.BATTERY_STATUS_CHARGING, 4010));

        List<BatteryHistoryVO> samples = store().boxFor(BatteryHistoryVO.class).query()
                .order(BatteryHistoryVOInfo.TIME_STAMP).build().find();
        assertEquals(3, samples.size());
        assertEquals(50, samples.get(0).batteryLevel);
        // 4000 mV is stored as 4.0 V, and 305 as 30.5 °C.
        assertEquals(4.0f, samples.get(0).voltage, 0.001f);
        assertEquals(30.5f, samples.get(0).tempC, 0.001f);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, samples.get(1).batteryStatus);
        assertEquals(51, samples.get(2).batteryLevel);

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        ScreenOnOffVO screen = store().boxFor(ScreenOnOffVO.class).query()
                .orderDesc(ScreenOnOffVOInfo.TIME_STAMP).build().findFirst();
        assertEquals(0, screen.screenOn);
    }

    @Test
    public void savingAnOptionDropsSamplesOlderThanItKeeps() {
        Box<BatteryHistoryVO> box = store().boxFor(BatteryHistoryVO.class);
        long now = System.currentTimeMillis();
        for (long age : new long[]{3, 20, 40}) {
            BatteryHistoryVO vo = new BatteryHistoryVO();
            vo.timeStamp = now - age * 24 * 60 * 60 * 1000L;
            box.put(vo);
        }

        ProcessInit settings = ProcessInit.getInstance(BatteryWidgetApplication.instance);
        // Option 2 keeps the 3- and 20-day samples and drops the 40-day one; option 0 then drops
        // the rest.
        settings.setHistoryOption(2);
        settings.save();
        assertEquals(2, box.count());

        settings.setHistoryOption(0);
        settings.save();
        assertEquals(0, box.count());
    }
}
