package promotion;

import androidx.fragment.app.Fragment;

/** The promotion screen's fragment; FragmentHolderNoActionBarHolder hands it the launch extras as arguments. */
public class PromotionFragment extends Fragment {
}
