/*
 * Backs the shortcut list: it loads the shortcuts from AutoCorrections once at construction and
 * shows each as a source-arrow-target line with a checkbox for its enabled state. Rows are
 * recycled, and a ViewHolder stored in each row's tag saves repeated view lookups. A tap flips the
 * shortcut in the model and updates that row's checkbox immediately.
 */
package com.cynevex.ui.autocorrect;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.autocorrect.model.Shortcut;
import com.cynevex.ime.R;

import java.util.List;

public class ShortcutAdapter extends BaseAdapter {
	/**
	 * Html.fromHtml turns the entity into an arrow; the source and target are placed into the HTML
	 * as well, so they are parsed as HTML too.
	 */
	private static final String SHORTCUT_FORMAT = "%s &#8594; %s";
	
	private final Context context;
	private final AutoCorrections autoCorrections;

	/**
	 * Fetched only once, in the constructor; toggles change the state of these same Shortcut
	 * objects, which getView and toggleShortcut read back.
	 */
	private List<Shortcut> shortcuts;
	
	public ShortcutAdapter(final Context context, final AutoCorrections autoCorrections) {
		this.context = context;
		this.autoCorrections = autoCorrections;
		
		this.shortcuts = autoCorrections.shortcutsAsList();
	}

	@Override
	public int getCount() {
		return shortcuts.size();
	}

	@Override
	public Shortcut getItem(int position) {
		return shortcuts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewGroup shortcutLayout;
		final TextView shortcutTextView;
		final CheckBox shortcutCheckBox;
		
		// A new row gets its child views looked up once and stored in the tag; recycled rows read
		// them back from the tag.
		if (convertView == null) {
			shortcutLayout = (ViewGroup) View.inflate(context, R.layout.shortcut_list_item, null);
			shortcutTextView = (TextView) shortcutLayout.findViewById(R.id.shortcutTextView);
			shortcutCheckBox = (CheckBox) shortcutLayout.findViewById(R.id.shortcutCheckbox);

			shortcutLayout.setTag(new ViewHolder(shortcutTextView, shortcutCheckBox));
		} else {
			shortcutLayout = (ViewGroup) convertView;
			final ViewHolder viewHolder = (ViewHolder) shortcutLayout.getTag();
			shortcutTextView = viewHolder.textView;
			shortcutCheckBox = viewHolder.checkBox;
		}

		Shortcut shortcut = getItem(position);

		CharSequence styledText = Html.fromHtml(String.format(SHORTCUT_FORMAT, shortcut.getSource(), shortcut.getTarget()));
		shortcutTextView.setText(styledText);
		
		shortcutCheckBox.setChecked(shortcut.isEnabled());

		return shortcutLayout;
	}
	
	public void toggleShortcut(View shortcutView, int position) {
		// The model is toggled first, and then the checkbox is set from the shortcut's new
		// isEnabled value without a full list refresh.
		if (shortcutView != null) {
			Shortcut shortcut = getItem(position);
			autoCorrections.toggleShortcut(shortcut);
			
			ViewHolder viewHolder = (ViewHolder) shortcutView.getTag();
			viewHolder.checkBox.setChecked(shortcut.isEnabled());
		}
	}
	
	/**
	 * Caches a row's child views so getView and toggleShortcut avoid repeated findViewById calls.
	 */
	private static class ViewHolder {
		public final TextView textView;
		public final CheckBox checkBox;

		public ViewHolder(final TextView textView, final CheckBox checkBox) {
			this.textView = textView;
			this.checkBox = checkBox;
		}
	}
}
