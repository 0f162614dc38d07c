package com.pelmelix.gdpr.fragment;

import permissionres.PermissionLayouts;
import permissionres.PermissionViewIds;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/**
 * Fragment for data sharing settings and data requests.
 */
public class GDPRDataControlFragment extends Fragment {

    // Optional arguments passed to the fragment
    private String paramOne;
    private String paramTwo;

    // UI Components
    View rootView;
    Switch shareSwitch;
    Button requestButton;
    Button secondRequestButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both params stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    /**
     * Display rootView and initialize UI Components
     * @param inflater          used by fragment to render its layout
     * @param container         root ViewGroup
     * @param savedInstanceState data bundle
     * @return a View object to render
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned view is not yet inside container.
        rootView = inflater.inflate(PermissionLayouts.fragmentDataControl, container, false);
        shareSwitch = rootView.findViewById(PermissionViewIds.shareSwitch);
        shareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only logs the new state. Nothing is saved here.
                Log.i("GDPR Fragment", "Share: " + shareSwitch.isChecked());
            }
        });

        requestButton = rootView.findViewById(PermissionViewIds.requestButton);

        //submits a data request of type 1 for this installation
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the save so a second tap cannot send a duplicate request. It is
                // re-enabled only on failure, so after a success it stays off for this view. The
                // toasts use the application, as the screen may be gone when the answer comes.
                requestButton.setEnabled(false);
                ParseObject dataRequestObj = new ParseObject("DataRequest");
                // Ties the request to this device's current installation record.
                dataRequestObj.put("Installation", ParseInstallation.getCurrentInstallation());
                dataRequestObj.put("Type", 1);
                dataRequestObj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Toast.makeText(v.getContext().getApplicationContext(), "Request received.", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("GDPR Fragment", "Could not save data request");
                            // Cloud Code script errors are logged but show no toast. The button is
                            // re-enabled either way.
                            if (e.getCode() != ParseException.SCRIPT_ERROR) {
                                Toast.makeText(v.getContext().getApplicationContext(),
                                        "Could not save data request - " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            requestButton.setEnabled(true);
                        }
                    }
                });
            }
        });

        //submits a data request of type 2 for this installation
        secondRequestButton = rootView.findViewById(PermissionViewIds.secondRequestButton);
        secondRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the first button, but with type 2, and every failure shows a
                // toast.
                secondRequestButton.setEnabled(false);
                ParseObject dataRequestObj = new ParseObject("DataRequest");
                dataRequestObj.put("Installation", ParseInstallation.getCurrentInstallation());
                dataRequestObj.put("Type", 2);
                dataRequestObj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Toast.makeText(v.getContext().getApplicationContext(), "Request received.", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("GDPR Fragment", "Error saving data request - " + e.getMessage());
                            Toast.makeText(v.getContext().getApplicationContext(), "Error Saving Request.", Toast.LENGTH_LONG).show();
                            secondRequestButton.setEnabled(true);
                        }
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
