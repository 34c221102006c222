package oracle.wireless.spatial.yp;

import java.io.Serializable;
import java.util.Vector;

import oracle.wireless.spatial.SpatialManager;

/**
 * An instance of this class represents a specific category in the Yellow
 * Pages. An example of a Yellow Pages category would be "Grocery
 * Stores".
 */
public class YPCategory implements Serializable {
    /**
     * The name is the only state, so a serialized category carries just this string; parent and
     * children are always fetched from SpatialManager.getYPFinder() when asked for.
     */
    private final String m_name;

    public YPCategory(String name) {
        m_name = name;
    }

    /**
     * Gives the name of the YPCategory. For example, if the catagory is for Grocery Stores,
     * the name would be "Grocery Stores".
     * @return a String representing the name of the YPCategory instance
     */
    public String getName() {
        return m_name;
    }

    /**
     * Gives the fully qualified name of the YPCategory. Currently this is
     * the same as the name.
     *
     * @return the fully qualified name for this category
     */
    public String getFullyQualifiedName() {
        return m_name;
    }

    /**
     * Creates a YPCategory instance from a fully qualified name.
     *
     * @return The YPCategory instance based on the name.
     * @param fullyQualifiedName A String representing the fullyQualifiedName of a YPCategory.
     */
    public static YPCategory fromFullyQualifiedName(String fullyQualifiedName) {
	// Builds a new instance from the string alone on every call, without consulting any finder, so
	// an unknown name still yields a category.
	return new YPCategory(fullyQualifiedName);
    }


    /**
     * Gives the instances of YPCategory, this category and all of its
     * descendants, that have the specified value as part of their name.
     * The matching ignores case.
     *
     * @return A YPCategory array of categories matching the name
     * @param name The name to match categories against
     */
    public YPCategory[] getCategoriesMatchingName(String name) {
	// Copies the Vector into a typed array in depth-first order: this category first, then each
	// child's subtree in the order the finder returns them. With no match the result is an empty
	// array, never null.
	int i=0;
	Vector returnVector = new Vector();
	addCategoriesMatchingName(name, returnVector);
	YPCategory returnArray[] = new YPCategory[returnVector.size()];
	for (i=0; i<returnArray.length; i++)
	    returnArray[i] = (YPCategory)returnVector.elementAt(i);
	return returnArray;
    }

    private void addCategoriesMatchingName(String name, Vector result) {
	// Case-insensitive substring test: both sides are upper-cased with the default locale, so
	// "grocery" matches "Grocery Stores". The name must not be null, or toUpperCase throws
	// NullPointerException.
	if (getName().toUpperCase().indexOf(name.toUpperCase())>=0)
		result.addElement(this);
        // Each level asks the finder again, so one search costs one finder call per category in
        // the subtree. A null array and null entries are both skipped.
        YPCategory childCats[] = getSubCategories();
	int j=0;
	if (childCats!=null) {
	    for (j=0; j<childCats.length; j++)
		if (childCats[j]!=null)
		    childCats[j].addCategoriesMatchingName(name, result);
	}
    }

    /**
     * Gives the categories that are children of this category.
     *
     * @return A YPCategory array of the subcategories of this category, or
     * null if none exist.
     */
    public YPCategory[] getSubCategories() {
	// Nothing is cached; every call goes to the current finder, so results follow whatever
	// SpatialManager returns at that moment.
	return SpatialManager.getYPFinder().getSubCategories(this);
    }
   /**
     * Gives the matching category based in the given name, searching
     * among the subcategories of this category, or null if none exist.
     * Looks only immediate children, and performs a match.
     *
     * @param name Name of the given category to be matched
     * @return The matching subcategory of this category, or
     * null if none exist.
     */
    public YPCategory getSubCategory(String name) {
	return SpatialManager.getYPFinder().getSubCategory(this, name);
    }

    /**
     * Gives the YPCategory by which this category is an immediate child.
     *
     * @return The YPCategory in which the hierarchy represented by this
     * category was derived.
     */
    public YPCategory getParentCategory() {
	return SpatialManager.getYPFinder().getParentCategory(this);
    }

    /**
     * Indicates whether this category is a leaf on the tree.
     *
     * @return A boolean indication of whether this category is a leaf node.
     */
    public boolean isLeaf() {
	// Only a null result counts as a leaf; an empty array from the finder makes this return false.
	YPCategory getSubs[] = getSubCategories();
	if (getSubs==null)
	    return true;
	return false;
    }


    /**
     * Indicates whether this category is the root of a category tree.
     *
     * @return A boolean indication of whether this category is a root node.
     */
    public boolean isRoot() {
	// Root exactly when the finder reports no parent for this category.
	YPCategory getParent = getParentCategory();
	if (getParent==null)
	    return true;
	return false;
    }

    /**
     * After each replacement the search resumes just past the inserted text, so a newSeq that
     * contains oldSeq is not rescanned. For example, ("a.b.c", ".", "/") gives "a/b/c", and ("ab",
     * "a", "aa") gives "aab".
     */
    private static String substitute(String source, String oldSeq, String newSeq) {
        int pos;
	String result = source;
	for (pos = 0; (pos=result.indexOf(oldSeq, pos))>=0; pos+=newSeq.length())
	    result = result.substring(0, pos)+newSeq+result.substring(pos+oldSeq.length());
	return result;
    }

    /**
     * Returns the same string that fromFullyQualifiedName accepts, so a round trip through
     * toString rebuilds a category with an equal name, as a separate object.
     */
    public String toString() {
        return getFullyQualifiedName();
    }
}
