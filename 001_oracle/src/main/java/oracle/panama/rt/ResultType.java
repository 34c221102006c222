/*
 * Fixed set of eight result kinds, each instance holding an index into names. toString maps that
 * index to its name, and getAllTypes returns every constant in index order.
 */
package oracle.panama.rt;

import java.io.Serializable;

/**
 * Holds information about result type. Includes:
 *  - the index of the result type and its name
 *
 */
public class ResultType
        implements Serializable
{
	/**
	 * Order matches the index constants, so index 5 gives "XHTMLMP" and XHTMLMP.toString() returns
	 * that name.
	 */
	private static String[] names = {
		"XHTMLXForms", "SimpleResult", "AdapterResult",
		"DeviceResult", "BinaryDeviceResult", "XHTMLMP",
		"XAD", "XFXC"};
	public static final int XHTML_INDEX = 0;
	public static final int SIMPLE_INDEX = 1;
	public static final int ADAPTER_INDEX = 2;
	public static final int DEVICE_ML_INDEX = 3;
	public static final int BINARY_INDEX = 4;
	public static final int XHTMLMP_INDEX = 5;
	public static final int XAD_INDEX = 6;
	public static final int XFXC_INDEX = 7;


	public static final ResultType 	XHTML = new ResultType(XHTML_INDEX),
								SIMPLE = new ResultType(SIMPLE_INDEX),
								ADAPTER = new ResultType(ADAPTER_INDEX),
								DEVICE_ML = new ResultType(DEVICE_ML_INDEX),
								BINARY = new ResultType(BINARY_INDEX),
								XHTMLMP = new ResultType(XHTMLMP_INDEX),
								XAD = new ResultType(XAD_INDEX),
								XFXC = new ResultType(XFXC_INDEX);

	private int index;

	private ResultType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String toString() {return names[index];}

	/**
	 * Builds a new array on each call, so a caller may change it without affecting other callers.
	 */
	public ResultType[] getAllTypes() {
		ResultType[] allTypes = {
			XHTML, SIMPLE, ADAPTER, DEVICE_ML, BINARY, XHTMLMP, XAD, XFXC
		};
		return allTypes;
	}
}
