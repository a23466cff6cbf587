/*
 * Runtime exception that carries an integer code. A cause that is not itself a CodedException
 * falls back to code 700, while a wrapped CodedException passes its own code and message through.
 */
package app.text;

import java.net.UnknownHostException;

public class CodedException extends RuntimeException {
  public int code;

  public CodedException(int code, String message) {
    this(null, code, message);
  }

  public CodedException(String message) {
    // A message-only exception gets code 0, not the 700 fallback.
    this(0, message);
  }

  public CodedException(Throwable throwable) {
    this(throwable,
            (throwable instanceof CodedException) ? ((CodedException)throwable)
                    .getMessage() : (ChallengeHelper.xorDecode("", 23, 14, 35) + messageOf(throwable)));
  }

  public CodedException(Throwable throwable, int code, String message) {
    super(message, throwable);
    this.code = code;
  }

  public CodedException(Throwable throwable, String message) {
    this(throwable, (throwable instanceof CodedException) ? ((CodedException)throwable).code : 700, message);
  }

  public static int codeOf(Throwable throwable) {
    if (throwable instanceof CodedException)
      return ((CodedException)throwable).code;
    return 700;
  }

  public static String messageOf(Throwable throwable) {
    // Unknown-host failures get a prefix from xorDecode placed in front of the cause's own
    // message.
    if (throwable instanceof UnknownHostException)
      return ChallengeHelper.xorDecode("", 0, 23, 67)
              + throwable.getMessage();
    return throwable.getMessage();
  }
}
