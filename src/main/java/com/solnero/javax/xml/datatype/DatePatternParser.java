/*
 * Reads a text string against a pattern of literal characters and percent-prefixed field letters,
 * and stores the parsed year, month, day, hour, minute, second, fraction and timezone into the
 * CalDate. parse() walks the pattern: each literal must match the text exactly through expect, and
 * each field letter dispatches to parseDigits, parseYear or parseFraction. All of these move the
 * shared textPos cursor forward through the text. A mismatch, too few digits or leftover text
 * raises IllegalArgumentException with the whole text as its message.
 */
package com.solnero.javax.xml.datatype;

import java.math.BigDecimal;
import java.math.BigInteger;

final class DatePatternParser
{
    /**
     * Target that parse() fills in field by field, so values from earlier directives are already
     * set when a later one fails.
     */
    final CalDate calendar;
    private final String pattern;
    private final String text;
    private final int patternLength;
    private final int textLength;

    /**
     * Cursors into pattern and text; they start at zero and are never reset.
     */
    private int patternPos;
    private int textPos;

    
    private DatePatternParser(final CalDate calendar,
                              final String pattern,
                              final String text)
    {
        this.calendar = calendar;
        this.pattern = pattern;
        this.text = text;
        patternLength = pattern.length();
        textLength = text.length();
    }

    /**
     * Package-level entry point that delegates to the private constructor.
     */
    DatePatternParser(final CalDate calendar,
                      final String pattern,
                      final String text,
                      ParserAccessTag tag)
    {
        this(calendar, pattern, text);
    }

    
    /**
     * this parser parses the {@link #pattern} against the {@link #text} given
     * to this parser.
     */
    public void parse()
        throws
        IllegalArgumentException
    {
        // for each character in the pattern
        while(patternPos<patternLength)
        {
            final char ch = pattern.charAt(patternPos++);
            if(ch!='%') {
                expect(ch);
                continue;
            }

           // for all other characters, we expect text
            
            final char f = pattern.charAt(patternPos++);
            // Y, M, D, h, m, s and z are the only accepted letters; any other letter after '%'
            // throws InternalError rather than IllegalArgumentException.
            switch(f)
            {
            case 'Y':
                parseYear(4);
                break;
            case 'M':
                calendar.setMonth(parseDigits(2,2));
                break;
            case 'D':
                calendar.setDay(parseDigits(2,2));
                break;
            case 'h':
                CalDate.setHourOf(calendar, parseDigits(2,2), false);
                break;
            case 'm':
                calendar.setMinute( parseDigits(2,2) );
                break;
            case 's':
                calendar.setSecond(parseDigits(2,2));
                // The fraction is optional and is only looked for straight after seconds; peeking
                // leaves textPos untouched when no dot follows.
                if(peekChar()=='.')
                    calendar.setFractionalSecond(parseFraction());
                break;
            case 'z':
                {
                    // If the next character is neither 'Z' nor a sign, nothing is consumed and the
                    // timezone is left as it was.
                    final char c = peekChar();
                    if(c=='Z') {
                        // Z
                        textPos++;
                        calendar.setTimezone(0);
                    } else
                    if(c=='+' || c=='-') {
                        // +/-
                        textPos++;
                        final int h = parseDigits(2,2); // hours
                        expect(':');
                        final int m = parseDigits(2,2); // minutes
                        // Offsets are stored in minutes, so "-05:30" gives (5*60+30)*-1 = -330.
                        calendar.setTimezone(((h*60)+m) * (c=='+'?1:-1));
                    }
                }
                break;
            default:
                throw new InternalError();
            }
        }
        // Rejects any text left over after the whole pattern has been matched.
        if(textPos!=textLength)
            throw new IllegalArgumentException(text);
        
    }

    private char peekChar()
        throws
        IllegalArgumentException
    {
        if(textPos==textLength)
            return (char)-1;
        else
            return text.charAt(textPos);
    }

    private char nextChar()
        throws
        IllegalArgumentException
    {
        if(textPos==textLength)
            throw new IllegalArgumentException(text);
        else
            return text.charAt(textPos++);
    }
    
    /**
     * reads the next character and compares it against the specified char.
     */
    private void expect( char ch )
        throws
        IllegalArgumentException
    {
        final char r = nextChar();
        if(r==ch)
            return;

            // mismatch
        throw new IllegalArgumentException(text);
    }

    /**
     * parses at least 'min' digits and stops once 'max'
     * digits have been read.
     */
    private int parseDigits( final int min, final int max )
        throws
        IllegalArgumentException
    {
        int r;
        char ch;
        r=0;
        final int start=textPos;
        while( CalDate.isDigit(ch=peekChar()) ) {
            // Reading stops at max digits even when more follow, so with max 2 the text "123"
            // yields 12 and leaves "3" for the next pattern step.
            if(textPos-start>=max)
                break;
            
            textPos++; // consume this char
            r=r*10+ch-'0';
        }

        if(textPos-start<min)
            // we consumed too little
            throw new IllegalArgumentException(text);
        return r;
    }

    /**
     * parses at least 'min' digits and any number of digits that follows,
     * optionally preceded by a minus sign.
     */
    private void parseYear( final int min )
        throws
        IllegalArgumentException
    {
        boolean sawNegative=false;
        int r=0;
        char ch;
        final int start=textPos;

        // start is recorded before the sign, so the minus counts toward min: "-123" is 4
        // characters and meets min 4.
        if( peekChar()=='-' )
        {
            textPos++;
            sawNegative=true;
        }
        
        while( CalDate.isDigit(ch=peekChar()) )
        {
            textPos++; // consume this char
            r = r*10 + ch-'0';
        }

        if(textPos-start<min)
            // we consumed too little
            throw new IllegalArgumentException(text);

        // Under 7 characters, including the sign, the value fits an int and is stored directly,
        // e.g. "-2024" gives r=2024 and then -2024. Longer years go through BigInteger with their
        // sign kept in the substring.
        if(textPos-start<7)
        {
            if(sawNegative)
                r=-r;
            CalDate.setYearValue(calendar, r);
            
            // Clears any eon part left over from an earlier large year.
            CalDate.setEonValue(calendar, null);
        }
        else
        {
            calendar.setYear( new BigInteger( text.substring(start,textPos) ) );
        }

        
    }

    private BigDecimal parseFraction()
        throws
        IllegalArgumentException
    {
        final int start=textPos;

        if( peekChar()=='.' )
        {
            textPos++;
        }
        else
        {
            throw new IllegalArgumentException(text);
        }

        while( CalDate.isDigit(peekChar()) ) {
            textPos++;
        }
        
        // The substring keeps its leading dot, so ".25" becomes 0.25. A dot with no digits after
        // it makes BigDecimal throw NumberFormatException, which is a subclass of
        // IllegalArgumentException.
        return new BigDecimal( text.substring(start,textPos) );
    
    }    
}
