/*
 * Holds an ARRAY entry with its handle, class description and element data; validate accepts it
 * only when a class description is present and its name begins with '['.
 */
package pelvetro;

public class arrayobj extends contentbase {

  public classdesc classdesc;
  public arraycoll data;

  public arrayobj(int handle, classdesc cd, arraycoll data) {
    super(contenttype.ARRAY);
    this.handle = handle;
    this.classdesc = cd;
    this.data = data;
  }

  @Override
  public void validate() throws ValidityException {
    if (classdesc == null || !classdesc.name.startsWith("["))
      throw new ValidityException("array class name does not start with '['");
  }

  @Override
  public String toString() {
    return "[array "+ pelvetro_2.hex(handle) +" classdesc " + classdesc.toString() +": "+ data.toString() +"]";
  }
}
