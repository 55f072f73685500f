/*
 * Shows every song on the device and lets the user mark songs to return to the caller. The song
 * scan runs on a worker thread and reaches the list through a main-thread handler. Each tap hands
 * the row position to ChooseSongAdapter.addSong. Done stays disabled until the first tap, then
 * sends the adapter's chosen songs back as a Gson JSON string in the "data" extra.
 */
package com.zenbetia.os13.imusic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbetia.os13.imusic.adapter.ChooseSongAdapter;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class ChooseSongActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ChooseSongAdapter chooseSongAdapter;
    /**
     * Backing list shared with the adapter, so filling it and calling notifyDataSetChanged
     * refreshes the rows.
     */
    private ArrayList<ItemSong> arrSong;
    private Handler handler;
    private TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        arrSong = new ArrayList<>();
        initView();
    }

    private void initView() {
        findViewById(R.id.im_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvDone = findViewById(R.id.tv_done);
        // Disabled and half transparent at first, so an empty selection can't be returned.
        tvDone.setEnabled(false);
        tvDone.setAlpha(0.5f);
        tvDone.setOnClickListener(this);
        ListView listView = findViewById(R.id.lv);
        listView.setDividerHeight(0);
        listView.setAdapter(chooseSongAdapter = new ChooseSongAdapter(this, R.layout.item_choose_song, arrSong));
        listView.setOnItemClickListener(this);

        // Created in onCreate, so it runs on the main thread. That lets the background load below
        // fill and refresh the adapter safely on the UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message object is the ArrayList built by ReadSong.getAllSong; it is appended
                // to the list the adapter already holds.
                arrSong.addAll((ArrayList<ItemSong>) msg.obj);
                chooseSongAdapter.notifyDataSetChanged();
                return true;
            }
        });

        // The song scan runs off the main thread. Its result travels to the handler as message
        // 1's object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(1, ReadSong.getAllSong(ChooseSongActivity.this)));
            }
        }).start();

        if (new Share(this).getDark()) {
            findViewById(R.id.ll_main).setBackgroundColor(Color.BLACK);
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.tv_title_1)).setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
            case R.id.tv_back:
                onBackPressed();
                break;

            case R.id.tv_done:
                Intent intent = new Intent();
                // Serializes the songs the adapter collected, not arrSong, so only the chosen rows
                // are returned.
                intent.putExtra("data", new Gson().toJson(chooseSongAdapter.getArrSong()));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        chooseSongAdapter.addSong(position);
        // Enabled once on the first pick and never disabled again here.
        if (!tvDone.isEnabled()) {
            tvDone.setEnabled(true);
            tvDone.setAlpha(1);
        }
    }
}
