package pelvetro;

/**
 * Base of every content type: keeps the type, the handle and the exception-object flag.
 */
public abstract class contentbase implements content {

  protected int handle;
  private contenttype type;
  private boolean exceptionObject;

  public contentbase(contenttype type) {
    this.type = type;
  }

  public contenttype getType() {
    return type;
  }

  public int getHandle() {
    return handle;
  }

  /**
   * Accepts; types with rules of their own override it.
   */
  public void validate() throws ValidityException {
  }

  public boolean isExceptionObject() {
    return exceptionObject;
  }

  public void setIsExceptionObject(boolean b) {
    exceptionObject = b;
  }
}
