package app.text;

/**
 * Holds eight text fields and a comma-separated list of codes.
 */
public class FieldSet extends BaseCipher {
	public TextBuffer first;
	public TextBuffer second;
	public TextBuffer third;
	public TextBuffer fourth;
	public TextBuffer fifth;
	public TextBuffer sixth;
	public TextBuffer seventh;
	public TextBuffer eighth;
	public TextBuffer codes;

	public FieldSet() {
		first=new TextBuffer();
		second=new TextBuffer();
		third=new TextBuffer();
		fourth=new TextBuffer();
		fifth=new TextBuffer();
		sixth=new TextBuffer();
		seventh=new TextBuffer();
		eighth=new TextBuffer();
		codes=new TextBuffer();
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
