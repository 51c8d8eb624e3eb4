/*
 * Tags each content class by kind through the contentbase constructor.
 */
package pelvetro;

public enum contenttype {
  INSTANCE, ARRAY, STRING, ENUM, CLASS, CLASSDESC, BLOCKDATA
}
