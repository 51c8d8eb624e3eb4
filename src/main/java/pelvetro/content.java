/*
 * Contract for parsed entries: type, handle, validation and a settable exception-object flag.
 */
package pelvetro;

public interface content {

  public contenttype getType();

  public int getHandle();

  public void validate() throws ValidityException;

  public boolean isExceptionObject ();

  public void setIsExceptionObject(boolean b);

}
