package app.text;

/** One signed input: its header, its payload and its signature or MAC. */
public class CodecBlock {
    public CodecConfig config = new CodecConfig();
    public ByteSink payload = new ByteSink();
    public ByteSink digest = new ByteSink();
}
