package pelvetro;

public class field {

  public char type;
  public String name;
  public String classname; // only for object and array fields

  public String toString() {
    return name;
  }
}
