package app.text;

public class ParameterException
  extends IllegalArgumentException
{
  public ParameterException(String detail)
  {
    super(ChallengeHelper.xorDecode("\u000e>.<7>,<$wy;:433+~35s< 8;x", 0, 10, 84) + detail + ChallengeHelper.xorDecode("\u000e>.<7>,<$wy;:433+~35s< 8;x", 10, 16, 67));
  }
}
