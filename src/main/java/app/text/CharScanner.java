package app.text;

import java.util.Enumeration;

/**
 * Breaks a string into tokens using a set of delimiter characters, similar to
 * {@link java.util.StringTokenizer}, with optional handling of quoted sections.
 * The tokenizer keeps a scan position over the input and caches the start of
 * the next token so that {@link #hasMoreTokens()} followed by
 * {@link #nextToken()} only skips the delimiters once.
 */
public class CharScanner implements Enumeration {
    public char maxDelimiter;
    public boolean skipDelimiters;
    public String source;
    public int cursor;
    public int tokenStart;      // start of cached token (-1 if not cached)
    public boolean stale;
    public int length;
    public String delimiters;
    public boolean returnDelimiters;
    public boolean honorQuotes;
    
    /**
     * Constructs a tokenizer with an empty source string; the public fields
     * must be set before scanning.
     */
    public CharScanner() {
        this.skipDelimiters = true;
        this.honorQuotes = false;
        this.source = "";
        this.cursor = 0;
        this.tokenStart = -1;
        this.stale = false;
        this.length = 0;
        this.delimiters = ChallengeHelper.xorDecode("", 0, 5, 29);
        this.returnDelimiters = false;
    }


    /* Implements {@link java.util.Enumeration}; forwards to
     * {@link #hasMoreTokens()}. */
    @Override
    public boolean hasMoreElements() { return this.hasMoreTokens(); }

    /* Implements {@link java.util.Enumeration}; forwards to
     * {@link #nextToken()}. */
    @Override
    public Object nextElement() { return this.nextToken(); }

    /* Returns the index of the first non-delimiter character at or after
     * the given index. The result is also the beginning of the current token.
     * A result not below the length means the end has been reached. */
    
    public final int skipDelimitersFrom(int i) {
        if (this.delimiters == null) this.delimiters = "";
        // The highest delimiter bounds the quick test below.
        for (int k = 0; k < this.delimiters.length(); k++)
            this.maxDelimiter = (char) Math.max(this.maxDelimiter, this.delimiters.charAt(k));
        if (!this.skipDelimiters) return i;
        while (!this.returnDelimiters && i < this.length) {
            char current = this.source.charAt(i);
            boolean isDelimiter = current <= this.maxDelimiter && delimiters.indexOf(current) >= 0;
            if (isDelimiter) i++;
            else break;
        }
        return i;
    }
    

    /**
     * Tests if there are more tokens available from this tokenizer's string.
     * 
     * @return <code>true</code> if there are more tokens available from this tokenizer's string; 
     *                             <code>false</code> otherwise.
     */
    public boolean hasMoreTokens() {
        this.tokenStart = skipDelimitersFrom(this.cursor);
        return this.tokenStart < this.length;
    }
    
    
    /**
     * Returns the next token from this string tokenizer, or an empty string when no more tokens are available.
     *
     * @return     the next token from this string tokenizer.
     */
    public String nextToken() {
        int startIndex = this.tokenStart;
        if (startIndex < 0 || this.stale)
            startIndex = skipDelimitersFrom(this.cursor);
        
        this.cursor = startIndex;
        this.stale = false;
        this.tokenStart = -1;
        int endIndex = startIndex;
        // If at end, there are no more tokens
        if (startIndex >= this.length)
        {
            return "";
        }
        while (endIndex < this.length) {
            char attempt = source.charAt(endIndex);
            if (this.honorQuotes &&
                (attempt == '\"' || attempt == '\''))
            {
                // Skip the quoted section; a backslash escapes the next character
                char delimiter = source.charAt(endIndex);      
                endIndex++;  

                while (endIndex < length) {
                    char current = source.charAt(endIndex);  
                    if (current=='\\') {
                        endIndex++;
                    } else if (current == delimiter) {
                        
                        endIndex++;
                        break;
                    }
                    endIndex++;
                }
                // a backslash ending the input steps past its end: the token ends there
                if (endIndex >= length) { endIndex = length; break; }
                // the character after the closing quote is tested on the next pass
                continue;
            }
            boolean isDelimiter = attempt <= this.maxDelimiter && this.delimiters.indexOf(attempt) >= 0;
            if (isDelimiter) {
                break;
            }
            endIndex++;
        }
        if (this.returnDelimiters && startIndex == endIndex) {
            char current = this.source.charAt(endIndex);
            boolean isDelimiter = current <= this.maxDelimiter && this.delimiters.indexOf(current) >= 0;
            if (isDelimiter) endIndex++;
        }
        this.cursor = endIndex;
        if (this.skipDelimiters)
            return this.source.substring(startIndex, endIndex);
        else {
            this.cursor = ++endIndex;
            return this.source.substring(startIndex, endIndex - 1);
        }
    }


    
    
}
