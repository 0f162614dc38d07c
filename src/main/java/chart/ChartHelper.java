/*
 * Reads samples for a time range from the ObjectBox store and turns them into chart data: battery
 * level bars, and one stepped line per recorded state. Both builders go through samples, which
 * adds the last sample before the range, stamped at its start, so the first bar and each line
 * begin with the state then in force. Call the matching init method on a chart before it shows
 * this data, because the x and y values assume those axes.
 */
package chart;

import android.content.Context;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.TypedValue;

import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.dravodex.vo.BatteryHistoryVO;
import com.dravodex.vo.BatteryHistoryVOInfo;
import com.dravodex.vo.BluetoothVO;
import com.dravodex.vo.BluetoothVOInfo;
import com.dravodex.vo.GpsVO;
import com.dravodex.vo.GpsVOInfo;
import com.dravodex.vo.NetworkTypeVO;
import com.dravodex.vo.NetworkTypeVOInfo;
import com.dravodex.vo.ScreenOnOffVO;
import com.dravodex.vo.ScreenOnOffVOInfo;
import com.dravodex.vo.SignalTypeVO;
import com.dravodex.vo.SignalTypeVOInfo;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import history.HistoryEntry;
import io.objectbox.Box;
import io.objectbox.Property;
import resources.AttrRes;

/**
 * Builds the history charts from the store. The bar chart has one bar per 1/96 of the range, as
 * high as the battery level at the end of that part; charging bars have their own colour. The line
 * chart has one stepped line per recorded state, each in a band of its own, over the range in ms.
 */
public class ChartHelper {

    /**
     * Over a one-day range, 96 parts are 15 minutes each (86,400,000 / 96 = 900,000 ms).
     */
    public static final int BAR_COUNT = 96;
    /** The x labels under the bar chart: 8 label views and the call that restarts their cycle. */
    static final int BAR_LABEL_COUNT = 9;
    /** Height of one line band in y units; a line uses 0.5 to 2.5 of it. */
    static final float BAND = 3f;
    static final int CHARGING_COLOR = Color.rgb(76, 175, 80);
    private static final int[] LINE_COLORS = {
            Color.rgb(255, 152, 0), Color.rgb(121, 85, 72), Color.rgb(33, 150, 243),
            Color.rgb(0, 150, 136), Color.rgb(156, 39, 176)};

    private final Context context;
    private final int barColor;

    public ChartHelper(Context context) {
        this.context = context;
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(AttrRes.action_bar_color, value, true);
        // resolveAttribute follows references: a colour resource sets resourceId, while a literal
        // colour in the theme leaves resourceId at 0 and sits in data.
        barColor = value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : value.data;
    }

    /** Bars on x 0 to 96, each centred in its part; battery level 0 to 100 %. */
    public void initBarChart(BarChart chart) {
        chart.getXAxis().setAxisMinimum(0);
        chart.getXAxis().setAxisMaximum(BAR_COUNT);
        chart.getXAxis().setLabelCount(BAR_LABEL_COUNT, true);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setAxisMaximum(100);
    }

    /** One band per line; their names are in the legend. */
    public void initLineChart(LineChart chart) {
        chart.getXAxis().setDrawLabels(false);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setAxisMaximum(BAND * LINE_COLORS.length);
        chart.getAxisLeft().setDrawLabels(false);
    }

    public BarData buildBarData(long startMs, long endMs) {
        // Integer division leaves the remainder to the last part, whose end is stretched to endMs
        // below.
        long interval = (endMs - startMs) / BAR_COUNT;
        long now = System.currentTimeMillis();
        List<BatteryHistoryVO> samples = samples(BatteryHistoryVO.class, BatteryHistoryVOInfo.TIME_STAMP, startMs, endMs);
        List<BarEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        BatteryHistoryVO current = null;
        int next = 0;
        for (int i = 0; i < BAR_COUNT; i++) {
            long partStart = startMs + i * interval;
            // Parts that start after now get no bar, so a range reaching into the future has an
            // empty tail.
            if (partStart > now) break;
            // The last part ends one ms after endMs, so a sample stamped exactly at endMs, which
            // the inclusive query returns, is still counted.
            long partEnd = i == BAR_COUNT - 1 ? endMs + 1 : partStart + interval;
            // Samples are in time order, so next only moves forward. current keeps the newest
            // sample before the part's end, so a part with no samples of its own repeats the
            // previous bar's level and status.
            while (next < samples.size() && samples.get(next).timeStamp < partEnd) {
                current = samples.get(next++);
            }
            // Parts before the first sample have no level and are skipped rather than drawn at 0.
            if (current == null) continue;
            // x = i + 0.5 centres the bar in its part; part 3 spans 3 to 4, so its bar of width
            // 0.8 sits at 3.5.
            entries.add(new BarEntry(i + 0.5f, current.batteryLevel));
            // A full battery gets the charging colour as well.
            boolean charging = current.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
                    || current.batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
            colors.add(charging ? CHARGING_COLOR : barColor);
        }
        BarDataSet set = new BarDataSet(entries, null);
        set.setColors(colors);
        BarData data = new BarData(set);
        data.setBarWidth(0.8f);
        return data;
    }

