/*
 * A SQL type descriptor whose settings are fixed by the constructor's configure call.
 */
package SolroZo;

class SugarVarcharType extends SqlTypeInfo {
   public SugarVarcharType() {
      this.configure(13, 1);
   }

   public String getTypeName() {
      return super.getName();
   }
}
