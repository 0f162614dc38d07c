package widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import model.WidgetConfig;
import resources.IdRes;

/**
 * Item picking for the four cells layout1..layout4 of the configure screen. Each tap on a cell
 * shows the next item, and after the last item the cell is empty again. The config's items are
 * shown at the start.
 */
public class WidgetSelector {

    private static final int[] CELL_IDS = {IdRes.layout1, IdRes.layout2, IdRes.layout3, IdRes.layout4};
    private static final int EMPTY = -1;

    private final Activity activity;
    private final int[] chosen = new int[CELL_IDS.length];
    private final TextView[] cellTexts = new TextView[CELL_IDS.length];

    public WidgetSelector(Activity activity, RelativeLayout container, WidgetConfig config) {
        this.activity = activity;
        for (int i = 0; i < CELL_IDS.length; i++) {
            final int cell = i;
            chosen[i] = i < config.items.size() ? config.items.get(i) : EMPTY;
            RelativeLayout cellLayout = container.findViewById(CELL_IDS[i]);
            TextView text = new TextView(activity);
            text.setGravity(Gravity.CENTER);
            cellLayout.addView(text, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            cellTexts[i] = text;
            showCell(i);
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chosen[cell] = chosen[cell] + 1 < WidgetConfig.ITEM_COUNT ? chosen[cell] + 1 : EMPTY;
                    showCell(cell);
                }
            });
        }
    }

    /** The chosen items of the filled cells, in cell order. */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>();
        for (int item : chosen) {
            if (item != EMPTY) items.add(item);
        }
        return items;
    }

    private void showCell(int cell) {
        int item = chosen[cell];
        cellTexts[cell].setText(item == EMPTY ? "+" : activity.getString(WidgetUpdater.ITEM_LABELS[item]));
    }
}
