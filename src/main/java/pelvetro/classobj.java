/*
 * A class object item that points to the descriptor of its class.
 */
package pelvetro;

public class classobj extends contentbase {

  public classdesc classdesc;

  public classobj() {
    super(contenttype.CLASS);
  }
}
