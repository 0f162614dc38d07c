/*
 * Draws the groups a SignalClusterManager hands it as round bitmap markers, and decides which
 * items may be grouped at all. render computes a level from each group's readings and picks the
 * matching theme colour. It then draws the icon and registers the marker with the manager's
 * collections, so the next draw removes it. Changing the filter regroups through refresh, which
 * only acts after a first cluster call.
 */
package clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import items.SignalClusterItem;
import listeners.CarrierFilter;
import records.SignalRecord;
import signalresources.ThemeAttrIds;

/**
 * Draws the clusters of a SignalClusterManager as round markers in the colour of their mean signal level; a
 * cluster of several items shows their count, the selected one a white ring.
 */
public class SignalClusterRenderer {
    private static final int[] LEVEL_ATTRS = {ThemeAttrIds.level0Color, ThemeAttrIds.level1Color, ThemeAttrIds.level2Color,
            ThemeAttrIds.level3Color, ThemeAttrIds.level4Color, ThemeAttrIds.level5Color};

    /** While false, readings of this session that are not stored yet are left out. */
    public boolean liveUpdates = true;

    private final Context context;
    private final GoogleMap map;
    private final SignalClusterManager manager;
    /**
     * At the default of 50 dp and density 2, a group icon is 100 px and a single-item icon 60 px.
     */
    private int markerSize = 50;
    private CarrierFilter filter;

    public SignalClusterRenderer(Context context, GoogleMap map, SignalClusterManager manager) {
        this.context = context;
        this.map = map;
        this.manager = manager;
    }

    /** Marker diameter in dp. */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    public void setCarrierFilter(CarrierFilter filter) {
        this.filter = filter;
        // Before any cluster call, refresh does nothing, so the filter takes effect with the first
        // grouping.
        refresh();
    }

    public void clearFilter() {
        if (filter != null) {
            filter = null;
            refresh();
        }
    }

    /** Groups and draws the manager's items again, e.g. after the filter changed. */
    public void refresh() {
        if (manager.getZoom() >= 0) {
            manager.cluster(manager.getZoom());
        }
    }

    boolean accepts(SignalClusterItem item) {
        // An id of 0 marks a SignalRecord as unsaved; other data point types never count as
        // unsaved.
        boolean unsaved = item.dataPoint instanceof SignalRecord && ((SignalRecord) item.dataPoint).id == 0;
        return (liveUpdates || !unsaved) && (filter == null || filter.accept(item.dataPoint));
    }

    void render(List<Cluster<SignalClusterItem>> clusters, LatLng selected) {
        for (Cluster<SignalClusterItem> cluster : clusters) {
            int count = 0;
            float weight = 0;
            for (SignalClusterItem item : cluster.getItems()) {
                // Each item contributes getCount readings weighted by getWeight, both taken for
                // the same argument list.
                int n = item.dataPoint.getCount(0, 3, 4, 5, 6);
                count += n;
                weight += item.dataPoint.getWeight(0, 3, 4, 5, 6) * n;
            }
            // This is the weighted mean scaled by 5 and rounded half up, so a mean weight of 0.5
            // gives Math.round(2.5) = 3. A group with no counted readings gets level 0.
            int level = count > 0 ? Math.round(weight / count * 5) : 0;
            boolean single = cluster.getSize() == 1;
            // The label is the total reading count, not the number of items, and single-item
            // groups get no label. The exact equals matches when the selection was set from a
            // group's getPosition, as the manager does, because the same mean is computed again.
            // Groups get the higher z-index and draw above single items. The tag is what
            // onMarkerClick uses to find the group.
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(cluster.getPosition())
                    .icon(BitmapDescriptorFactory.fromBitmap(drawIcon(level, single ? null : String.valueOf(count),
                            cluster.getPosition().equals(selected), single)))
                    .anchor(0.5f, 0.5f)
                    .zIndex(single ? 1 : 2));
            marker.setTag(cluster);
            (single ? manager.getMarkerCollection() : manager.getClusterMarkerCollection()).add(marker);
        }
    }

    private Bitmap drawIcon(int level, String label, boolean selected, boolean single) {
        float density = context.getResources().getDisplayMetrics().density;
        // Single items are drawn at 60 % of the size, and 8 px is the floor for tiny sizes or
        // densities.
        int size = Math.max(8, Math.round(markerSize * density * (single ? 0.6f : 1f)));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(levelColor(level));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            // A stroke is centred on its path, so a radius of size/2 − density with a width of 2 ×
            // density puts its outer edge on the bitmap's edge.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - density, paint);
        }
        if (label != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / 3f);
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // the circle.
            canvas.drawText(label, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }

    private int levelColor(int level) {
        TypedValue value = new TypedValue();
        // The level is clamped to 0..5 to fit the attribute table. An attribute that is missing or
        // holds no resource reference gives gray.
        if (context.getTheme().resolveAttribute(LEVEL_ATTRS[Math.max(0, Math.min(5, level))], value, true)
                && value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId);
        }
        return Color.GRAY;
    }
}
