/*
 * Asks the user to confirm deleting a named item, building its rows with the layout and helpers
 * inherited from BaseDialogIOS. The constructor stores the item name and a DeleteResult callback.
 * onCreate adds a centered gray prompt, a divider and a row tagged 2, and action runs the callback
 * only when it is handed that same position.
 */
package com.zenbetia.os13.imusic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.text.TextBold;

public class DeleteDialog extends BaseDialogIOS {
    private String name;
    private DeleteDialog.DeleteResult deleteResult;

    public DeleteDialog(Context context, String name, DeleteDialog.DeleteResult deleteResult) {
        super(context);
        this.name = name;
        this.deleteResult = deleteResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextBold textBold = new TextBold(getContext());
        textBold.setText("Are you sure you want to delete this " + name + " from your library");
        textBold.setTextColor(getContext().getResources().getColor(R.color.gray));
        textBold.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = (int) getContext().getResources().getDimension(R.dimen._8sdp);
        textBold.setPadding(pad, pad, pad, pad);
        textBold.setGravity(Gravity.CENTER_HORIZONTAL);
        llAdd.addView(textBold, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addDivider();
        // Position 2 here must match the check in action, or tapping the delete row will no longer
        // reach the callback.
        addText(2, "Delete " + name);
    }

    @Override
    void action(int position) {
        if (position == 2) {
            deleteResult.delete();
        }
    }

    public interface DeleteResult {
        void delete();
    }
}
