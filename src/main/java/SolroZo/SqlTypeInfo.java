package SolroZo;

/**
 * A SQL type: its type code, its nullable flag (1 for nullable, as in java.sql) and a two-part
 * name.
 */
class SqlTypeInfo {
   protected int type;
   protected int nullable;
   private String first = "";
   private String second = "";

   protected void configure(int type, int nullable) {
      this.type = type;
      this.nullable = nullable;
   }

   public void setParts(String first, String second) {
      this.first = first;
      this.second = second;
   }

   public String getFirst() {
      return first;
   }

   public String getSecond() {
      return second;
   }

   /**
    * The parts joined by a dot, or the first part alone when the second is empty.
    */
   public String getName() {
      return second.isEmpty() ? first : first + "." + second;
   }
}
