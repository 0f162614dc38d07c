package com.pelmelix.signalhistory.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelmelix.signalhistory.fragments.CustomAreaItemFragment;
import com.pelmelix.signalhistory.fragments.CustomAreaListFragment;

import signalresources.LayoutIds;
import signalresources.StringIds;
import signalresources.ViewIds;

/**
 * Activity that handles the custom areas fragments.
 */
public class FragmentHolderActivity extends AppCompatActivity {

    private Fragment currentFragment;
    /**
     * Starts empty. An empty or unrecognized name makes showFragment back out and leaves the
     * toolbar title unchanged.
     */
    private String fragmentName = "";
    private Bundle fragmentArguments;

    /**
     * Finds and displays the given fragment by displaying it in
     * the fragment container view.  For now the options are
     * [Custom Area List: CustomAreaListFragment, Custom Area Item: CustomAreaItemFragment]
     * @param currentFragmentName - The name of the
     * fragment to display.
     */
    private void showFragment(String currentFragmentName) {
        // Grab the current fragment if it already exists.
        currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentName);
        // A fragment already present under this tag is reused as is, for example after recreation.
        // It gets no new arguments and no new transaction.
        if(currentFragment == null) {
            // If we didn't find a fragment, we need to create a new one.
            if(currentFragmentName.equalsIgnoreCase("Custom Area List")) {
                currentFragment = new CustomAreaListFragment();
            } else if(currentFragmentName.equalsIgnoreCase("Custom Area Item")) {
                currentFragment = new CustomAreaItemFragment();
            }

            if(currentFragment != null) {
                // After creating the fragment we need to set the proper arguments.
                if(fragmentArguments != null) {
                    // The whole extras bundle, including whichFragment itself, becomes the
                    // fragment's arguments.
                    currentFragment.setArguments(fragmentArguments);
                }

                // Setup a fragment transaction that places the
                // newly created fragment in the container.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(ViewIds.fragmentContainer, currentFragment, currentFragmentName);

                // Commit the transaction and make the fragment visible.
                transaction.commit();
            } else {
                // If we can't create a fragment, let's back out.
                onBackPressed();
            }
        }
    }

    /**
     * Customizes the toolbar to represent the fragment we're showing.
     * @param toolbarFragment - String name of the fragment the toolbar is
     * being setup for.
     */
    public void setupToolbar(String toolbarFragment) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        TextView toolbarTitle = findViewById(ViewIds.toolbarTitle);
        ImageView appStatusView = findViewById(ViewIds.appStatusView);
        // All toolbar extras are hidden, so this screen only shows the title.
        toolbar.findViewById(ViewIds.toolbarActionView).setVisibility(View.GONE);
        ImageView shareButton = findViewById(ViewIds.shareButton);
        ImageView refreshButton = findViewById(ViewIds.refreshButton);
        RelativeLayout networkPlanLayout = findViewById(ViewIds.networkPlanLayout);

        appStatusView.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        networkPlanLayout.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        toolbar.setElevation(10.0f);

        // Any other name leaves the title text as the layout set it.
        if(toolbarFragment.equalsIgnoreCase("Custom Area List")) {
            toolbarTitle.setText(Html.fromHtml(getResources().getString(StringIds.customAreasTitle)));
        } else if(toolbarFragment.equalsIgnoreCase("Custom Area Item")) {
            // The item screen shows no title.
            toolbarTitle.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityFragmentHolder);

        // Grab the fragment the user wants to see from the intent.
        if(getIntent().getExtras() != null) {
            fragmentName = getIntent().getExtras().getString("whichFragment");
            // Keeps the same bundle that showFragment later hands to a newly created fragment.
            fragmentArguments = getIntent().getExtras();
        } else {
            // If for some reason we didn't grab the fragment name,
            // let's back out.
            onBackPressed();
        }

        // Show the fragment that the user requested and customize the toolbar.
        showFragment(fragmentName);
        setupToolbar(fragmentName);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes this holder activity outright.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
