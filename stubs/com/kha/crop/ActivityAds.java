package com.kha.crop;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the maker's "More apps" screen, whose library no registry serves: it lists no
 * apps, only says so. A tap or Back closes it.
 */
public class ActivityAds extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("There are no other apps to show here.");
        textView.setOnClickListener(v -> finish());
        setContentView(textView);
    }
}
