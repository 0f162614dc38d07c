// Stands in for the maker's promotion offer, served from outside: it shows that no promotion is available here.
package promotion;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvidor.android.widgets.battery.R;

/** The promotion screen's fragment; FragmentHolderNoActionBarHolder hands it the launch extras as arguments. */
public class PromotionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.promotion_unavailable);
        return text;
    }
}
