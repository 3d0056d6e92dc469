/*
 * Lists the tracks of one category and lets the user add single tracks or whole groups, or delete
 * them. onCreate asks the TrackStore for the category's tracks through CatalogCallback. A tap on a
 * row loads that track's group, fills the row's expansion area through showGroup and slides it
 * open with toggleExpansion, keeping one row open at a time. The busy and deleting flags block a
 * new add, or a new delete dialog, while one is pending. While visible, the screen marks the
 * editor active, and leaving with back selects the category's keyboard module.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.KeyboardModule;
import com.cynevex.inputmethod.core.module.tracks.data.BitmapCache;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;
import com.cynevex.inputmethod.core.utils.BaseListActivity;
import com.cynevex.inputmethod.core.utils.animation.ExpandCollapseAnimation;

import java.util.ArrayList;
import java.util.List;

public class ListTrackSiinesActivity
extends BaseListActivity {
    
    /**
     * Intent extra key; it is absent when createIntent gets a null category, which leaves category
     * null.
     */
    private static String categoryExtra = "track_category";
    
    private static Bitmap placeholderBitmap = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
    
    private static final String TAG = ListTrackSiinesActivity.class.getSimpleName();
    
    private TrackStore repository;
    
    private String category;
    
    /**
     * The one row currently expanded, or null when none is.
     */
    private View expandedView;
    
    /**
     * True while an add is pending; addSingle and addGroup do nothing then.
     */
    boolean busy;
    
    /**
     * True once a delete starts; confirmDelete shows no dialog while it is set.
     */
    boolean deleting;
    
    BitmapCache catalog;
    
    CynevexApplication app;

    static public Intent createIntent(
        Context context,
        String category)
    {
        Intent intent = new Intent(context, ListTrackSiinesActivity.class);
        
        if (category != null) {
            intent.putExtra(categoryExtra, category);
        }
        
        return intent;
    }
  
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_track_siines_view);
        
        View emptyView = findViewById(android.R.id.empty);
        // Hidden at start, so the empty message stays out of view while the tracks load.
        emptyView.setVisibility(View.INVISIBLE);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.cynevex_add_list_title);
        
        category = getIntent().getStringExtra(categoryExtra);
        app = (CynevexApplication)getApplication();
        repository = app.getTrackStore();
        catalog = app.getBitmapCache();
        setSupportProgressBarIndeterminateVisibility(true);
        repository.loadTracks(category, 2, new CatalogCallback(this));
        
        ListView listView = getListView();
        listView.setOnItemLongClickListener(new LongClickListener(this));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // setEditorActive is true only between onResume and onPause.
        app.setEditorActive(true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        app.setEditorActive(false);
    }
  
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        TrackEntry item = (TrackEntry)getListAdapter().getItem(position);
        // A row's tag holds its loaded group list, or null before loading (bindSingle clears it);
        // this decides between toggling and loading.
        List<TrackEntry> items = (List<TrackEntry>)view.getTag();
        
        if (items != null) {
            toggleExpansion(view, position);
        } else {
            String groupKey = item.getGroup();
            if (groupKey != null) {
                setSupportProgressBarIndeterminateVisibility(true);
                // Loads the group asynchronously; ItemLoadCallback gets the row, key and position
                // to carry on.
                repository.loadTracks(groupKey, 2, new ItemLoadCallback(this, view, groupKey, position));
            } else {
                // Without a group key the row still gets an empty group, so its tag is set and the
                // next tap only toggles.
                showGroup(view, new ArrayList<TrackEntry>(), groupKey);
                toggleExpansion(view, position);
            }
        }
    }
  
    void showGroup(View row, List<TrackEntry> groupItems, String name) {
        LinearLayout expansionList = (LinearLayout)row.findViewById(R.id.expansionList);

        // Groups of one or zero tracks get no nested rows, no visible list and no add-group
        // button.
        if (groupItems.size() > 1) {
            for (TrackEntry item : groupItems) {
                View cynevexRow =
                    View.inflate(
                        this,
                        R.layout.list_track_siines_item,
                        null);
                
                bindSingle(cynevexRow, item, null);
                expansionList.addView(cynevexRow);
            }
        }

        expansionList.setVisibility(groupItems.size() > 1 ? View.VISIBLE : View.GONE);

        View expansionView = row.findViewById(R.id.expansionView);
        // For a measured height of 120, the bottom margin becomes -120, pulling the area fully out
        // of view until the animation opens it.
        expansionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        
        // Collapse the expansion view with a negative bottom margin.
        ((LinearLayout.LayoutParams)expansionView.getLayoutParams())
            .bottomMargin = -expansionView.getMeasuredHeight();

        View addGroup = row.findViewById(R.id.addGroupContainer);
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        addGroup.setVisibility(groupItems.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        if (groupItems.size() > 1) {
            View addGroupButton = row.findViewById(R.id.addGroupButton);
            addGroupButton.setOnClickListener(
                new AddGroupClickListener(this, groupItems, name));
        }

        // Storing the list marks the row as loaded for onListItemClick.
        row.setTag(groupItems);
    }
  
    void toggleExpansion(View row, int position) {
        // Tapping A opens A; tapping B then closes A and opens B; tapping B again only closes B
        // and leaves no row expanded.
        if (expandedView != null) {
            View expansionView = expandedView.findViewById(R.id.expansionView);
            Animation animation =
                new ExpandCollapseAnimation(expansionView, 500, false);
            expansionView.startAnimation(animation);
        }

        if (expandedView != row) {
            View expansionView = row.findViewById(R.id.expansionView);
            Animation animation =
                new ExpandCollapseAnimation(expansionView, 500, true);
            // Only the opening animation reports its end, passing the row's position.
            animation.setAnimationListener(new AnimationEndListener(this, position ));
            expansionView.startAnimation(animation);
        }

        expandedView = (expandedView == row) ? null : row;
    }
    
    @Override
    public void onBackPressed() {        
        // With a category, its keyboard module is selected before the screen closes; with none,
        // back just closes it.
        if (category != null) {
            String moduleId = TrackEntry.toModuleId(category);
            KeyboardModule module = app.getModule(moduleId);
            app.selectModule(module);            
        }
                
        super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }    
    
    void bindSingle(View row, TrackEntry item, String headerText) {
        TextView header = (TextView)row.findViewById(R.id.sectionHeader);
        header.setText(headerText);
        // A null header hides the section header completely.
        header.setVisibility(headerText != null? View.VISIBLE : View.GONE);
        
        String[] outputs = item.getOutputs();
      
        TextView label = (TextView)row.findViewById(R.id.cynevexLabel);
        ImageView image = (ImageView)row.findViewById(R.id.cynevexImage);
        TextView[] outputFields = {
            (TextView)row.findViewById(R.id.cynevexOutput1),
            (TextView)row.findViewById(R.id.cynevexOutput2),
            (TextView)row.findViewById(R.id.cynevexOutput3)
        };
      
        label.setText(item.getLabel());
        // The placeholder shows first, then ItemImageTask fetches by image name for this view.
        image.setImageBitmap(placeholderBitmap);

        for (int i = 0; i < outputs.length; i++) {
            outputFields[i].setText("\u2022 " + outputs[i]);
        }

        for (int i = outputs.length; i < outputFields.length; i++) {
            outputFields[i].setText(null);            
        }
        
        new ItemImageTask(this, image).execute(item.getImageName());
        
        LinearLayout expansionList = (LinearLayout)row.findViewById(R.id.expansionList);
        // Keeps the first child and removes nested rows left from an earlier bind of this view.
        expansionList.removeViews(1, expansionList.getChildCount() - 1);

        LinearLayout expansionView = (LinearLayout)row.findViewById(R.id.expansionView);
        expansionView.setVisibility(View.GONE);

        View addSingleButton = row.findViewById(R.id.addSingleButton);
        addSingleButton.setOnClickListener(new AddSingleClickListener(this, item));

        // A null tag makes the next tap load the group again.
        row.setTag(null);
    }

    void addSingle(TrackEntry item) {
        if (!busy) {
            setSupportProgressBarIndeterminateVisibility(true);
            // Set before the store call, so a second tap during the add is ignored.
            busy = true;
            repository.addTrack(item.getId().longValue(), true, new AddSingleCallback(this, item));
        }
    }
  
    void addGroup(List<TrackEntry> items, String category) {
        if (!busy) {
            setSupportProgressBarIndeterminateVisibility(true);
            busy = true;
            // The ids keep the order of items.
            long[] itemIds = new long[items.size()];

            for (int i = 0; i < items.size(); i++) {
                itemIds[i] = items.get(i).getId();
            }

            repository.addTracks(itemIds, true, new AddGroupCallback(this, items));
        }
    }

    void confirmDelete(int position) {
        if (!deleting)
        {
            AlertDialog dialog = 
                new AlertDialog.Builder(this)
                    .setTitle(R.string.cynevex_delete_popup_title)
                    .setMessage(R.string.cynevex_delete_popup_message)
                    .setPositiveButton(
                        R.string.cynevex_delete_popup_positive_option,
                        new DeleteConfirmListener(
                            this,
                            position))
                    .setNegativeButton(
                        R.string.cynevex_delete_popup_negative_option, 
                        null)
                    .create();

            // A touch outside dismisses the dialog; the negative button has no listener and only
            // closes it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
  
    final void deleteItem(int position) {
        // The list adapter must be a TrackItemsAdapter; the entry at position is deleted, and
        // DeleteCallback gets the adapter and position.
        TrackItemsAdapter adapter = (TrackItemsAdapter)getListView().getAdapter();
        TrackEntry item = adapter.getEntry(position);
        setSupportProgressBarIndeterminateVisibility(true);
        deleting = true;
        repository.deleteTrack(item.getId().longValue(), new DeleteCallback(this, adapter, position));
    }
}
