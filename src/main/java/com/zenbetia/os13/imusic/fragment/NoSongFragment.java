/*
 * Shows a fixed layout with no logic of its own; onCreateView only inflates it, leaving the
 * container to attach it.
 */
package com.zenbetia.os13.imusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenbetia.os13.imusic.R;

public class NoSongFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_song, container, false);
    }
}
