/*
 * An enum constant item: its class descriptor and the constant's name.
 */
package pelvetro;

public class enumobj extends contentbase {

  public classdesc classdesc;
  public String value;

  public enumobj() {
    super(contenttype.ENUM);
  }
}
