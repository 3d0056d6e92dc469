package com.cynevex.inputmethod.core.module.tracks.data;

/**
 * An item of the collection or of a gallery set: a label, up to three outputs and an image. A
 * category key is a module's name, optionally followed by dotted group names ("Emoticons.Animals").
 * A group entry stands for the items under its group key; for an item of a set the group is the
 * category it installs under.
 */
public class TrackEntry {

	private final Long id;
	private final String label;
	private final String[] outputs;
	private final String imageName;
	private final String group;

	public TrackEntry(Long id, String label, String[] outputs, String imageName, String group) {
		this.id = id;
		this.label = label;
		this.outputs = outputs;
		this.imageName = imageName;
		this.group = group;
	}

	/** The name of the module a category key belongs to: the key up to its first dot. */
	public static String toModuleId(String category) {
		// "Emoticons.Animals" gives "Emoticons"; a key with no dot is a module name itself.
		int dot = category.indexOf('.');
		return dot < 0 ? category : category.substring(0, dot);
	}

	public Long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The array itself, not a copy, so changes to it show through.
	 */
	public String[] getOutputs() {
		return outputs;
	}

	public String getImageName() {
		return imageName;
	}

	public String getGroup() {
		return group;
	}
}
