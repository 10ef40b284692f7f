package SolroZo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Text read as bytes in a chosen encoding (UTF-8 until set).
 */
class TextBuffer {
   private Charset charset = StandardCharsets.UTF_8;
   private String text = "";

   public void setEncoding(String encoding) {
      this.charset = Charset.forName(encoding);
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getText() {
      return this.text;
   }

   /**
    * The encoded bytes from start up to, not including, end.
    */
   public byte[] getBytes(int start, int end) {
      return Arrays.copyOfRange(this.text.getBytes(this.charset), start, end);
   }

   /**
    * The length of the encoded text in bytes.
    */
   public int length() {
      return this.text.getBytes(this.charset).length;
   }
}