    public LineData buildLineData(long startMs, long endMs) {
        List<LineDataSet> sets = new ArrayList<>();
        // The order of these calls decides each line's band and colour. Signal takes band 0 with
        // maxValue 2, and the GPS, Bluetooth, Wi-Fi and screen lines follow in bands 1 to 4 with
        // maxValue 1.
        addLine(sets, samples(SignalTypeVO.class, SignalTypeVOInfo.TIME_STAMP, startMs, endMs), 2, R.string.history_chart_signal, startMs, endMs);
        addLine(sets, samples(GpsVO.class, GpsVOInfo.TIME_STAMP, startMs, endMs), 1, R.string.history_chart_gps, startMs, endMs);
        addLine(sets, samples(BluetoothVO.class, BluetoothVOInfo.TIME_STAMP, startMs, endMs), 1, R.string.history_chart_bluetooth, startMs, endMs);
        addLine(sets, samples(NetworkTypeVO.class, NetworkTypeVOInfo.TIME_STAMP, startMs, endMs), 1, R.string.history_chart_wifi, startMs, endMs);
        addLine(sets, samples(ScreenOnOffVO.class, ScreenOnOffVOInfo.TIME_STAMP, startMs, endMs), 1, R.string.history_chart_screen, startMs, endMs);
        return new LineData(sets);
    }

    /**
     * Adds a stepped line in the next band: x is ms since the range start, y the sample's value.
     * Unset values (Integer.MIN_VALUE) are left out; the last value is held up to now or the
     * range end, whichever is earlier.
     */
    private void addLine(List<LineDataSet> sets, List<? extends HistoryEntry> samples, int maxValue, int labelRes, long startMs, long endMs) {
        // Band n starts at n × 3 + 0.5, and step spreads 0 to maxValue over 2 units. Signal (band
        // 0, max 2) lands at 0.5, 1.5 and 2.5; GPS (band 1, max 1) lands at 3.5 for 0 and 5.5 for
        // 1.
        float bandBottom = sets.size() * BAND + 0.5f;
        float step = (BAND - 1f) / maxValue;
        List<Entry> entries = new ArrayList<>();
        float y = 0;
        for (HistoryEntry sample : samples) {
            if (sample.getValue() == Integer.MIN_VALUE) continue;
            y = bandBottom + sample.getValue() * step;
            entries.add(new Entry(sample.getTimeStamp() - startMs, y));
        }
        long last = Math.min(System.currentTimeMillis(), endMs);
        // The hold entry, which keeps the last y, is added only if some value was accepted and the
        // last one lies before the hold point. When now is before startMs the hold x is negative,
        // so nothing is added.
        if (!entries.isEmpty() && entries.get(entries.size() - 1).getX() < last - startMs) {
            entries.add(new Entry(last - startMs, y));
        }
        LineDataSet set = new LineDataSet(entries, context.getString(labelRes));
        set.setMode(LineDataSet.Mode.STEPPED);
        // The colour index is the number of lines already added, so at most LINE_COLORS.length
        // lines fit, the same count that sets the axis maximum in initLineChart.
        set.setColor(LINE_COLORS[sets.size()]);
        set.setLineWidth(2f);
        sets.add(set);
    }

    /**
     * The samples of one kind in [start, end] by time, after the last one before start, which is
     * moved to start: it holds the state the range begins with.
     */
    private <T extends HistoryEntry> List<T> samples(Class<T> type, Property<T> timeStamp, long startMs, long endMs) {
        Box<T> box = BatteryWidgetApplication.instance.getBoxStore().boxFor(type);
        List<T> result = new ArrayList<>();
        // This is the newest sample strictly before start: the query sorts by time descending and
        // takes the first result.
        T before = box.query(timeStamp.less(startMs)).orderDesc(timeStamp).build().findFirst();
        if (before != null) {
            // The loaded object's time stamp is set to start, so it gives x = 0 on the lines and
            // falls into the first bar part.
            before.setTimeStamp(startMs);
            result.add(before);
        }
        // A sample stamped exactly at startMs comes after the moved one, so in both builders the
        // later entry wins.
        result.addAll(box.query(timeStamp.between(startMs, endMs)).order(timeStamp).build().find());
        return result;
    }
}
