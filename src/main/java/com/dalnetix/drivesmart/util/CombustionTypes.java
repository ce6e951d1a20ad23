package com.dalnetix.drivesmart.util;

import com.dalnetix.drivesmart.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle types: the server's VehicleTypeId and its label, in the order of the selection list.
 */
public class CombustionTypes {

	/**
	 * TYPES and TEXTS are parallel: index i pairs server type TYPES[i] with label TEXTS[i]. Edit
	 * both together.
	 */
	private static final int[] TYPES = {0, 1, 2, 3, 4};
	private static final int[] TEXTS = {R.string.vehicle_type_combustion, R.string.vehicle_type_hybrid,
			R.string.vehicle_type_electric, R.string.vehicle_type_diesel, R.string.vehicle_type_gpl};

	public static List<Integer> getTypesList() {
		List<Integer> list = new ArrayList<Integer>();
		// Labels come out in list order, so a list position maps back to a type through
		// getTypeByIndex.
		for (int text : TEXTS) {
			list.add(text);
		}
		return list;
	}

	/**
	 * List position of a type; an unknown type gives the first position.
	 */
	public static int getIndexByType(int type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				return i;
			}
		}
		return 0;
	}

	public static int getTypeByIndex(int index) {
		// index must be 0..4. Anything else throws ArrayIndexOutOfBoundsException.
		return TYPES[index];
	}

	public static int getText(int type) {
		return TEXTS[getIndexByType(type)];
	}
}
