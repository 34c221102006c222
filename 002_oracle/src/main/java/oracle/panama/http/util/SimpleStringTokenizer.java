/*
 * Splits a string at each occurrence of a delimiter substring and returns the pieces in order. The
 * Enumeration methods and the token methods share the same cursor, and adjacent or trailing
 * delimiters produce empty tokens.
 */
package oracle.panama.http.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Simple string tokenizer. Delimiter is a (sub-)string. Empty tokens are returned. 
 */
public class SimpleStringTokenizer implements Enumeration {
    
    private String str;
    private String delim;
    private int begin;
    private int end;
    private boolean done;
    
    public SimpleStringTokenizer(String str, String delim) {
        if (str==null || delim==null) {
            throw new IllegalArgumentException();
        }
        this.str = str;
        this.delim = delim;
        this.begin = 0;
        // end is the start of the next delimiter at or after begin, or -1 when none is left; in
        // that case the next token is the rest of the string.
        this.end = str.indexOf(delim);
        this.done = false;
    }
    
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }
    
    public Object nextElement() throws NoSuchElementException {
        return nextToken();
    }
    
    public boolean hasMoreTokens() {
        return !done;
    }
    
    public String nextToken() throws NoSuchElementException {
        String token = null;
        if (end>=0) {
            token = str.substring(begin, end);
            // skip the whole delimiter; always advance at least one character
            begin = end + Math.max(delim.length(), 1);
            end = str.indexOf(delim, begin);
        }
        else {
            // Only the final, delimiter-free token sets done, and any later call throws. An empty
            // input with a non-empty delimiter yields one empty token.
            if (done) {
                throw new NoSuchElementException();
            }
            token = str.substring(begin);
            done = true;
        }
        return token;
    }
    
    
    /**
     * Debug main
     */
    public static void main(String[] args) {
        // Prints a, bc and def, then an empty line for the trailing comma.
        SimpleStringTokenizer sst = new SimpleStringTokenizer("a,bc,def,", ",");
        while(sst.hasMoreElements()) {
            String token = sst.nextToken();
            System.out.println(token);
        }
    }
}
