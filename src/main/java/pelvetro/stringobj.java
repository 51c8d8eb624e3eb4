/*
 * A string item; value and toString both give the decoded text.
 */
package pelvetro;

public class stringobj extends contentbase {

  public String value;

  public stringobj(String value) {
    super(contenttype.STRING);
    this.value = value;
  }

  public String toString() {
    return value;
  }
}
