package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;

import org.apache.batik.css.value.RelativeValueResolver;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;

/**
 * Factory class for Mosaic CSS properties.
 */
public interface CSSPropertiesFactory {

    /**
     * Creates a volumeValueFactory & assign it to the object's
     * volumeValueFactory.
     */
    ValueFactory createVolumeValueFactory(Parser parser);

    /**
     * Create a Volume Resolver.
     */
    RelativeValueResolver createVolumeResolver();

    /**
     * Creates a speakValueFactory & assign it to the object's
     * speakValueFactory.
     */
    ValueFactory createSpeakValueFactory(Parser parser);
    
    /**
     * Creates a speak Resolver.
     */
    RelativeValueResolver createSpeakResolver();

    /**
     * Creates a speakNumeralValueFactory & assign it to the object's
     * speakNumeralValueFactory.
     */
    ValueFactory createSpeakNumeralValueFactory(Parser parser);
    
    /**
     * Creates a speak numeral Resolver.
     */
    RelativeValueResolver createSpeakNumeralResolver();
    
    /**
     * Creates a speak HeaderValueFactory & assign it to the object's
     * speakHeaderValueFactory.
     */
    ValueFactory createSpeakHeaderValueFactory(Parser parser);
    
    /**
     * Creates a speak Header Resolver.
     */
    RelativeValueResolver createSpeakHeaderResolver();
    
    /**
     * Creates a Pause After ValueFactory & assign it to the object's
     * pauseAfterValueFactory.
     */
    ValueFactory createPauseAfterValueFactory(Parser parser);

    /**
     * Creates pause After Resolver.
     */
    RelativeValueResolver createPauseAfterResolver();
    
    /**
     * Creates Pause Before ValueFactory & assign it to the object's
     * pauseBeforeValueFactory.
     */
    ValueFactory createPauseBeforeValueFactory(Parser parser);
    
    /**
     * Creates pause Before Resolver.
     */
    RelativeValueResolver createPauseBeforeResolver();

    /**
     * Creates speech Rate Factory & assign it to the object's
     * speechRateFactory.
     */
    ValueFactory createSpeechRateValueFactory(Parser parser);
    
    /**
     * Creates speech Rate Resolver.
     */
    RelativeValueResolver createSpeechRateResolver();
    
    /**
     * Creates pitch Value Factory & assign it to the object's
     * pitchValueFactory.
     */
    ValueFactory createPitchValueFactory(Parser parser);
    
    /**
     * Creates pitch Resolver.
     */
    RelativeValueResolver createPitchResolver();

    /**
     * Creates pitch Range Value Factory & assign it to the object's
     * pitchRangeValueFactory.
     */
    ValueFactory createPitchRangeValueFactory(Parser parser);
    
    /**
     * Creates pitch Range Resolver.
     */
    RelativeValueResolver createPitchRangeResolver();

    /**
     * Creates stress Value Factory & assign it to the object's
     * stressValueFactory.
     */
    ValueFactory createStressValueFactory(Parser parser);
    
    /**
     * Creates stress Resolver.
     */
    RelativeValueResolver createStressResolver();
    
    /**
     * Creates voice-family Value Factory & assign it to the object's
     * voiceFamilyFactory.
     */
    ValueFactory createVoiceFamilyValueFactory(Parser parser);

    /**
     * Creates voice-family Resolver.
     */
    RelativeValueResolver createVoiceFamilyResolver();
    
    /**
     * Creates orcl bargeInType Factory and assigns it to the object
     * bargeinValueFactory.
     */

    ValueFactory createOrclBargeInValueFactory(Parser parser);

    /**
     * Creates orcl Barge in Resolver.
     */
    RelativeValueResolver createOrclBargeInResolver();
        
    /**
     * Creates orcl DateFormat Factory and assigns it to the object
     * dateformatValueFactory.
     */

    ValueFactory createOrclDateFormatValueFactory(Parser parser);

    /**
     * Creates  orcl Date Format Resolver.
     */
    RelativeValueResolver createOrclDateFormatResolver();
    
    /**
     * Creates orcl TimeFormat Factory and assigns it to the object
     * timeformatValueFactory.
     */

    ValueFactory createOrclTimeFormatValueFactory(Parser parser);
    
    /**
     * Creates  orcl Time Format Resolver.
     */
    RelativeValueResolver createOrclTimeFormatResolver();
    
    /**
     * Creates orcl DurationFormat Factory and assigns it to the object
     * durationformatValueFactory.
     */

