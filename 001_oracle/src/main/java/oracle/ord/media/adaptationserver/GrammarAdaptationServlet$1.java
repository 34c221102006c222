/*
 * Declares an empty package-private class in the adaptation server package, with no fields or
 * methods.
 */
package oracle.ord.media.adaptationserver;

class GrammarAdaptationServlet$1 {}
