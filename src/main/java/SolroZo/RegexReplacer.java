/*
 * Wraps a Matcher over a fixed input string and replays its matches to rebuild the text with a
 * replacement. reset rewinds the matcher and searches for the first match at once, storing the
 * outcome in matchFound. find advances to the next match and records its bounds. replaceAllInto
 * drives these with Matcher.appendReplacement; the input must be the text the matcher was built
 * on, because remainingInput slices it by the matcher's offsets.
 */
package SolroZo;

import java.util.regex.Matcher;

class RegexReplacer {

  private Matcher m = null;

  private int start = 0;

  private int end = 0;

  private int previousEnd = 0;

  private boolean matchFound = false;

  private String input = "";

  public RegexReplacer(String inputString, Matcher matcher) {
    input = inputString;
    m = matcher;
    // The constructor has already located the first match, if any.
    this.reset();
  }

  public boolean isFound() {
    return matchFound;
  }

  public boolean find() {
    boolean found = false;
    if (m != null) {
      found = m.find();
      if (found) {
        // matchFound is updated only by reset, never here.
        previousEnd = end; // keep track of ending point of previous match
        start = m.start();
        end = m.end();
      }
    }
    return found;
  }

  public boolean isGroupEmpty(int group) {
    String s = group(group);
    if (s == null || s.length() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public String group(int groupNumber) {
    return m.group(groupNumber);
  }

  public void reset() {
    if (m != null) {
      m.reset();
    }
    start = 0;
    end = 0;
    previousEnd = 0;
    matchFound = find();
  }

  public void appendReplacement(StringBuffer builder, String replacement) {
    // Matcher rules apply: text since the last append goes in before the replacement, and $ or \
    // in the replacement are read as group references and escapes.
    m.appendReplacement(builder, replacement);
  }

  public String remainingInput() {
    // end is 0 when nothing matched, so the whole input is returned.
    return input.substring(end);
  }

  // Replaces every match, then appends the input after the last match
  public void replaceAllInto(StringBuffer builder, String replacement) {
    this.reset();

    // Without a match the input is appended unchanged.
    if (this.isFound()) do {
      this.appendReplacement(builder, replacement);
    } while (this.find());
    // For example, input "a1b2c" with pattern \d and replacement "#" appends "a#" and "b#", then
    // "c", giving "a#b#c".
    builder.append(this.remainingInput());
    // The final reset leaves the object at its first match again, ready to be reused.
    this.reset();
  }

  public String replaceAll(String replace) {
    final StringBuffer sb = new StringBuffer();
    this.replaceAllInto(sb, replace);
    return sb.toString();
  }

}
