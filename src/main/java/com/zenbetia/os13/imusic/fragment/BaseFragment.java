/*
 * Base for the library screens: it inflates a layout with back controls, a title and a right-hand
 * button. It then adds either a ListView or a two-column HeaderGridView, depending on isListView.
 * Subclasses set isListView in onCreate and call setTitle and setTvBack before the view is
 * created, because onViewCreated reads them only once. When a title is set, it fades in after the
 * list scrolls off its first item and fades out on return. Back taps go to the activity, and item
 * clicks are left to subclasses.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.custom.HeaderGridView;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

public class BaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Only one of gv and lv is created, chosen by isListView; the other stays null.
     */
    HeaderGridView gv;
    boolean isListView;
    ListView lv;
    TextView tvRight;
    private String tvBack;
    private String title;
    private TextView tvTitle;
    /**
     * True while the small title is shown; the scroll listener checks it so that it fades only
     * when the state changes.
     */
    private boolean flagShowTitle;
    /**
     * Dark theme flag, read from Share in onCreate and also used by subclasses.
     */
    boolean dark;

    public void setTvBack(String tvBack) {
        this.tvBack = tvBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the flag is ready for onViewCreated and for subclass onCreate code that
        // runs after super.
        dark = new Share(getContext()).getDark();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title view is looked up only when a title was given, and tvTitle stays null
        // otherwise, which is why the scroll listener is added under the same check.
        if (title != null) {
            tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            if (dark) {
                tvTitle.setTextColor(Color.WHITE);
            }
        }

        view.findViewById(R.id.im_back).setOnClickListener(this);

        TextView tvBack = view.findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvBack.setText(this.tvBack);

        // Subclasses set this button's text and visibility and handle its clicks in their own
        // onClick.
        tvRight = view.findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);


        LinearLayout llBase = view.findViewById(R.id.ll_base);

        if (dark) {
            llBase.setBackgroundColor(Color.BLACK);
        }

        AbsListView absListView;
        if (isListView) {
            lv = new ListView(getContext());
            lv.setDividerHeight(0);
            llBase.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            );
            absListView = lv;
        } else {
            gv = new HeaderGridView(getContext());
            gv.setNumColumns(2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The same _15sdp dimension serves as the side margins and as the spacing between the
            // two columns.
            int padding = (int) getResources().getDimension(R.dimen._15sdp);
            params.setMargins(padding, 0, padding, 0);
            gv.setHorizontalSpacing(padding);
            llBase.addView(gv, params);
            absListView = gv;
        }

        if (title != null) {
            // Fade the small title in once the list is scrolled past its top
            absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // flagShowTitle makes each fade run once per crossing, not on every scroll
                    // event.
                    if (firstVisibleItem != 0 && !flagShowTitle) {
                        flagShowTitle = true;
                        OtherUntil.anim(tvTitle, android.R.anim.fade_in, false);
                    } else if (firstVisibleItem == 0 && flagShowTitle) {
                        flagShowTitle = false;
                        OtherUntil.anim(tvTitle, android.R.anim.fade_out, true);
                    }
                }
            });
        }

        absListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Subclasses call super.onClick first, so back handling runs before their own ids are
        // checked.
        if (id == R.id.im_back || id == R.id.tv_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
