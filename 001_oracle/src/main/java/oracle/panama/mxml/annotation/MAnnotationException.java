/*
 * Checked exception for annotation failures; it holds a message alone, or wraps another throwable
 * that getDetail returns.
 */
package oracle.panama.mxml.annotation;

public class MAnnotationException extends Exception {

    private MAnnotationException() {
    }

    public MAnnotationException(String msg) {
        super(msg);
    }

    private Throwable detail = null;

    public MAnnotationException(Throwable detail) {
        // A null detail throws NullPointerException here.
        this(detail.getMessage());
        this.detail = detail;
    }

    public Throwable getDetail() {
        return detail;
    }
}
