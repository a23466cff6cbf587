/*
 * Parses date strings by trying every entry in PATTERNS and choosing among the patterns that
 * succeed. It also formats dates with a given pattern or FORMAT_PRIMARY. Any parse or format
 * failure surfaces as CodedException 202. An instance wraps a Calendar set to the current time or
 * to given epoch milliseconds. All parsing and formatting uses the shared static locale.
 */
package app.text;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Wraps a {@link java.util.Calendar} together with a parser and formatter for
 * dates given as strings in one of several patterns (see {@link #PATTERNS}).
 * {@link #parse(String)} / {@link #parseDate} turn a string into a
 * {@link Date}; {@link #toString()} and {@link #formatWith(String)} format
 * the wrapped calendar.
 */
public class DateHelper {
    public Calendar calendar;

    public static final String FORMAT_PRIMARY = StringTable2.intsToTextA(0, 19, 13);
    public static final String FORMAT_SECOND = StringTable2.intsToTextA(19, 24, 1);
    public static final String FORMAT_THIRD = StringTable2.intsToTextA(43, 26, 53);
    public static final String FORMAT_FOURTH = StringTable2.intsToTextA(69, 19, 55);
    public static final String FORMAT_FIFTH = StringTable2.intsToTextA(88, 21, 92);
    public static final String FORMAT_SIXTH = StringTable2.intsToTextA(109, 20, 10);

    static {
        StringTable2.intsToTextA(129, 18, 85);
        StringTable2.intsToTextA(147, 24, 91);
    }

    /**
     * Order matters here. findMatchingDate scans the successful patterns from last to first for a
     * length fit, and otherwise falls back to the earliest successful one.
     */
    public static final String[] PATTERNS = { 
        FORMAT_SECOND,
        FORMAT_THIRD,
        FORMAT_FOURTH,
        FORMAT_FIFTH,
        FORMAT_PRIMARY,
        StringTable2.intsToTextA(171, 29, 100),
        StringTable2.intsToTextA(200, 29, 8),
        StringTable2.intsToTextA(229, 30, 19),

        StringTable2.intsToTextA(259, 19, 79),
        StringTable2.intsToTextA(278, 16, 27),
        StringTable2.intsToTextA(294, 29, 75),
        StringTable2.intsToTextA(323, 25, 79),
         StringTable2.intsToTextA(348, 13, 76),
         StringTable2.intsToTextA(361, 15, 121),
         StringTable2.intsToTextA(376, 17, 30),
         StringTable2.intsToTextA(393, 15, 52),
         StringTable2.intsToTextA(408, 16, 100),
         StringTable2.intsToTextA(424, 18, 127),
         StringTable2.intsToTextA(442, 18, 41),
        FORMAT_SIXTH,
         
    };

    /**
     * This is public and static, so changing it affects every later parse and format in the
     * process.
     */
    public static Locale locale = Locale.US;



    /**
     * Constructs a new DateHelper object that represents the current time.
     */
    
    public DateHelper() {
       long time = new Date().getTime();
        calendar = null;
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
    }
    
    /**
     * Constructs a new DateHelper object that represents the specified time.
     *
     * @param date the epoch milliseconds.
     */
    public DateHelper(long date) {
        calendar = null;
        calendar = Calendar.getInstance();
        // The zone is switched only while the time is set and is then restored. setTime takes an
        // absolute instant, so the calendar ends up holding that instant in its default zone.
        java.util.TimeZone saved = calendar.getTimeZone();
        calendar.setTimeZone(TimeZone.getTimeZone(StringTable2.intsToTextA(545, 3, 116)));
        calendar.setTime(new Date(date));
        calendar.setTimeZone(saved);
        
    }
    
    
    public static Date parseDate(String source, String patterns[]) {
        try {
            Date result = null;

            // Round #1, get all parse info
            Vector pat1 = new Vector();
            Vector res1 = new Vector();
            // Every pattern is tried. A pattern whose formatter construction or parse throws is
            // skipped.
            for (int i = 0; i < patterns.length; i++){
                String pattern = patterns[i];
                Date temp = null;
                try {
                    SimpleDateFormat sf = new SimpleDateFormat(pattern, locale);

                    // A pattern ending in this suffix is parsed in the named zone rather than the
                    // default zone.
                    if (pattern.endsWith(StringTable2.intsToTextA(460, 3, 53))) {
                        sf.setTimeZone(TimeZone.getTimeZone(StringTable2.intsToTextA(463, 3, 111)));
                    }
                    // SimpleDateFormat.parse can succeed without consuming the whole source, so
                    // several patterns may accept the same string. The second round chooses among
                    // them.
                    temp = sf.parse(source);
                } catch(Exception e){}

                if (temp != null){
                    pat1.add(patterns[i]);
                    res1.add(temp);
                }
            }

            // Round #2, get parse info that matches the length
            result = findMatchingDate(pat1, res1, source);
            // A null result or any exception falls through to the CodedException 202 below.
            if (result != null) return result;
        } catch (Exception e) {/* will throw */}
        throw new CodedException(202, StringTable2.intsToTextA(469, 36, 38));
    }

    public static Date findMatchingDate(Vector patterns, Vector results, String source){
        // With no successful pattern this returns null, which parseDate turns into an exception.
        if (patterns.size() == 0) return null;
        Date result = null;
        
        for(int i=patterns.size()-1; i >= 0; i--){
            String source_pattern = (String)patterns.get(i);
            
            // If there are more than 1 item, select the one that fits the length best.
            // Truncate both strings by their suffix and then compare.
            if(source_pattern.endsWith(StringTable2.intsToTextA(466, 3, 57))){
                if(source.endsWith("")) {
                    source_pattern = (String)source_pattern.substring(0, source_pattern.length()-3);
                    String source_str = (String)source.substring(0, source.length()-1);
                    
                    if(source_pattern.length() == source_str.length()){
                        result = (Date)results.get(i);
                        break;
                    }
                }
            }
        }
        
        if(result == null){
            // If no length matches, the date from the first successful pattern is used.
            result = (Date)results.get(0);
        }
        
        return result;
    }
    public static Date parse(String source) {
        return parseDate(source, PATTERNS);
    }

    public static String formatDate(Date date, String pattern) {
        try {
            SimpleDateFormat sf = new SimpleDateFormat(pattern, locale);
            String result = sf.format(date);
            return result;
        } catch(Exception e){
            // Any formatting exception, such as an invalid pattern, becomes CodedException 202.
            throw new CodedException(202, StringTable2.intsToTextA(505, 40, 110));
        }
    }
    
    
   public String formatWith(String arg) {
         return formatDate(calendar.getTime(), arg);
         
    }

    
   
    @Override
    public String toString() {
        String pattern = DateHelper.FORMAT_PRIMARY;
        return formatDate(calendar.getTime(), pattern);
    } 
    
    
    
}
