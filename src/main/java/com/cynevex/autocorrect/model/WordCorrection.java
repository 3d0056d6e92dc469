/*
 * Holds a correction from a source text to a target text, with a flag recording whether the user
 * set it. The two static factories build a correction and put it into the caller's map under its
 * source, replacing any entry already there for that source. The package-private setters change
 * the target later. Equality, hashing and ordering use only the source, so two corrections with
 * different targets are equal and compare as zero.
 */
package com.cynevex.autocorrect.model;

import java.io.Serializable;
import java.util.Map;

/**
 * This class models a correction, which is a mapping from some text to some
 * other text.
 * 
 * Objects of this class are {@link Comparable} by source texts.
 */
public final class WordCorrection implements Serializable, Comparable<WordCorrection> {

	private static final long serialVersionUID = 1L;

	public static void createAndPutFromUpdate(Map<String, WordCorrection> wordCorrectionsBySource, String source,
			String target) {
		wordCorrectionsBySource.put(source, new WordCorrection(source, target, false));
	}

	public static void createAndPutByUser(Map<String, WordCorrection> wordCorrectionsBySource, String source,
			String target) {
		wordCorrectionsBySource.put(source, new WordCorrection(source, target, true));
	}

	private final String source;
	private String target;
	private boolean userModified;

	private WordCorrection(String source, String target, boolean userModified) {
		this.source = source;
		this.target = target;
		this.userModified = userModified;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * The user flag is left as it is, so a correction the user edited stays marked as
	 * user-modified even after an update replaces its target.
	 */
	void setTargetOnUpdate(String target) {
		this.target = target;
	}

	void setTargetByUser(String target) {
		this.target = target;
		userModified = true;
	}

	public boolean isNotUserModified() {
		return !userModified;
	}

	@Override
	public int compareTo(WordCorrection another) {
		return source.compareTo(another.source);
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (!(o instanceof WordCorrection)) {
			result = false;
		} else {
			WordCorrection another = (WordCorrection) o;
			result = source.equals(another.source);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return source.hashCode();
	}
}
