/*
 * Holds small int constants and int arrays of attribute resource ids laid out like Android
 * styleable tables. Each array lists the attribute ids of one group, and the constants give values
 * or positions used within those groups.
 */
package cn.at.ma.util;

public final class StyleableRes
{

	/**
	 * Values repeat across groups, e.g. flagOne, stateOne and gravityOne are all 1, so compare a
	 * constant only with others of its own group.
	 */
	public static final int flagOne = 0x00000001;
	public static final int flagZero = 0x00000000;
	public static final int stateOne = 0x00000001;
	public static final int stateTwo = 0x00000002;
	public static final int gravityOne = 0x00000001;
	public static final int gravityZero = 0x00000000;
	public static final int gravityFour = 0x00000004;
	public static final int gravityTwo = 0x00000002;
	public static final int gravityThree = 0x00000003;
	public static final int shapeFour = 0x00000004;
	public static final int shapeSix = 0x00000006;
	public static final int shapeZero = 0x00000000;
	public static final int shapeOne = 0x00000001;
	public static final int shapeTwo = 0x00000002;
	public static final int shapeFive = 0x00000005;
	public static final int shapeThree = 0x00000003;
	/**
	 * Each array is in ascending id order, which obtainStyledAttributes expects; an id's position
	 * in its array is the index read from the returned TypedArray.
	 */
	public static final int[] tagFlags = {0x7f010001, 0x7f010002};
	public static final int[] tagGroup = {0x7f010003, 0x7f010004, 0x7f010005};
	public static final int[] tagStyleArray = {0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a};
	/**
	 * The first two ids are lower than the rest, so they stay first to keep ascending order.
	 */
	public static final int[] tagPadding = {0x010100c4, 0x010100f1, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e};
	public static final int[] tagAttrs12 = {0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a};
	public static final int[] tagAttrs8 = {0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022};
	public static final int[] tagAttrs5 = {0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027};
	public static final int[] tagAttrs7 = {0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e};

}