    ValueFactory createOrclDurationFormatValueFactory(Parser parser);
    
    /**
     * Creates  orcl Duration Format Resolver.
     */
    RelativeValueResolver createOrclDurationFormatResolver();
    
    /**
     * Creates orcl NetFormat Factory and assigns it to the object
     * netformatValueFactory.
     */

    ValueFactory createOrclNetFormatValueFactory(Parser parser);

    /**
     * Creates  orcl Net Format Resolver.
     */
    RelativeValueResolver createOrclNetFormatResolver();        

    /**
     * Creates orcl SayAsFormat Factory and assigns it to the object
     * sayasFormatFactory.
     */

    ValueFactory
        createOrclSayAsFormatValueFactory(Parser parser,
                                          ValueFactoryMap props);
    

    /**
     * Creates orcl aural properties Factory and assigns it to the object
     */
    ValueFactory createOrclAuralPropsValueFactory(Parser parser);

    /**
     * Creates  orcl Aural Props Resolver.
     */
    RelativeValueResolver createOrclAuralPropsResolver();        

    /**
     * Creates orcl pitch contour Factory and assigns it to the object
     */
    ValueFactory createOrclPitchContourValueFactory(Parser parser);

    /**
     * Creates  orcl Pitch contour Resolver.
     */
    RelativeValueResolver createOrclPitchContourResolver();        

    /**
     * Creates orcl fetch audio Factory and assigns it to the object
     */
    ValueFactory createOrclFetchAudioValueFactory(Parser parser);

    /**
     * Creates orcl fetch audio Resolver.
     */
    RelativeValueResolver createOrclFetchAudioResolver();          
    
    /**
     * Creates orcl phonetic alphabet Factory and assigns it to the object
     */
    ValueFactory createOrclPhoneticAlphabetValueFactory(Parser parser);

    /**
     * Creates  orcl phonetic alphabet Resolver.
     */
    RelativeValueResolver createOrclPhoneticAlphabetResolver();          

    
    /**
     * Creates orcl phonemes Factory and assigns it to the object
     */
    ValueFactory createOrclPhonemesValueFactory(Parser parser);

    /**
     * Creates orcl phonemes Resolver.
     */
    RelativeValueResolver createOrclPhonemesResolver();             
    /**
     * Creates a Background Attachment Factory & assign it to the object's
     * backgroundAttachmentFactory.
     */
    ValueFactory createBackGroundAttachmentValueFactory(Parser parser);

    /**
     * Creates a Background Attachment Resolver.
     */
    RelativeValueResolver createBackGroundAttachmentResolver();

  	/**
     * Creates a BackGroundColor Factory & assign it to the object's
     * backGroundColorFactory.
     */
    ValueFactory createBackGroundColorValueFactory(Parser parser);


    /**
     * Creates a background color resolver.
     */
    RelativeValueResolver createBackGroundColorResolver();

    /**
     * Creates a BackGroundImage Factory & assign it to the object's
     * backGroundImageFactory.
     */
    ValueFactory createBackGroundImageValueFactory(Parser parser);

    /**
     * Creates a background image resolver.
     */
    RelativeValueResolver createBackGroundImageResolver();
    
    /**
     * Creates a BackGroundRepeat Factory & assign it to the object's
     * backgroundRepeatFactory.
     */
    ValueFactory createBackGroundRepeatValueFactory(Parser parser);

    /**
     * Creates a background repeat resolver.
     */
    RelativeValueResolver createBackGroundRepeatResolver();

    /**
     * Creates a Border Color Factory & assign it to the object's
     * borderColorValueFactory.
     */
    ValueFactory createBorderColorValueFactory(Parser parser, 
                                                       String  propertyName);

    /**
     * Creates a Border Color Resolver.
     */
    RelativeValueResolver createBorderColorResolver(String propertyName);
    
      /**
     * Creates a Border Style Value Factory and assigns it to the 
     * properties map as "border-style" value.
     */
    ValueFactory createBorderStyleValueFactory(Parser parser, 
                                               String  propertyName);
    
    /**
     * Creates a Border Style Relative Value Resolver and assignes it to the
     * peoperties map as "border-style" value.
     */
    RelativeValueResolver createBorderStyleResolver(String property);
    
      /**
     * Creates a Border Width Value Factory and assigns it to the 
     * properties map as "border-width" value.
     */
    ValueFactory createBorderWidthValueFactory(Parser parser, 
                                               String  propertyName);
    

