package com.google.gdata.util.common.io;

import java.io.IOException;

/**
 * Splits a stream of character chunks into lines, handing each to processLine with its exact
 * ending ("\r\n", "\r", "\n" or "" at end of input). A "\r\n" split across two calls is still
 * reported as one ending.
 */
abstract class LineProcessor {
  /** The line we're building. */
  private StringBuilder line = new StringBuilder();
  /** Whether we're seen a \r. */
  private boolean sawReturn;

  protected void process(char[] cbuf, int off, int len) throws IOException {
    int pos = off;
    if (sawReturn && len > 0) {
      // Last call ended with a \r, so if we start with a \n, it's the \r\n and
      // we should eat it. If we start with anything else, we should treat the
      // \r as the end of a line, since we saw a \r without a \n.
      if (finishLine(cbuf[pos] == '\n' ? true : false)) {
        pos++;
      }
    }

    // Index of the first character not yet appended to the builder.
    int start = pos;
    for (int end = off + len; pos < end; pos++) {
      switch (cbuf[pos]) {
        case '\r':
          line.append(cbuf, start, pos - start);
          sawReturn = true;
          if (pos+1 < end) {
            // A "\r" with a following char in this chunk is finished now: "\r\n" consumes the
            // "\n", anything else ends the line with "\r". A "\r" as the chunk's last char stays
            // pending in sawReturn.
            if (finishLine(cbuf[pos+1] == '\n')) {
              pos++;
            }
          }

          // Skips the "\r", and the "\n" too if pos was advanced.
          start = pos + 1;
          break;

        case '\n':
          line.append(cbuf, start, pos - start);
          finishLine(true);
          start = pos + 1;
          break;

        default:
          // do nothing
      }
    }
    // Keeps the unterminated tail for the next call or finish().
    line.append(cbuf, start, off + len - start);
  }

  /**
   * Returns sawNewline so callers know whether to skip the "\n" they peeked at; resets state for
   * the next line.
   */
  private boolean finishLine(boolean sawNewline) throws IOException {
    processLine(line.toString(), sawReturn
       ? (sawNewline ? "\r\n" : "\r")
       : (sawNewline ? "\n" : ""));
    line = new StringBuilder();
    sawReturn = false;
    return sawNewline;
  }

  /**
   * Flushes a pending "\r" (ending "\r") or a partial line (ending "").
   */
  protected void finish() throws IOException {
    if (sawReturn || line.length() > 0) {
      // If we have a line retained around, we'll still output it even if it
      // doesn't end with a newline.
      finishLine(false);
    }
  }

  protected abstract void processLine(String line, String lineEnding)
      throws IOException;
}
