/*
 * Holds two fixed integer arrays, viewAttrIds and themeAttrIds, as shared static constants.
 */
package unnamed;

public abstract class AttrIds {
    public static final int[] viewAttrIds = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903288, 2130903297, 2130903298, 2130903299, 2130903680};
    public static final int[] themeAttrIds = {2130903290, 2130903291, 2130903292, 2130903293, 2130903294, 2130903295, 2130903296};
}
