/*
 * A class descriptor read from the stream, whose validate rejects flag and content combinations
 * that the protocol forbids for a class.
 */
package pelvetro;

import static java.io.ObjectStreamConstants.*;

import java.util.ArrayList;
import java.util.List;

/**
 * A class descriptor; a proxy class descriptor has the interface names instead of fields.
 */
public class classdesc extends contentbase {

  public String name;
  public long serialVersionUID;
  /**
   * Read from one signed byte and tested against the SC_ bit constants.
   */
  public int flags;
  /**
   * Starts empty, so a descriptor with no fields read still passes validate and gives the parser
   * nothing to loop over.
   */
  public List<field> fields = new ArrayList<field>();
  public List<content> annotations;
  public classdesc superclass;
  /**
   * Stays null for descriptors that are not proxies.
   */
  public List<String> interfaces;

  public classdesc() {
    super(contenttype.CLASSDESC);
  }

  @Override
  public void validate() throws ValidityException {
    if ((flags & SC_SERIALIZABLE) != 0 && (flags & SC_EXTERNALIZABLE) != 0)
      throw new ValidityException(name + " is both serializable and externalizable");
    // An enum descriptor must carry serialVersionUID 0 and no fields.
    if ((flags & SC_ENUM) != 0 && (serialVersionUID != 0 || !fields.isEmpty()))
      throw new ValidityException("enum " + name + " has a serialVersionUID or fields");
  }

  public String toString() {
    return name;
  }
}
