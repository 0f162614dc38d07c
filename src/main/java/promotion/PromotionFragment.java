package promotion;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows a promotion handed over in the arguments: the "title" and "message" extras of the launch
 * intent, which FragmentHolderNoActionBarHolder passes on whole.
 */
public class PromotionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title", "");
            String message = args.getString("message", "");
            text.setText(message.isEmpty() ? title : title + "\n\n" + message);
        }
        return text;
    }
}
