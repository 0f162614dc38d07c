// Stands in for the app store's billing screen (start a trial, restore a purchase): it answers unpaid and closes.
package billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class PurchaseActivity extends Activity {
    public static final String EXTRA_MODE = "billing_mode";
    public static final String MODE_TRIAL = "trial";
    public static final String MODE_RESTORE = "restore";
    public static final String EXTRA_PAID = "paid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = PurchaseStore.isPaid(this);
        String mode = getIntent().getStringExtra(EXTRA_MODE);
        Toast.makeText(this, MODE_RESTORE.equals(mode) ? "No purchase to restore" : "Trial not available", Toast.LENGTH_LONG).show();
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(EXTRA_PAID, paid));
        finish();
    }
}
