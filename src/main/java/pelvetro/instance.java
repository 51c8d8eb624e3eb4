/*
 * Holds an INSTANCE entry: its class description, field values grouped by class description, and
 * annotation lists grouped the same way. The constructor creates only fielddata, so annotations
 * stays null until assigned.
 */
package pelvetro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class instance extends contentbase {


  public classdesc classdesc;


  public Map<classdesc,Map<field,Object>> fielddata; // data for fields of this object

  public Map<classdesc,List<content>> annotations;

  public instance() {
    super(contenttype.INSTANCE);
    fielddata = new HashMap<classdesc,Map<field,Object>>();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(classdesc.name).append(' ').append("_h").append(pelvetro_2.hex(handle)).append(" = ").append("r_").append(pelvetro_2.hex(classdesc.handle)).append(";  ");
    return sb.toString();
  }
}
