/*
 * Tests the parser on streams written by ObjectOutputStream: stream builds the bytes from a lambda
 * and parse runs pelvetro_2 over them. The tests check top-level items, handle numbering and
 * reuse, class data order, custom writeObject data, exception marking, malformed input and the
 * validate rules.
 */
package pelvetro;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class pelvetro_2Test {

  static class Base implements Serializable {
    int a = 1;
  }

  /**
   * Two descriptors in one chain, where Base's int comes before Derived's string in the class
   * data.
   */
  static class Derived extends Base {
    String b = "two";
  }

  /**
   * Writes nothing and only supplies an externalizable descriptor.
   */
  public static class Outside implements Externalizable {
    public void writeExternal(ObjectOutput out) {}
    public void readExternal(ObjectInput in) {}
  }

  interface Writes {
    void to(ObjectOutputStream out) throws IOException;
  }

  private static byte[] stream(Writes writes) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    writes.to(out);
    // Closing flushes the buffered block data, so the array holds every byte written.
    out.close();
    return bytes.toByteArray();
  }

  private static List<content> parse(Writes writes) throws IOException {
    return new pelvetro_2(stream(writes)).getContent();
  }

  @Test
  public void topLevelContentsReferencesAndReset() throws IOException {
    ArrayList<String> list = new ArrayList<>(List.of("x"));
    List<content> c = parse(out -> {
      out.writeObject(list);
      out.writeObject(list);
      out.writeInt(7);
      out.reset();
      out.writeObject(list);
      out.writeObject(new int[] {1, 2});
      out.writeObject(null);
    });
    assertEquals(6, c.size());
    assertSame(c.get(0), c.get(1));
    assertEquals("java.util.ArrayList _h0x7e0001 = r_0x7e0000;  ", c.get(0).toString());
    // writeInt goes out as a four-byte big-endian block.
    assertArrayEquals(new byte[] {0, 0, 0, 7}, ((blockdata) c.get(2)).data);
    // After the reset the list is written in full again, giving a new object that prints the same.
    assertNotSame(c.get(0), c.get(3));
    assertEquals(c.get(0).toString(), c.get(3).toString());
    assertEquals("[array 0x7e0004 classdesc [I: [1, 2]]", c.get(4).toString());
    assertNull(c.get(5));
  }

  @Test
  public void fieldsFromTheTopSuperclassDownAndWriteObjectData() throws IOException {
    instance o = (instance) parse(out -> out.writeObject(new Derived())).get(0);
    assertEquals(1, o.fielddata.get(o.classdesc.superclass).values().iterator().next());
    assertEquals("two", o.fielddata.get(o.classdesc).values().iterator().next().toString());
    instance list = (instance) parse(out -> out.writeObject(new ArrayList<>(List.of("x")))).get(0);
    // ArrayList's writeObject data holds the size block at index 0 and then the element "x" at
    // index 1.
    assertEquals("x", list.annotations.get(list.classdesc).get(1).toString());
  }

  @Test
  public void exceptionIsMarked() throws IOException {
    // The failed write leaves the exception in the stream as a TC_EXCEPTION item, and assertThrows
    // catches it so the stream can still be closed.
    List<content> c = parse(out -> assertThrows(NotSerializableException.class, () -> out.writeObject(new Object())));
    assertEquals("java.io.NotSerializableException", ((instance) c.get(0)).classdesc.name);
    assertTrue(c.get(0).isExceptionObject());
  }

  @Test
  public void malformedStreamsFail() throws IOException {
    byte[] good = stream(out -> out.writeObject(new Derived()));
    // Cut short at the end, with a wrong magic, and with an unknown type code 0 after a good
    // header.
    assertThrows(IOException.class, () -> new pelvetro_2(Arrays.copyOf(good, good.length - 1)));
    assertThrows(IOException.class, () -> new pelvetro_2(new byte[] {1, 2, 0, 5}));
    assertThrows(IOException.class, () -> new pelvetro_2(new byte[] {(byte) 0xAC, (byte) 0xED, 0, 5, 0}));
    byte[] old = stream(out -> {
      out.useProtocolVersion(ObjectStreamConstants.PROTOCOL_VERSION_1);
      out.writeObject(new Outside());
    });
    // Protocol version 1 writes externalizable data without block data, which the parser refuses.
    assertThrows(IOException.class, () -> new pelvetro_2(old));
  }

  @Test
  public void validateRules() throws IOException {
    byte[] list = stream(out -> out.writeObject(new ArrayList<>()));
    // Magic and version take 4 bytes, TC_OBJECT and TC_CLASSDESC 2, the name length 2 and the
    // 19-byte name 19, and serialVersionUID 8, so the flags byte is at 35.
    list[35] |= ObjectStreamConstants.SC_EXTERNALIZABLE; // the flags of java.util.ArrayList
    assertThrows(ValidityException.class, () -> new pelvetro_2(list));
    classdesc cd = new classdesc();
    cd.name = "E";
    cd.flags = ObjectStreamConstants.SC_SERIALIZABLE | ObjectStreamConstants.SC_ENUM;
    // An enum with serialVersionUID 0 and no fields passes, and setting the UID to 1 makes it
    // fail.
    cd.validate();
    cd.serialVersionUID = 1;
    assertThrows(ValidityException.class, cd::validate);
    // An array whose descriptor fails is rejected as well.
    assertThrows(ValidityException.class, new arrayobj(0, cd, new arraycoll())::validate);
  }
}
