/*
 * Tests three text helpers: a regex replacer that swaps every match and gives the same result when
 * run twice, a text value that measures and slices its UTF-8 bytes, and a varchar type's name
 * built from its parts.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class TextHelpersTest {
  @Test
  void replaceAllReplacesEveryMatchAndRewinds() {
    RegexReplacer r = new RegexReplacer("a1b22c", Pattern.compile("\\d+").matcher("a1b22c"));
    assertTrue(r.isFound());
    assertEquals("a#b#c", r.replaceAll("#"));
    assertEquals("a#b#c", r.replaceAll("#"));
    assertEquals("abc", new RegexReplacer("abc", Pattern.compile("\\d+").matcher("abc")).replaceAll("#"));
  }

  @Test
  void textValueCountsUtf8Bytes() throws Exception {
    SugarTextValue v = new SugarTextValue("city", "Z\u00fcrich", "src");
    // The six characters take seven bytes because ü encodes as two (0xC3 0xBC).
    assertEquals(7, v.length());
    assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xBC, 'r'}, v.getBytes(1, 3));
    assertEquals("Z\u00fcrich", ((SugarTextValue) v.clone()).getText());
  }

  @Test
  void varcharTypeNamesItsParts() {
    SugarVarcharType t = new SugarVarcharType();
    t.setParts("dbo", "");
    assertEquals("dbo", t.getTypeName());
  }
}
