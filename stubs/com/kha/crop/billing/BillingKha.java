package com.kha.crop.billing;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the maker's billing helper, whose library no registry serves: no store can be
 * reached, so nothing is ever bought.
 */
public class BillingKha {
    private final Activity activity;

    public BillingKha(Activity activity) {
        this.activity = activity;
    }

    /** The Remove ads tap: tells the user purchases can't be made, and changes nothing. */
    public void onStart() {
        Toast.makeText(activity, "Purchases are unavailable", Toast.LENGTH_SHORT).show();
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
