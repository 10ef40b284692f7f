/*
 * Holds a named text value together with a source id. The text lives in a buffer set to UTF8,
 * which serves the text, its length and byte ranges.
 */
package SolroZo;

public class SugarTextValue extends DataValue {
   private TextBuffer buffer = new TextBuffer();
   private String name;
   private String sourceId;

   public SugarTextValue() {
      this("", "", "");
   }

   public SugarTextValue(String name, String text, String sourceId) {
      this.name = name;
      this.buffer.setEncoding("UTF8");
      this.buffer.setText(text);
      this.sourceId = sourceId;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public String getName() {
      return this.name;
   }

   public String getText() {
      return this.buffer.getText();
   }

   /**
    * Turns offset and count into the start and end the buffer expects. For example, offset 2 and
    * count 3 read from 2 up to 5.
    */
   public byte[] getBytes(int offset, int count) {
      return this.buffer.getBytes(offset, offset + count);
   }

   public int length() {
      return this.buffer.length();
   }

   public String getSourceId() {
      return this.sourceId;
   }
}
