package app.text;

public class NamedBlob extends NamedData {

	public NamedBlob (byte[] data) {
		super(ChallengeHelper.xorDecode("|t\u0006", 0, 3, 50), data);
	}

}
