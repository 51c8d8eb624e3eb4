package pelvetro;

import java.util.ArrayList;

/**
 * The values of an array, in order: boxed primitives or content.
 */
public class arraycoll extends ArrayList<Object> {
}
