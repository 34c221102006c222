/*
 * Declares read-only access to a media type and to typed media features looked up by name, with a
 * unit argument for lengths.
 */
package oracle.panama.model;

import java.util.HashSet;

public interface MediaQueriable {

	String getMediaType();
	/**
	 * Tests a given type name, in addition to returning the type through getMediaType.
	 */
	boolean isMediaType(String name);

	int getMediaFeatureInteger(String mediaFeatureName);

	double getMediaFeatureLength(
		String mediaFeatureName,
		String unit);

	boolean getMediaFeatureBoolean(				
		String mediaFeatureName);	

	String getMediaFeatureString(
		String mediaFeatureName);

	HashSet getMediaFeatureSet(
		String mediaFeatureName);

}
