/*
 * Backs the word correction list: it shows each correction as a source-arrow-target line rendered
 * through Html.fromHtml. The list is held as a snapshot from AutoCorrections, and the activity
 * calls updateContent after each create, save or delete to re-fetch it and redraw the rows.
 */
package com.cynevex.ui.autocorrect;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.autocorrect.model.WordCorrection;
import com.cynevex.ime.R;

import java.util.List;

public class WordCorrectionAdapter extends BaseAdapter {
	private static final String WORD_CORRECTION_FORMAT = "%s &#8594; %s";
	
	private final Context context;
	private final AutoCorrections autoCorrections;

	/**
	 * A snapshot that updateContent replaces; until then, positions refer to this list.
	 */
	private List<WordCorrection> wordCorrections;
	
	public WordCorrectionAdapter(final Context context, final AutoCorrections autoCorrections) {
		this.context = context;
		this.autoCorrections = autoCorrections;
		
		this.wordCorrections = autoCorrections.wordCorrectionsAsList();
	}

	@Override
	public int getCount() {
		return wordCorrections.size();
	}

	@Override
	public WordCorrection getItem(int position) {
		return wordCorrections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView wordCorrectionView;
		
		// Rows are plain TextViews, so a recycled row is reused directly without a holder.
		if (convertView == null) {
			wordCorrectionView = (TextView) View.inflate(context, R.layout.word_correction_list_item, null);
		} else {
			wordCorrectionView = (TextView) convertView;
		}

		WordCorrection wordCorrection = getItem(position);

		CharSequence styledText = Html.fromHtml(String.format(WORD_CORRECTION_FORMAT,
				wordCorrection.getSource(), wordCorrection.getTarget()));
		wordCorrectionView.setText(styledText);

		return wordCorrectionView;
	}
	
	/**
	 * Re-fetches the list from the model and tells the ListView to redraw.
	 */
	public void updateContent() {
		wordCorrections = autoCorrections.wordCorrectionsAsList();
		notifyDataSetChanged();
	}
	
}
