/*
 * Shows a list of command items as a row of icon-and-text views that slides in from the top.
 * start() puts the items into the Intent as a Serializable, puts the bitmaps in the static
 * bitmapBundle and launches through ProxyActivity. onCreate then reads both. Each free-text item
 * shows only its text; any other item shows its text plus a bitmap looked up by its image URL.
 */
package com.cynevex.ui.commanddisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevex.business.DisplayCommandItem;
import com.cynevex.business.CynevexTextItem;
import com.cynevex.ime.R;
import com.cynevex.ui.activities.ProxyActivity;

import java.io.Serializable;
import java.util.List;

public class DisplayCommandActivity extends Activity {

    private static final String COMMAND_ITEMS_EXTRA = "commandItems";
    /**
     * The bitmaps are handed over through this static field rather than the Intent, and onCreate
     * reads whatever bundle the latest start() call set.
     */
    private static Bundle bitmapBundle = new Bundle();

    public static void start(Context context, List<DisplayCommandItem> commandItems, Bundle bitmaps) {
        Intent intent = new Intent(context, DisplayCommandActivity.class);
        // The cast requires the given list to be Serializable, for example an ArrayList; otherwise
        // a ClassCastException is thrown here.
        intent.putExtra(COMMAND_ITEMS_EXTRA, (Serializable) commandItems);
        bitmapBundle = bitmaps;
        ProxyActivity.startProxyActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<DisplayCommandItem> commandItems = getCommandItemsExtra();
        Bundle bitmaps = bitmapBundle;

        setContentView(R.layout.display_command);
        LinearLayout commandLayout = (LinearLayout) findViewById(R.id.commandLayout);
        for (DisplayCommandItem item : commandItems) {
            View v = View.inflate(this, R.layout.display_command_item, null);
            ImageView displayIcon = (ImageView) v.findViewById(R.id.displayIcon);
            TextView displayText = (TextView) v.findViewById(R.id.displayText);

            if (item.isFreeText) {
                displayText.setText(item.asFreeText());
            } else {
                CynevexTextItem cynevexItem = item.asCynevexText();
                // Bitmaps are keyed by the item's imageUrl; if no bitmap is stored under that key,
                // the result is null and the icon keeps its layout default.
                Bitmap bitmap = bitmaps.getParcelable(cynevexItem.imageUrl);
                if (bitmap != null) {
                    displayIcon.setImageBitmap(bitmap);
                }
                displayText.setText(cynevexItem.text);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Every item gets the same weight, so the items share the layout's space equally.
            layoutParams.weight = 1;
            commandLayout.addView(v, layoutParams);
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.display_slide_in_from_top);
        commandLayout.startAnimation(animation);
    }

    @SuppressWarnings("unchecked")
    private List<DisplayCommandItem> getCommandItemsExtra() {
        Intent i = getIntent();
        return (List<DisplayCommandItem>) i.getSerializableExtra(COMMAND_ITEMS_EXTRA);
    }

}
