/*
 * Gives the tutorial's pager one fragment per title. getItem packs the page's position and title
 * into the fragment's arguments. Each Page reads them when its view is built and looks up its body
 * text in onboarding_texts at the same position. The number of pages comes from the titles array
 * alone.
 */
package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvidor.android.widgets.battery.R;

/**
 * The pages of the tutorial, one per title: the title and its text from onboarding_texts.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public TutorialPagerAdapter(FragmentManager fm, String[] titles) {
        // With this behaviour only the page on screen is resumed; the pager's other pages go no
        // further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        // The data travels in arguments rather than fields because the system rebuilds fragments
        // through their no-argument constructor and restores only their arguments.
        args.putInt("position", position);
        args.putString("title", titles[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /** One tutorial page. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tutorial_page, container, false);
            Bundle args = requireArguments();
            String[] texts = getResources().getStringArray(R.array.onboarding_texts);
            // If titles is longer than onboarding_texts, the extra pages get an empty text instead
            // of an index error.
            int position = args.getInt("position");
            ((TextView) view.findViewById(R.id.tutorial_page_title)).setText(args.getString("title"));
            ((TextView) view.findViewById(R.id.tutorial_page_text)).setText(position < texts.length ? texts[position] : "");
            return view;
        }
    }
}
