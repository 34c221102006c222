package oracle.wireless.spatial.yp;

import java.util.Vector;

/**
 * This class provides access to searching and reterival of a Yellow Pages
 * database, including searching for businesses by category, name, telephone
 * number, distance, and area contained.
 */
public interface YPFinder extends YPFinderSimple {


        /**
         * Provides a YPCategory that represents the root level, so that
         * navigation from any category provided by this YPFinder implementation
         * will eventually arrive at the same root element.
         * @return the root category from which this implementation provides access to all.
         */
        public YPCategory getCategoryAtRoot();

        /**
         * Provides starting at the top to get to a specific category.
         * @param categoryPath A list of Strings representing the category to search from the root.
         * @return YPCategory that represents the category at the given path
         */
        public YPCategory getCategoryAtPath(String[] categoryPath);

        /**
         * Gives the category based on the id and id type provided.
         *
         * @param id A String containing lookup data.
         * @param type A String containing the type of lookup being performed.
         * @return The YPCategory that matches the provided data and type, or null if none.  If multiple
         * matches are possible, the first will be returned.
         */
        public YPCategory getCategoryByID(String id, String type);

        /**
         * Gives all categories based on the id and id type provided.
         *
         * @param id A String containing lookup data.
         * @param type A String containing the type of lookup being performed.
         * @return YPCategory vector for all of the categories that match the given information.
         */
        public Vector getCategoriesByID(String id, String type);

        /**
         * Gives parent category for the category passed.
         *
         * @param category YPCategory used to search for parent category
         * @return YPCategory of the parent category
         */
        public YPCategory getParentCategory(YPCategory category);

    /**
         * Gives sub categories for the category passed.
         *
         * @param category YPCategory used to search for sub categories
         * @return YPCategory[] of all sub categories
         */
        public YPCategory[] getSubCategories(YPCategory category);

        /**
         * Gives the matching category based in the given name.
         *
         * @param category Category to be searched.
         * @param name Name of the given category to be matched
         * @return A YPCategory of matching categories, or
         * null if no match is found. Looks only immediate children, and performs a match.
         */
        public YPCategory getSubCategory(YPCategory category, String name);

        /**
         * Finder-side form of YPCategory.getCategoriesMatchingName with the starting category
         * passed in. YPCategory's own method never calls this one; it walks the tree itself
         * through getSubCategories, so an implementation here that matches differently gives
         * results that differ from the category method.
         */
        public YPCategory[] getCategoriesMatchingName(YPCategory topLevel, String name);

        /**
         * Finder-side form of the static YPCategory.fromFullyQualifiedName. The static method only
         * wraps the string and never consults a finder; this one lets the implementation resolve
         * the name against its own category data.
         */
        public YPCategory fromFullyQualifiedName(String fullyQualifiedName);

}
