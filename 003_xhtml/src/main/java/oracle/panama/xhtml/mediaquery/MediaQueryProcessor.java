/*
 * Parses a media query string and evaluates it against an XDevice through one shared instance, and
 * eval parses the string anew on every call. parse runs a state machine over lower-cased tokens in
 * which space, parentheses, colon and comma are tokens too. START reads an optional not or only
 * and a media type, MEDIA_END reads a comma or an and clause that opens a feature, FEATURE_END
 * reads a closing parenthesis or a colon, and VALUE and VALUE2 read the values. Unexpected tokens
 * throw SYNTAXERROR.
 */
package oracle.panama.xhtml.mediaquery;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XDevice;

/**
 * This class evaluates media queries as specified by the CSS3 media query spec.
 * 
 */

public class MediaQueryProcessor {
    /**
     * END is reached only from MEDIA_END; running out of tokens in any other state is a syntax
     * error.
     */
    private static final int START = 1;
    private static final int MEDIA_END = 2;
    private static final int FEATURE_END = 3;
    private static final int VALUE = 4;
    private static final int VALUE2 = 5;
    private static final int END = 6;

    private static final String SPSTR = " ";
    private static final String ONLYSTR = "only";
    private static final String NOTSTR = "not";
    private static final String COMMASTR = ",";
    private static final String LPARENSTR = "(";
    private static final String RPARENSTR = ")";
    private static final String ANDSTR = "and";
    private static final String SEMISTR = ":";

    /**
     * ONLYOP and NOTOP equal MediaQueryExpr.ONLY and NOT, which that class tests; NONEOP matches
     * neither, so such an expression is evaluated plainly. ALL is the media type that
     * MediaQueryExpr treats as matching any device.
     */
    final static int NONEOP = 0;
    final static int ONLYOP = 1;
    final static int NOTOP = 2;
    final static String ALL = "all";

    private static MediaQueryProcessor processor = new MediaQueryProcessor();

    /**
     * @return Media Query Processor.
     */
    public static MediaQueryProcessor getInstance() {
        return processor;
    }

    private MediaQueryProcessor() {
    }

    /**
     * Convenience method.
     * 
     * @throws MediaQueryException
     */
    private static boolean isToken(String str, String expect, boolean optional)
            throws MediaQueryException {
        // When optional is false a mismatch throws SYNTAXERROR, so a required call that returns
        // always returns true.
        boolean res = str.equals(expect);

        if (!res && optional == false)
            throw new MediaQueryException(MediaQueryException.SYNTAXERROR);

        return res;
    }

    /**
     * The debug flag lives on the shared instance, so setDebug affects every caller.
     */
    private boolean debug = false;

    /**
     * Set debug mode for MediaQueryProcessor.
     * 
     * @param debug
     *            Sets debug to value of debug.
     */
    void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * @return The current mode of debugging in the MediaQueryProcessor.
     */
    boolean isDebug() {
        return debug;
    }

    /**
     * Convenience method.
     */
    private String nextToken(StringTokenizer tokenizer) {
        // Lower-casing makes keywords match in any case; in debug mode each token is printed
        // followed by a plus sign.
        String temp = tokenizer.nextToken().toLowerCase();
        if (debug)
            System.out.print(temp + "+");
        return temp;
    }

    /**
     * Evaluate a Media Query based on the Device supplied.
     * 
     * @param query
     *            A String representation of a valid Media Query.
     * @param requestAgent
     *            The device on which we are evaluating the query.
     * @return Whether or not the query is true/false.
     * @throws MediaQueryException
     *             Throws if the query is not parsable.
     */
    public boolean eval(String query, XDevice requestAgent)
            throws MediaQueryException {
        MediaQuery mq = parse(query);

        return mq.eval(requestAgent);
    }

