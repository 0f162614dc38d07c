/*
 * Works through a queue of permission groups built from boolean flags in the fragment's arguments,
 * always acting on the head group. Each resume drops head groups that are already granted, and
 * drops background location while fine location is missing; once the queue is empty it finishes
 * the host activity. Allow sends the head group to the system dialog through the activity, which
 * must pass the answer back to handlePermissionResult. A group denied for good turns the button
 * into a link to the app's system settings page, and returning from there resumes the fragment so
 * the check runs again.
 */
package fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvidor.android.widgets.battery.R;

import java.util.ArrayList;
import java.util.List;

import callbacks.PermissionCallback;

/**
 * Asks, one group after the other, for the permissions whose PERMISSION_* flags are set in its
 * arguments, with a line on why each is needed. A group already granted is skipped; when none is
 * left the hosting activity finishes. A group the system no longer asks for (denied for good)
 * offers the app's page in the system settings instead.
 */
public class PermissionFragment extends Fragment {

    /**
     * These are static, so configure sets them for every instance in the process; the hosting
     * activity has to route results by the same codes.
     */
    private static int permissionRequestCode = 1;
    private static int settingsRequestCode = 2;

    /** Sets the request codes of the permission dialog and of the system settings screen. */
    public static void configure(int permissionCode, int settingsCode) {
        permissionRequestCode = permissionCode;
        settingsRequestCode = settingsCode;
    }

    /**
     * Parallel queues: a group and its message share an index, and index 0 is the group shown.
     * removeStep always drops both together.
     */
    private final List<String[]> steps = new ArrayList<>();
    private final List<Integer> messages = new ArrayList<>();
    /**
     * True once the head group was denied and the system will no longer ask. It is cleared when
     * that group leaves the queue or when the settings screen returns.
     */
    private boolean sendToSettings = false;
    private TextView messageText;
    private Button allowButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no flag is set, the queue stays empty and the first resume finishes
        // the activity.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getBoolean("PERMISSION_ACCESS_LOCATION")) {
            // Location is queued before background location, so needsFineFirst can drop the
            // background step when location was not granted.
            addStep(R.string.permission_location_message,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Background location is a separate permission only from Android 10, so earlier versions
        // never queue this step.
        if (args.getBoolean("PERMISSION_ACCESS_LOCATION_BACKGROUND") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addStep(R.string.permission_background_message, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (args.getBoolean("PERMISSION_READ_PHONE_STATE")) {
            addStep(R.string.permission_phone_message, Manifest.permission.READ_PHONE_STATE);
        }
        // POST_NOTIFICATIONS exists only from Android 13; before that the step is not queued.
        if (args.getBoolean("PERMISSION_NOTIFICATION") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addStep(R.string.permission_notification_message, Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void addStep(int message, String... permissions) {
        steps.add(permissions);
        messages.add(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_permission, container, false);
        messageText = root.findViewById(R.id.permission_text);
        allowButton = root.findViewById(R.id.permission_allow_button);
        allowButton.setOnClickListener(v -> onAllow());
        // Skip drops the head group without asking and moves on to the next one.
        root.findViewById(R.id.permission_skip_button).setOnClickListener(v -> nextStep());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running in onResume re-checks the queue after the dialog closes and after the settings
        // screen returns, so a group granted there is dropped.
        showStep();
    }

    /** Drops the steps already granted (background location also needs fine location first). */
    private void showStep() {
        // For example, if the user skipped the location step, fine location is not granted, so the
        // background step is dropped as well instead of being asked for.
        while (!steps.isEmpty() && (isGranted(steps.get(0)) || needsFineFirst(steps.get(0)))) {
            removeStep();
        }
        if (steps.isEmpty()) {
            // Nothing is left to ask, so the host activity is finished.
            requireActivity().finish();
            return;
        }
        messageText.setText(messages.get(0));
        // The label follows sendToSettings, so after a permanent denial the same step shows the
        // open-settings text.
        allowButton.setText(sendToSettings ? R.string.permission_open_settings : R.string.permission_allow);
    }

    private void nextStep() {
        removeStep();
        showStep();
    }

    private void removeStep() {
        steps.remove(0);
        messages.remove(0);
        // Each new group starts with the system dialog, never with the settings shortcut left over
        // from the previous group.
        sendToSettings = false;
    }

    private void onAllow() {
        if (!sendToSettings) {
            // The request goes through the activity, so its result arrives in the activity, not
            // here.
            ActivityCompat.requestPermissions(requireActivity(), steps.get(0), permissionRequestCode);
            return;
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null));
        // The settings screen's return reaches this fragment's onActivityResult under
        // settingsRequestCode.
        startActivityForResult(settings, settingsRequestCode);
        // The callback gets a copy of the arguments, so changes to it do not reach this fragment.
        // The host activity must implement PermissionCallback, or the cast below throws
        // ClassCastException.
        Bundle extras = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        ((PermissionCallback) requireActivity()).onSettingsRequested(extras);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == settingsRequestCode) {
            // Back from settings, the button offers the dialog again; onResume then drops the
            // group if it was granted there.
            sendToSettings = false;
        }
    }

    /**
     * Called by the hosting activity with the result of the dialog. Granted, or denied while the
     * system still asks: on to the next group. Denied for good: the button now opens the settings.
     */
    public void handlePermissionResult(String[] permissions, int[] grantResults) {
        // A result that arrives after the queue has emptied is ignored.
        if (steps.isEmpty()) {
            return;
        }
        // An empty result array counts as not granted.
        boolean granted = grantResults.length > 0;
        boolean asksAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // After a denial, true means the system will still show the dialog next time;
                // false for every denied permission means the group is denied for good.
                asksAgain |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // isGranted covers a partial answer: with coarse granted and fine denied, the location
        // group counts as done and is dropped.
        if (granted || asksAgain || isGranted(steps.get(0))) {
            nextStep();
        } else {
            sendToSettings = true;
            // The head group stays; only the button changes to open settings.
            showStep();
        }
    }

    /** One permission of the group is enough: Android 12 lets the user grant coarse location only. */
    private boolean isGranted(String[] permissions) {
        // An empty group is never granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private boolean needsFineFirst(String[] permissions) {
        // Only the first entry is checked, which fits the background step because it holds that
        // single permission.
        return Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permissions[0])
                && !isGranted(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }
}
