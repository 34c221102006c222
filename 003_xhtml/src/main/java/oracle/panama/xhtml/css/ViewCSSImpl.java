/*
 * Provides a CSS view whose style sheets apply according to a target device, with media lists
 * tested against the device through the media query processor. Every view carries the same set of
 * relative value resolvers plus its own height and width resolvers built from its device. The
 * shared resolvers are created once in a static initializer and kept in a static list. Each
 * constructor call adds them to the new view, followed by the two device-based ones. When the view
 * has no device, every media list is treated as matching.
 */
package oracle.panama.xhtml.css;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.mediaquery.MediaQueryException;
import oracle.panama.xhtml.mediaquery.MediaQueryProcessor;

import org.apache.batik.css.AbstractViewCSS;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.views.DocumentView;

/**
 * This extends the AbstractViewCSS in order to specify a MediaQueryProcessor
 * to process media query media specifications
 * 
 */
public class ViewCSSImpl extends AbstractViewCSS 
{
  /**
   * Filled once at class load and not changed afterwards, so the same resolver objects are
   * registered with every view created from this class.
   */
  private static Vector resolvers = new Vector();
  
  /**
   * The static block below reads this field for every entry, so the field must be initialized
   * first; the textual order of static initializers guarantees that.
   */
  private static CSSPropertiesFactory cssPropFactory = CSSPropertiesFactoryImpl.getInstance(); 

  /**
   * Target device used for media matching and for the height and width resolvers. It may be null,
   * in which case mediaMatch accepts every media list.
   */
  private XDevice xDevice;
  
  /**
   * Height and width resolvers are not in this list because they need a device, which is known
   * only per instance.
   */
  static
  {
    //add generic resolvers too
    
    resolvers.add(cssPropFactory.createColorResolver());
    resolvers.add(cssPropFactory.createFontFamilyResolver());
    resolvers.add(cssPropFactory.createFontStyleResolver());
    resolvers.add(cssPropFactory.createFontVariantResolver());
    resolvers.add(cssPropFactory.createFontWeightResolver());
    resolvers.add(cssPropFactory.createFontSizeResolver());
    resolvers.add(cssPropFactory.createDisplayResolver());
    resolvers.add(cssPropFactory.createFloatResolver());
    resolvers.add(cssPropFactory.createClearResolver());
    resolvers.add(cssPropFactory.createBackGroundColorResolver());
        
    resolvers.add(cssPropFactory.createVolumeResolver());
    resolvers.add(cssPropFactory.createSpeakResolver());
    resolvers.add(cssPropFactory.createSpeakNumeralResolver());
    resolvers.add(cssPropFactory.createSpeakHeaderResolver());
    resolvers.add(cssPropFactory.createPauseAfterResolver());
    resolvers.add(cssPropFactory.createPauseBeforeResolver());
    resolvers.add(cssPropFactory.createSpeechRateResolver());
    resolvers.add(cssPropFactory.createPitchResolver());
    resolvers.add(cssPropFactory.createPitchRangeResolver());
    resolvers.add(cssPropFactory.createStressResolver());
    resolvers.add(cssPropFactory.createVoiceFamilyResolver());

    resolvers.add(cssPropFactory.createBackGroundAttachmentResolver());
    resolvers.add(cssPropFactory.createBackGroundRepeatResolver());
    resolvers.add(cssPropFactory.createBackGroundImageResolver());

    resolvers.add(cssPropFactory.createBorderColorResolver("border-top-color"));
    resolvers.add(cssPropFactory.createBorderColorResolver("border-right-color"));
    resolvers.add(cssPropFactory.createBorderColorResolver(
                                                       "border-bottom-color"));
    resolvers.add(cssPropFactory.createBorderColorResolver("border-left-color"));
    
    resolvers.add(cssPropFactory.createBorderStyleResolver("border-top-style"));
    resolvers.add(cssPropFactory.createBorderStyleResolver(
                                                       "border-right-style"));
    resolvers.add(cssPropFactory.createBorderStyleResolver(
                                                       "border-bottom-style"));
    resolvers.add(cssPropFactory.createBorderStyleResolver("border-left-style"));

    resolvers.add(cssPropFactory.createBorderWidthResolver("border-top-width"));
    resolvers.add(cssPropFactory.createBorderWidthResolver(
                                                       "border-right-width"));
    resolvers.add(cssPropFactory.createBorderWidthResolver(
                                                       "border-bottom-width"));
    resolvers.add(cssPropFactory.createBorderWidthResolver(
                                                       "border-left-width"));

  
    resolvers.add(cssPropFactory.createPageBreakResolver("page-break-before"));
    resolvers.add(cssPropFactory.createPageBreakResolver("page-break-after"));
    resolvers.add(cssPropFactory.createPageBreakInsideResolver());
    resolvers.add(cssPropFactory.createOrclRepeatLabelsResolver());

    resolvers.add(cssPropFactory.createTextAlignResolver());
    resolvers.add(cssPropFactory.createTextDecorationResolver());
    resolvers.add(cssPropFactory.createTextTransformResolver());
    resolvers.add(cssPropFactory.createVerticalAlignResolver());
    resolvers.add(cssPropFactory.createLetterSpacingResolver());
    resolvers.add(cssPropFactory.createWordSpacingResolver());
    resolvers.add(cssPropFactory.createTextIndentResolver());
    resolvers.add(cssPropFactory.createOrclListOrientResolver());
    
    resolvers.add(cssPropFactory.createOrclGridCellsResolver());
    resolvers.add(cssPropFactory.createOrclGridCellSpanResolver());
    resolvers.add(cssPropFactory.createOrclLabelSideResolver());
    
    resolvers.add(cssPropFactory.createListStyleImageResolver());
    resolvers.add(cssPropFactory.createListStylePositionResolver());
    resolvers.add(cssPropFactory.createListStyleTypeResolver());
    
    resolvers.add(cssPropFactory.createMarginResolver("margin-top"));
    resolvers.add(cssPropFactory.createMarginResolver(
                                                 "margin-right"));
    resolvers.add(cssPropFactory.createMarginResolver(
                                                 "margin-bottom"));
    resolvers.add(cssPropFactory.createMarginResolver("margin-left"));

    resolvers.add(cssPropFactory.createPaddingResolver("padding-top"));
    resolvers.add(cssPropFactory.createPaddingResolver(
                                                 "padding-right"));
    resolvers.add(cssPropFactory.createPaddingResolver(
                                                 "padding-bottom"));
    resolvers.add(cssPropFactory.createPaddingResolver("padding-left"));

      // vendor specific
    resolvers.add(cssPropFactory.createOrclBargeInResolver());
    resolvers.add(cssPropFactory.createOrclDateFormatResolver());
    resolvers.add(cssPropFactory.createOrclTimeFormatResolver());
    resolvers.add(cssPropFactory.createOrclDurationFormatResolver());
    resolvers.add(cssPropFactory.createOrclNetFormatResolver());
    resolvers.add(cssPropFactory.createOrclPitchContourResolver());
    resolvers.add(cssPropFactory.createOrclFetchAudioResolver());
    resolvers.add(cssPropFactory.createOrclPhoneticAlphabetResolver());
    resolvers.add(cssPropFactory.createOrclPhonemesResolver());
    resolvers.add(cssPropFactory.createOrclAuralPropsResolver());
  };
  
