/*
 * Raw bytes of one block-data item, kept without a stream handle.
 */
package pelvetro;

public class blockdata extends contentbase {

  public byte[] data;

  public blockdata(byte[] data) {
    super(contenttype.BLOCKDATA);
    this.data = data;
  }
}
