/*
 * Holds one shortcut's lowercase source, changeable target and enabled flag; the fixed source
 * alone defines ordering, equality and hash, so it serves as map and sort key.
 */
package com.cynevex.autocorrect.model;

import java.io.Serializable;
import java.util.Map;

public final class Shortcut implements Serializable, Comparable<Shortcut> {
  private static final long serialVersionUID = 1L;
  private final String source;
  private String target;
  private boolean enabled;

  /**
   * The only way to build one from outside; it starts enabled and replaces any entry with the same
   * source.
   */
  public static void createAndPut(Map<String, Shortcut> shortcutsBySource, String source, String target) {
    shortcutsBySource.put(source, new Shortcut(source, target, true));
  }

  private Shortcut(String source, String target, boolean enabled) {
    this.source = source;
    this.target = target;
    this.enabled = enabled;
  }

  public String getSource() {
    return source;
  }

  public String getTarget() {
    return target;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void toggle() {
    enabled = !enabled;
  }

  /**
   * Package-private, so only code in this package, such as the asset merge, can change a target.
   */
  void setTarget(String target) {
    this.target = target;
  }

  @Override
  public int compareTo(Shortcut another) {
    // String natural order, so "brb" sorts before "btw".
    return source.compareTo(another.source);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Shortcut)) {
      return false;
    }
    Shortcut another = (Shortcut) o;
    // Target and enabled state are ignored, so two shortcuts with the same source are equal.
    return source.equals(another.source);
  }

  @Override
  public int hashCode() {
    return source.hashCode();
  }
}