  /**
   * Creates a new ViewCSSImplementation.
   */
  public ViewCSSImpl(DocumentView doc, XDevice xDevice) 
  {
    super(doc);
    
    // Must be assigned before addRelativeValueResolvers runs, since that method passes xDevice to
    // the height and width resolvers; swapping these two lines would build those resolvers with
    // null.
    this.xDevice = xDevice;
    
    addRelativeValueResolvers();
  }  

  /**
   * Registers the shared resolvers in list order and then the two device-based ones, so each view
   * ends up with the static set plus its own height and width resolvers.
   */
  private void addRelativeValueResolvers()
  {
    for(int i=0;i<resolvers.size();i++)
    {
      addRelativeValueResolver((RelativeValueResolver)resolvers.get(i));
    }
    
    // we add them here as they have extra parameters to them
    
    addRelativeValueResolver(cssPropFactory.createHeightResolver(xDevice));
    addRelativeValueResolver(cssPropFactory.createWidthResolver(xDevice));
  }
  
  /**
   * Does this medialist apply for this Xhtml device
   * @param ml the media list to test
   * @return true if any media query matches the device, or if there is no
   *         device or no media list
   */
  protected boolean mediaMatch(MediaList ml)
  {
    // A view without a device, or a missing or empty list, skips evaluation and falls through to
    // the unconditional match at the end.
    if(xDevice!=null && ml!=null && ml.getLength()!=0)
    {
      // Items are tried in order, and the first one that evaluates true ends the method. For
      // example, in a two-item list where the first item throws and the second evaluates true, the
      // result is true.
      for(int i=0;i<ml.getLength();i++)
      {
        boolean result = false;
        try
        {
          result = (MediaQueryProcessor.getInstance().eval(ml.item(i),xDevice)); 
        }
        catch(MediaQueryException ex)
        {
          // A query the processor cannot evaluate counts as not matching. Its stack trace goes to
          // standard output, and the loop moves on to the next item instead of stopping.
          result = false;
          ex.printStackTrace(System.out);
        }
        
        if(result)
        {
          return true;
        }
        
      }
      
      // no media queries were matched
      return false;
    }
    else
    {
      // if we aren't registered then presume this will be used as a generic stylesheet - so return true.
      return true;
    }
  }
 
}
