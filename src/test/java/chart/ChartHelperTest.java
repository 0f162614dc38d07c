package chart;

import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.dravodex.vo.BatteryHistoryVO;
import com.dravodex.vo.BluetoothVO;
import com.dravodex.vo.NetworkTypeVO;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.objectbox.BoxStore;

@RunWith(RobolectricTestRunner.class)
public class ChartHelperTest {

    static final long HOUR = 60 * 60 * 1000L;

    static BoxStore store() {
        return BatteryWidgetApplication.instance.getBoxStore();
    }

    static void putBattery(int level, int status, long timeStamp) {
        BatteryHistoryVO vo = new BatteryHistoryVO();
        vo.batteryLevel = level;
        vo.batteryStatus = status;
        vo.timeStamp = timeStamp;
        store().boxFor(BatteryHistoryVO.class).put(vo);
    }

    @Test
    public void eachBarHoldsTheLevelAtTheEndOfItsPartUpToNow() {
        long start = System.currentTimeMillis() - 48 * HOUR;
        putBattery(5, BatteryManager.BATTERY_STATUS_DISCHARGING, start - HOUR);
        putBattery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, start + HOUR / 2);
        putBattery(20, BatteryManager.BATTERY_STATUS_CHARGING, start + 2 * HOUR + HOUR / 5);

        // 96 parts of one hour, the later half of them still to come
        BarDataSet bars = new ChartHelper(BatteryWidgetApplication.instance)
                .buildBarData(start, start + 96 * HOUR).getDataSets().get(0);

        assertEquals(49, bars.getEntryCount());
        assertEquals(0.5f, bars.getEntryForIndex(0).getX(), 0f);
        assertEquals(10f, bars.getEntryForIndex(0).getY(), 0f);
        assertEquals(10f, bars.getEntryForIndex(1).getY(), 0f);
        assertEquals(20f, bars.getEntryForIndex(2).getY(), 0f);
        assertEquals(ChartHelper.CHARGING_COLOR, bars.getColor(2));
    }

    @Test
    public void linesStartWithTheStateBeforeTheRangeSkipUnsetValuesAndReachNow() {
        long now = System.currentTimeMillis();
        long start = now - 10 * HOUR;
        store().boxFor(BluetoothVO.class).put(new BluetoothVO(0, 12, 0, 0, 0, start - HOUR));
        store().boxFor(NetworkTypeVO.class).put(new NetworkTypeVO(Integer.MIN_VALUE, 0, 0, 0, start + HOUR));
        store().boxFor(NetworkTypeVO.class).put(new NetworkTypeVO(1, 1, 0, 0, start + 2 * HOUR));

        java.util.List<LineDataSet> lines = new ChartHelper(BatteryWidgetApplication.instance)
                .buildLineData(start, now).getDataSets();

        LineDataSet bluetooth = lines.get(2);
        assertEquals(0f, bluetooth.getEntryForIndex(0).getX(), 0f);
        assertEquals(2 * ChartHelper.BAND + 2.5f, bluetooth.getEntryForIndex(0).getY(), 0f);
        assertEquals(10 * HOUR, bluetooth.getEntryForIndex(bluetooth.getEntryCount() - 1).getX(), 10000f);
        LineDataSet wifi = lines.get(3);
        assertEquals(2 * HOUR, wifi.getEntryForIndex(0).getX(), 0f);
        assertEquals(3 * ChartHelper.BAND + 2.5f, wifi.getEntryForIndex(0).getY(), 0f);
    }
}
