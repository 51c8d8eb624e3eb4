/*
 * Reads a serialized Java object stream from a byte array inside the constructor and turns each
 * top-level item into content. parse switches on the type code and calls read again for nested
 * items, class descriptors, annotations and field values. All methods share one DataInputStream,
 * so items must be read in exactly the stream order. A list of handles numbered from
 * baseWireHandle lets later references return the same content object. Every parsed item except
 * null goes through validate before it is returned.
 */
package pelvetro;

import static java.io.ObjectStreamConstants.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a whole Java object serialization stream, as java.io.ObjectOutputStream writes it, into
 * content.
 */
public class pelvetro_2 {

  private DataInputStream in;
  /**
   * Position i holds handle baseWireHandle + i; resets and exceptions clear it, so numbering
   * restarts from the base.
   */
  private List<content> handles = new ArrayList<content>();
  /**
   * Top-level items in stream order, including null entries and block data.
   */
  private List<content> contents = new ArrayList<content>();

  public pelvetro_2(byte[] data) throws IOException {
    in = new DataInputStream(new ByteArrayInputStream(data));
    try {
      // Both header fields are read as signed shorts and compared with the short constants, so any
      // other leading four bytes are rejected.
      if (in.readShort() != STREAM_MAGIC || in.readShort() != STREAM_VERSION)
        throw new IOException("not a serialization stream");
      // On a byte-array stream, available is the count of unread bytes, so items are read until
      // the data ends; an item cut short fails inside with EOFException.
      while (in.available() > 0) {
        byte tc = in.readByte();
        if (tc == TC_RESET)
          handles.clear();
        else
          contents.add(read(tc));
      }
    } catch (RuntimeException e) {
      // a reference to no handle or an item of the wrong kind where another is due
      throw new IOException("malformed stream", e);
    }
  }

  public List<content> getContent() {
    return contents;
  }

  public static String hex(int i) {
    return "0x" + Integer.toHexString(i);
  }

  private content read(byte tc) throws IOException {
    // A TC_NULL item gives null, which has no validate to call.
    content c = parse(tc);
    if (c != null)
      c.validate();
    return c;
  }

