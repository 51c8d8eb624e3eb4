package pelvetro;

import java.io.IOException;

/**
 * Content that breaks a rule of the stream protocol; an IOException, so the parser passes it on.
 */
public class ValidityException extends IOException {

  public ValidityException(String message) {
    super(message);
  }
}
