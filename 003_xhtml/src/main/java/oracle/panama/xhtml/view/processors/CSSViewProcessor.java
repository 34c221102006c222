/*
 * Copies the CSS properties of an XForms source element onto the current target element as
 * attributes in the style namespace, after first adding its mheight and mwidth values. process
 * runs the root annotation first and then loops over the parallel name and value arrays. A single
 * shared instance serves all contexts. ContextItem bundles a document view with a CSS parser and a
 * value factory map built from that parser.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.css.DocumentViewImpl;
import oracle.panama.xhtml.css.ValueFactoryMapImpl;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;

/**
 * Processor for adding css information hints to elements
 */
public class CSSViewProcessor extends AbstractViewProcessor
{

    private static CSSViewProcessor instance = new CSSViewProcessor();

    /**
     * getInstance returns the processor instance. This class follows the singleton pattern.
     */
    public static CSSViewProcessor getInstance()
    {
        return instance;
    }

    /*
     * private constructor
     */
    private CSSViewProcessor()
    {
    }

    @Override
    public void process(AbstractViewRenderingContext context, XFormsAbstractElement source)
            throws XFormsException
    {
        annotateRootElement( source, context );

        XMLElement target = context.getCurrentElement();
        // Names and values are parallel arrays, so pNames[i] is paired with pValues[i] and values
        // must be at least as long as names; null names add nothing.
        String[] pNames = source.getCSSPropertyNames();
        String[] pValues = source.getCSSPropertyValues();
        if( pNames != null )
        {
          for( int i = 0; i < pNames.length; i++ )
          {
              AbstractViewProcessor.setAttributeNS(context, target,
                              ViewConstants.STYLE_NS_PREFIX_KEY,
                              ViewConstants.STYLE_NS_URI,
                              pNames[i],
                              pValues[i] );
          }
        }
    }

    private void annotateRootElement( XFormsAbstractElement source, AbstractViewRenderingContext context )
    {
        XMLElement target = context.getCurrentElement();
        String mheight = source.getMHeight();
        String mwidth = source.getMWidth();
        // mwidth is written only when mheight is present, so an element with only mwidth gets
        // neither attribute.
        if( mheight != null )
        {
                AbstractViewProcessor.setAttributeNS(context, target,
                       ViewConstants.STYLE_NS_PREFIX_KEY,
                       ViewConstants.STYLE_NS_URI,
                       "mheight",
                       mheight );
                AbstractViewProcessor.setAttributeNS(context, target,
                              ViewConstants.STYLE_NS_PREFIX_KEY,
                              ViewConstants.STYLE_NS_URI,
                              "mwidth",
                              mwidth );
        }
    }

    /**
     * ContextItem holds the document view, CSS parser and value factory map
     */
    public static class ContextItem
    {
        public DocumentViewImpl docView;
        public Parser parser;
        public ValueFactoryMap valueFactoryMap;

        public ContextItem(DocumentViewImpl docView)
        {
            this.docView = docView;
            // The parser is created first because the value factory map is built from it.
            parser = CSSDocumentHandler.createParser();
            valueFactoryMap = new ValueFactoryMapImpl(parser);
        }
    }
}
