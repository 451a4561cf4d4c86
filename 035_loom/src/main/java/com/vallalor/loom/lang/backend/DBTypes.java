/*
 * Enumerates database type codes, each constant carrying a fixed integer code, and maps a few
 * logical datatype names to them. findDbType and findDbTypeName look the name up in an immutable
 * map and fall back to DBTYPE_EMPTY. An unknown or differently cased name therefore yields code 0
 * and the name "DBTYPE_EMPTY".
 */
package com.vallalor.loom.lang.backend;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * This class enumerates DBTypes and provides mapping from DBColumn datatype
 * to DBType.
 */
public enum DBTypes
{
    DBTYPE_EMPTY(0), // 0
    DBTYPE_NULL(1), // 1
    DBTYPE_I2(2), // 2
    DBTYPE_I4(3), // 3
    DBTYPE_R4(4), // 4
    DBTYPE_R8(5), // 5
    DBTYPE_CY(6), // 6
    DBTYPE_DATE(7), // 7
    DBTYPE_BSTR(8), // 8
    DBTYPE_IDISPATCH(9), // 9
    DBTYPE_ERROR(10), // 10
    DBTYPE_BOOL(11), // 11
    DBTYPE_VARIANT(12), // 12
    DBTYPE_IUNKNOWN(13), // 13
    DBTYPE_DECIMAL(14), // 14
    DBTYPE_UI1(17), // 17
    DBTYPE_ARRAY(0x2000), // 8192
    DBTYPE_BYREF(0x4000), // 16384
    DBTYPE_I1(16), // 16
    DBTYPE_UI2(18), // 18
    DBTYPE_UI4(19), // 19
    DBTYPE_I8(20), // 20
    DBTYPE_UI8(21), // 21
    DBTYPE_GUID(72), // 72
    DBTYPE_VECTOR(0x1000), // 4096
    DBTYPE_FILETIME(64), // 64
    DBTYPE_RESERVED(0x8000), // 32768
    DBTYPE_BYTES(128), // 128
    DBTYPE_STR(129), // 129
    DBTYPE_WSTR(130), // 130
    DBTYPE_NUMERIC(131), // 131
    DBTYPE_UDT(132), // 132
    DBTYPE_DBDATE(133), // 133
    DBTYPE_DBTIME(134), // 134
    DBTYPE_DBTIMESTAMP(135), // 135
    DBTYPE_HCHAPTER(136), // 136
    DBTYPE_PROPVARIANT(138), // 138
    DBTYPE_VARNUMERIC(139); // 139

	private static final Map<String, DBTypes> DEFAULT_TYPE_MAP;
	static 
	{
		// date and datetime both map to DBTYPE_DATE, so findDbType returns 7 for either; any name
		// not listed here falls back to DBTYPE_EMPTY.
		DEFAULT_TYPE_MAP = new ImmutableMap.Builder<String, DBTypes>()
				.put("string", DBTYPE_STR)
				.put("real", DBTYPE_R8)
				.put("integer", DBTYPE_I4)
				.put("boolean", DBTYPE_BOOL)
				.put("date", DBTYPE_DATE)
				.put("datetime", DBTYPE_DATE)
                .build();
	}
	
    public static int findDbType(String datatype) {
		return DEFAULT_TYPE_MAP.getOrDefault(datatype, DBTYPE_EMPTY).val;
	}

	public static String findDbTypeName(String datatype) {
		// Returns the constant's name, not its code: findDbTypeName("real") gives "DBTYPE_R8".
		return DEFAULT_TYPE_MAP.getOrDefault(datatype, DBTYPE_EMPTY).name();
	}

	/**
	 * Construct the type.
	 */
	private DBTypes(int val)
    {
		this.val = val;
	}
	
	//
	// member variables
	//
	private final int val;
}