  private content parse(byte tc) throws IOException {
    switch (tc) {
      case TC_NULL:
        return null;
      case TC_REFERENCE:
        // A reference carries the full handle, so 0x7e0002 gives index 2; an index past the list
        // throws, and the constructor turns that into an IOException.
        return handles.get(in.readInt() - baseWireHandle);
      case TC_RESET:
        handles.clear();
        return read(in.readByte());
      // Handles are cleared before and after the exception object, so its parts number from the
      // base and leave nothing for later references.
      case TC_EXCEPTION: {
        handles.clear();
        content c = read(in.readByte());
        c.setIsExceptionObject(true);
        handles.clear();
        return c;
      }
      case TC_STRING:
        return newhandle(new stringobj(utf(in.readUnsignedShort())));
      case TC_LONGSTRING:
        return newhandle(new stringobj(utf(in.readLong())));
      case TC_BLOCKDATA:
      case TC_BLOCKDATALONG: {
        // The short form has a length of one unsigned byte (0 to 255) and the long form a
        // four-byte int.
        byte[] data = new byte[tc == TC_BLOCKDATA ? in.readUnsignedByte() : in.readInt()];
        in.readFully(data);
        return new blockdata(data);
      }
      case TC_CLASSDESC: {
        classdesc cd = new classdesc();
        cd.name = utf(in.readUnsignedShort());
        cd.serialVersionUID = in.readLong();
        // The handle is taken before the flags, the field class names, the annotations and the
        // superclass are read, because those nested items get later handles and may refer back to
        // this descriptor.
        newhandle(cd);
        cd.flags = in.readByte();
        for (int n = in.readShort(); n > 0; n--) {
          field f = new field();
          f.type = (char) in.readByte();
          f.name = utf(in.readUnsignedShort());
          if (f.type == 'L' || f.type == '[')
            f.classname = ((stringobj) read(in.readByte())).value;
          cd.fields.add(f);
        }
        cd.annotations = annotations();
        // A TC_NULL superclass ends the chain.
        cd.superclass = (classdesc) read(in.readByte());
        return cd;
      }
      case TC_PROXYCLASSDESC: {
        // For interfaces [java.lang.Runnable] the name becomes "proxy[java.lang.Runnable]"; the
        // serializable flag makes instances of it read class data with no fields.
        classdesc cd = newhandle(new classdesc());
        cd.interfaces = new ArrayList<String>();
        for (int n = in.readInt(); n > 0; n--)
          cd.interfaces.add(utf(in.readUnsignedShort()));
        cd.name = "proxy" + cd.interfaces;
        cd.flags = SC_SERIALIZABLE;
        cd.annotations = annotations();
        cd.superclass = (classdesc) read(in.readByte());
        return cd;
      }
      case TC_CLASS: {
        classobj c = new classobj();
        c.classdesc = (classdesc) read(in.readByte());
        // A class object takes its handle only after its descriptor has been read.
        return newhandle(c);
      }
      case TC_ENUM: {
        enumobj e = new enumobj();
        e.classdesc = (classdesc) read(in.readByte());
        // The enum takes its handle before the constant's name string, which gets the next handle.
        newhandle(e);
        e.value = ((stringobj) read(in.readByte())).value;
        return e;
      }
      case TC_ARRAY: {
        classdesc cd = (classdesc) read(in.readByte());
        arrayobj a = newhandle(new arrayobj(0, cd, new arraycoll()));
        for (int n = in.readInt(); n > 0; n--)
          a.data.add(value(cd.name.charAt(1)));
        return a;
      }
      case TC_OBJECT: {
        instance o = new instance();
        o.classdesc = (classdesc) read(in.readByte());
        // The handle is taken before the class data, so fields can refer back to the object
        // itself.
        newhandle(o);
        o.annotations = new LinkedHashMap<classdesc, List<content>>();
        // class data is written from the top superclass down
        List<classdesc> chain = new ArrayList<classdesc>();
        for (classdesc cd = o.classdesc; cd != null; cd = cd.superclass)
          chain.add(0, cd);
        for (classdesc cd : chain) {
          if ((cd.flags & SC_EXTERNALIZABLE) != 0) {
            // Without block data the end of externalizable data cannot be found, so the stream
            // cannot be read further.
            if ((cd.flags & SC_BLOCK_DATA) == 0)
              throw new IOException(cd.name + " was written without block data and can't be read without its class");
            o.annotations.put(cd, annotations());
          } else if ((cd.flags & SC_SERIALIZABLE) != 0) {
            Map<field, Object> values = new LinkedHashMap<field, Object>();
            for (field f : cd.fields)
              values.put(f, value(f.type));
            o.fielddata.put(cd, values);
            // Data from a custom writeObject follows the default fields up to TC_ENDBLOCKDATA; a
            // descriptor with neither flag adds no data.
            if ((cd.flags & SC_WRITE_METHOD) != 0)
              o.annotations.put(cd, annotations());
          }
        }
        return o;
      }
      default:
        // Masking with 0xFF prints byte -1 as 0xff rather than 0xffffffff.
        throw new IOException("unknown type code " + hex(tc & 0xFF));
    }
  }

  private <T extends contentbase> T newhandle(T c) {
    // The handle is the list size before adding, so the first item gets baseWireHandle itself.
    c.handle = baseWireHandle + handles.size();
    handles.add(c);
    return c;
  }

  /**
   * Reads the contents up to TC_ENDBLOCKDATA.
   */
  private List<content> annotations() throws IOException {
    List<content> list = new ArrayList<content>();
    // Each item goes through read, so nested objects take handles and references inside the block
    // resolve.
    for (byte tc = in.readByte(); tc != TC_ENDBLOCKDATA; tc = in.readByte())
      list.add(read(tc));
    return list;
  }

  /**
   * Primitive values come back boxed, and object or array fields are read as nested items.
   */
  private Object value(char type) throws IOException {
    switch (type) {
      case 'B': return in.readByte();
      case 'C': return in.readChar();
      case 'D': return in.readDouble();
      case 'F': return in.readFloat();
      case 'I': return in.readInt();
      case 'J': return in.readLong();
      case 'S': return in.readShort();
      case 'Z': return in.readBoolean();
      case 'L':
      case '[': return read(in.readByte());
      default: throw new IOException("unknown field type " + type);
    }
  }

  /**
   * Decodes length bytes of modified UTF-8.
   */
  private String utf(long length) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Length counts bytes, not characters, so i is advanced by the extra bytes of each multi-byte
    // sequence.
    for (long i = 0; i < length; i++) {
      int b = in.readUnsignedByte();
      if (b >= 0xE0) {
        b = (b & 0x0F) << 12 | (in.readUnsignedByte() & 0x3F) << 6 | in.readUnsignedByte() & 0x3F;
        i += 2;
      } else if (b >= 0xC0) {
        // For 0xC3 0xA9: (0x03 << 6) | 0x29 = 0xE9, two bytes counted; the modified form 0xC0 0x80
        // decodes to 0.
        b = (b & 0x1F) << 6 | in.readUnsignedByte() & 0x3F;
        i++;
      }
      sb.append((char) b);
    }
    return sb.toString();
  }
}