    /**
     * Creates a Border Width Relative Value Resolver and assignes it to the
     * peoperties map as "border-width" value.
     */
    RelativeValueResolver createBorderWidthResolver(String property);

	/**
     * Creates a color Property Factory.
     */
    ValueFactory createColorValueFactory(Parser parser);

    /**
     * Creates a Color Resolver.
     */
    RelativeValueResolver createColorResolver();

    /**
     * Creates a fontFamily Property Factory.
     */
    ValueFactory createFontFamilyValueFactory(Parser parser);
    
    /**
     * Creates a Font Family Resolver.
     */
    RelativeValueResolver createFontFamilyResolver();
    
    
    /**
     * Creates a font Size Property Factory.
     */
    ValueFactory createFontSizeValueFactory(Parser parser);

    /**
     * Creates a Font Size Resolver.
     */
    RelativeValueResolver createFontSizeResolver();

	/**
     * Creates a font Style Property Factory.
     */
    ValueFactory createFontStyleValueFactory(Parser parser);

    /**
     * Creates a Font Style Resolver.
     */
    RelativeValueResolver createFontStyleResolver();

	/**
     * Creates a font Variant Property Factory.
     */
    ValueFactory createFontVariantValueFactory(Parser parser);

    /**
     * Creates a Font Variant Resolver.
     */
    RelativeValueResolver createFontVariantResolver();
	
    /**
     * Creates a font Weight Property Factory.
     */
    ValueFactory createFontWeightFactory(Parser parser);

    /**
     * Creates a Font Weight Resolver.
     */
    RelativeValueResolver createFontWeightResolver();
    
    /**
     * Creates a display Property Factory.
     */
    ValueFactory createDisplayValueFactory(Parser parser);

    /**
     * Creates a Display Resolver.
     */
    RelativeValueResolver createDisplayResolver(); 

    /**
     * Creates a float Property Factory.
     */

    ValueFactory createFloatValueFactory(Parser parser);
    
    /**
     * Creates a Float Resolver.
     */
    RelativeValueResolver createFloatResolver();

    /**
     * Creates a clear Property Factory.
     */

    ValueFactory createClearValueFactory(Parser parser);

    /**
     * Creates a Clear Resolver.
     */
    RelativeValueResolver createClearResolver();     
   
    /**
     * Creates a height Property Factory.
     */

    ValueFactory createHeightValueFactory(Parser parser);

    /**
     * Creates a Height Resolver.
     */
    RelativeValueResolver createHeightResolver(XDevice device);
    

    /**
     * Creates a width Property Factory.
     */

    ValueFactory createWidthValueFactory(Parser parser);

    /**
     * Creates a Width Resolver.
     */
    RelativeValueResolver createWidthResolver(XDevice device);

    /**
     * Creates a Page Break Factory and assigns the 
     * pageBreakValueFactory to the object.
     */
    ValueFactory createPageBreakValueFactory(Parser parser,
                                       String propertyName);


    /**
     * Creates a Page Break Resolver.
     */
    RelativeValueResolver createPageBreakResolver(String propertyName);

    /**
     * Creates a Page Break Inside Factory and assigns the 
     * pageBreakInsideValueFactory to the object.
     */
    ValueFactory createPageBreakInsideValueFactory(Parser parser);


    /**
     * Creates a Page Break Inside Resolver.
     */
    RelativeValueResolver createPageBreakInsideResolver();

    /**
     * Creates a Repeat Lables Factory and assigns it to the object
     * repeatLablesValueFactory.
     */
    ValueFactory createOrclRepeatLabelsValueFactory(Parser parser);

    /**
     * Creates a Repeat Lables Resolver.
     */
    RelativeValueResolver createOrclRepeatLabelsResolver();

    /**
     * Creates Text Align Property Factory.
     */
    ValueFactory createTextAlignValueFactory(Parser parser);

    /**
     * Creates Text Align Resolver.
     */
    RelativeValueResolver createTextAlignResolver();

	/**
     * Creates Text Decoration Property Factory.
     */
    ValueFactory createTextDecorationValueFactory(Parser parser);

    /**
     * Creates Text Decoration Value Resolver.
     */
    RelativeValueResolver createTextDecorationResolver();

    /**
     * Creates Text Transform Property Factory.
     */  
    ValueFactory createTextTransformValueFactory(Parser parser);

    /**
     * Creates Text Transform Value Resolver. 
     */  
    RelativeValueResolver createTextTransformResolver();

