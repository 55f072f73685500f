/*
 * Builds sort rows from a caller-chosen array of codes and reports the chosen code through
 * SortResult. Code 1 shows the title label, 2 artist and 3 date. So the array {1, 2} yields title,
 * a divider, then artist.
 */
package com.zenbetia.os13.imusic.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenbetia.os13.imusic.R;

public class SortDialog extends BaseDialogIOS {


    public interface SortResult {
        void sort(int idResource);
    }

    private SortResult sortResult;
    private int[] idSort;

    public SortDialog(@NonNull Context context, int[] idSort, SortResult sortResult) {
        super(context);
        this.sortResult = sortResult;
        this.idSort = idSort;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (int i = 0; i < idSort.length; i++) {
            // A code outside 1 to 3 adds no row, though a divider may still follow it.
            switch (idSort[i]) {
                case 1:
                    addText(idSort[i], getContext().getString(R.string.title));
                    break;
                case 2:
                    addText(idSort[i], getContext().getString(R.string.artist));
                    break;
                case 3:
                    addText(idSort[i], getContext().getString(R.string.date));
                    break;
            }

            if (i < idSort.length - 1) {
                addDivider();
            }
        }

    }

    @Override
    void action(int idResource) {

        // Only ids present in idSort are reported, so clicks on other views never reach
        // sortResult.
        for (int i : idSort) {
            if (i == idResource) {
                sortResult.sort(idResource);
                return;
            }
        }

    }
}
