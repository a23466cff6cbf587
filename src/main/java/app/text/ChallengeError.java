/*
 * Carries a challenge error as a code and message pair for the d_2 interface, built directly or
 * from a ChallengeException2 whose numeric code becomes a string.
 */
package app.text;

import error.d_2;

public class ChallengeError implements d_2
{
	public final String errorCode;
	public final String errorMessage;

	public ChallengeError(String code, String message)
	{
		errorCode = code;
		errorMessage = message;
	}

	public ChallengeError(ChallengeException2 e)
	{
		errorCode = "" + e.errorCode;
		errorMessage = e.getMessage();
	}

	@Override
	public String getErrorCode()
	{
		return errorCode;
	}

	@Override
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