	/**
     * Creates Vertical Align Property Factory.
     */
    ValueFactory createVerticalAlignValueFactory(Parser parser);
    
	/**
     * Creates Vertical Align Value Resolver.
     */
    RelativeValueResolver createVerticalAlignResolver();
    
	/**
     * Creates White Space Property Factory.
     */
    ValueFactory createWhiteSpaceValueFactory(Parser parser);
    
	/**
     * Creates White Space Value Resolver.
     */
    RelativeValueResolver createWhiteSpaceResolver();
    
	/**
     * Creates Letter Spacing Property Factory.
     */
    ValueFactory createLetterSpacingValueFactory(Parser parser);
    
	/**
     * Creates Letter Spacing Value Resolver.
     */
    RelativeValueResolver createLetterSpacingResolver();
    
	/**
     * Creates Word Spacing Property Factory.
     */
    ValueFactory createWordSpacingValueFactory(Parser parser);
    
	/**
     * Creates Word Spacing Value Resolver.
     */
    RelativeValueResolver createWordSpacingResolver();
	
    /**
     * Creates Text Indent Property Factory.
     */ 
    ValueFactory createTextIndentValueFactory(Parser parser);    

    /**
     * Creates Text Indent Value Resolver.
     */ 
    RelativeValueResolver createTextIndentResolver();

    /**
     * Creates a Grid Cells Factory and assigns it 
     * to the object's gridcellsValueFactory.
     */
    ValueFactory createOrclGridCellsValueFactory(Parser parser);

    /**
     * Creates a Grid Cells Resolver.
     */
    RelativeValueResolver createOrclGridCellsResolver();
    
    /**
     * Creates a List Orientation Factory and assigns it 
     * to the object's orientationValueFactory.
     */
    ValueFactory createOrclListOrientValueFactory(Parser parser);

    /**
     * Creates a List Oritentation Resolver.
     */
    RelativeValueResolver createOrclListOrientResolver();

    /**
     * Creates a Grid Cell Span Factory and assigns it 
     * to the object's gridcellspanValueFactory.
     */
    ValueFactory createOrclGridCellSpanValueFactory(Parser parser);

    /**
     * Creates a Grid Cell Span Resolver.
     */
    RelativeValueResolver createOrclGridCellSpanResolver();

    /**
     * Creates a Label Side Factory and assigns it 
     * to the object's orclLabelSideValueFactory.
     */
    ValueFactory createOrclLabelSideValueFactory(Parser parser);

    /**
     * Creates a Label Side Resolver.
     */
    RelativeValueResolver createOrclLabelSideResolver();
 
    /**
     * Creates a Table Column Definition Factory and assigns it to
     * orclTableColValueFactory.
     */
    ValueFactory createOrclTableColValueFactory(Parser parser);

    /**
     * Creates a Table Column Defnition Resolver.
     */
    RelativeValueResolver createOrclTableColResolver();

    /**
     * Creates a List Style Image Factory and assigns it to
     * listStyleImageValueFactory.
     */
    ValueFactory createListStyleImageValueFactory(Parser parser);


    /**
     * Creates a List Style Image Resolver.
     */
    RelativeValueResolver createListStyleImageResolver();

    /**
     * Creates a Position Factory and assigns it to
     * listStylePositionFactory.
     */
    ValueFactory createListStylePositionValueFactory(Parser parser);

    /**
     * Creates a Style Position Resolver.
     */
    RelativeValueResolver createListStylePositionResolver();

    /**
     * Creates a List Style Type Factory and assigns it to
     * listStyleTypeValueFactory
     */
    ValueFactory createListStyleTypeValueFactory(Parser parser);

    /**
     * Creates a List Style Type Resolver.
     */
    RelativeValueResolver createListStyleTypeResolver();

    /**
     * Creates a Margin Factory and assigns it to
     * orclMarginValueFactory.
     */
    ValueFactory createMarginValueFactory(Parser parser, 
                                          String  propertyName);

        
	/**
     * Creates a Margin Resolver
     */
    RelativeValueResolver createMarginResolver(String propertyName);
           
    /**
     * Creates a Padding Factory and assigns it to
     * orclPaddingValueFactory.
     */
    ValueFactory createPaddingValueFactory(Parser parser, 
                                          String  propertyName);
    /**
     * Creates a Padding Resolver
     */
    RelativeValueResolver createPaddingResolver(String propertyName);

}