    /**
     * Parse the media query.
     * 
     * @throws MediaQueryException
     */
    private MediaQuery parse(String query) throws MediaQueryException {
        query = query.trim();
        // With returnDelims true, screen and (color) yields screen, space, and, space, (, color,
        // ).
        StringTokenizer tokenizer = new StringTokenizer(query, new String(" ():,"), true);
        String token = null;

        int state = START;

        MediaQuery mexprs = null;
        MediaQueryExpr mexpr = null;
        FeatureQuery featureQuery = null;

        try {
            while (state != END) {
                // Input may end only in MEDIA_END, which always follows START, so mexprs is never
                // null on return; an empty query fails here at once.
                if (!tokenizer.hasMoreTokens()) {
                    if (state != MEDIA_END)
                        throw new MediaQueryException(MediaQueryException.SYNTAXERROR);
                    state = END;
                    continue;
                }
                token = nextToken(tokenizer);
                switch (state) {
                case START:
                    int operator = NONEOP;

                    if (isToken(token, SPSTR, true))
                        token = nextToken(tokenizer);

                    // not or only needs exactly one space before the media type; MediaQueryExpr
                    // throws UNKNOWNMEDIATYPE for an unsupported type.
                    if (token.equals(NOTSTR)) {
                        operator = NOTOP;
                        token = nextToken(tokenizer);
                        isToken(token, SPSTR, false);
                        token = nextToken(tokenizer);
                    } else if (token.equals(ONLYSTR)) {
                        operator = ONLYOP;
                        token = nextToken(tokenizer);
                        isToken(token, SPSTR, false);
                        token = nextToken(tokenizer);
                    }
                    mexpr = new MediaQueryExpr(operator, token);
                    if (mexprs == null) {
                        mexprs = new MediaQuery(mexpr);
                    } else
                        mexprs.addMediaQueryExpr(mexpr);

                    state = MEDIA_END;

                    break;

                case MEDIA_END:
                    // The current token is already consumed, so if it is the last token, such as
                    // the comma in screen, the query is rejected.
                    if (!tokenizer.hasMoreTokens()) {
                        throw new MediaQueryException(MediaQueryException.SYNTAXERROR);
                    }

                    // After a media type or a closing parenthesis comes a comma, or one space and
                    // then a comma or and.
                    if (isToken(token, COMMASTR, true)) {
                        state = START;
                        break;
                    }
                    isToken(token, SPSTR, false);
                    token = nextToken(tokenizer);
                    if (isToken(token, COMMASTR, true)) // multiple media
                    // queries
                    {
                        state = START;
                        break;
                    }
                    isToken(token, ANDSTR, false);
                    token = nextToken(tokenizer);
                    // Optional spaces may surround the opening parenthesis; the feature name
                    // starts a FeatureQuery with no values.
                    if (isToken(token, SPSTR, true))
                        token = nextToken(tokenizer);
                    isToken(token, LPARENSTR, false);
                    token = nextToken(tokenizer);
                    if (isToken(token, SPSTR, true))
                        token = nextToken(tokenizer);
                    featureQuery = new FeatureQuery(token, null);
                    mexpr.addFeatureExpr(featureQuery);
                    state = FEATURE_END;
                    break;
                case FEATURE_END:
                    // A closing parenthesis right after the name, as in (color), gives a feature
                    // with no value.
                    if (isToken(token, RPARENSTR, true)) // ) means more and
                    // than will be handled by
                    // state MEDIA_END
                    {
                        state = MEDIA_END;
                        break;
                    }

                    if (isToken(token, SPSTR, true))
                        token = nextToken(tokenizer);
                    isToken(token, SEMISTR, false);
                    state = VALUE;
                    break;
                case VALUE:
                case VALUE2:
                    // In VALUE at least one value is needed, so (width: ) throws; VALUE2 follows a
                    // value and a space, so a closing parenthesis there ends the feature.
                    if (isToken(token, SPSTR, true))
                        token = nextToken(tokenizer);
                    if (isToken(token, RPARENSTR, true)) {
                        if (state == VALUE2) {
                            state = MEDIA_END;
                            break;
                        }

                        // force error to be thrown since we're in VALUE state
                        // (no feature value)
                        throw new MediaQueryException(MediaQueryException.SYNTAXERROR);
                    }

                    // Values separated by single spaces accumulate, so (grid: 1 2) adds 1 and then
                    // 2; any other token after a value throws.
                    featureQuery.addVal(token);
                    token = nextToken(tokenizer);
                    if (isToken(token, RPARENSTR, true)) {
                        state = MEDIA_END;
                        break;
                    }
                    if (isToken(token, SPSTR, false)) {
                        state = VALUE2;
                    }
                    break;
                default:
                    throw new MediaQueryException(MediaQueryException.SYNTAXERROR);

                }

            }
        } catch (NoSuchElementException e) {
            // Reading past the end, as after a trailing not or and, also becomes SYNTAXERROR.
            throw new MediaQueryException(MediaQueryException.SYNTAXERROR);
        }

        if (debug) {
            System.out.println("");
            System.out.println(mexprs);
        }

        return mexprs;

    }
}
