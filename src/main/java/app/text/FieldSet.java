package app.text;

/**
 * Holds eight text fields and a comma-separated list of codes.
 */
public class FieldSet extends BaseCipher {
	public ByteSink first;
	public ByteSink second;
	public ByteSink third;
	public ByteSink fourth;
	public ByteSink fifth;
	public ByteSink sixth;
	public ByteSink seventh;
	public ByteSink eighth;
	public ByteSink codes;

	public FieldSet() {
		first=new ByteSink();
		second=new ByteSink();
		third=new ByteSink();
		fourth=new ByteSink();
		fifth=new ByteSink();
		sixth=new ByteSink();
		seventh=new ByteSink();
		eighth=new ByteSink();
		codes=new ByteSink();
	}

	public String getSixth() {
		return sixth.contents();
	}

	public String getFirst() {
		return first.contents();
	}

	public String getCodes() {
		return codes.contents();
	}

	/**
	 * Appends a code in the range 1-4 or 80-99 to the comma-separated code list.
	 * @param code
	 * @return 0 if the code was added, -1 otherwise
	 */
	public int addCode(String code) {
		int i=Codec.parseIntTrim(code);
		if((i<1 || i>4) && (i<80 || i>99))
			return -1;
		if(this.codes.length()>0)
			codes.appendChar(',');
		codes.append(code);
		return 0;
	}

	public String getEighth() {
		return eighth.contents();
	}

	public String getSeventh() {
		return seventh.contents();
	}

	public String getFifth() {
		return fifth.contents();
	}

	public String getThird() {
		return third.contents();
	}

	public String getSecond() {
		return second.contents();
	}

	public String getFourth() {
		return fourth.contents();
	}
}
