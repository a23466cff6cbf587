/*
 * Holds public String constants, each computed once at class initialization by
 * LiteralTable.formatTriple17 from an offset, a length and a third argument. The offsets run
 * without gaps: each one is the previous offset plus its length. The static blocks between the
 * fields make further calls whose results are discarded. Java runs field initializers and static
 * blocks in source order, so the calls happen in ascending offset order. The last two fields come
 * from OpaqueText.token instead.
 */
package app.text;

public class KeyAlgorithmNames
{
	/**
	 * Starts at offset 0 with length 17, so the next field starts at 17.
	 */
	public static final String stringConstant01 = LiteralTable.formatTriple17(0, 17, 74);
	public static final String stringConstant02 = LiteralTable.formatTriple17(17, 17, 93);
	/**
	 * Covers offsets 34 to 55 and keeps no result, which is why stringConstant03 starts at 56.
	 */
	static
	{
		LiteralTable.formatTriple17(34, 22, 70);
	}
	public static final String stringConstant03 = LiteralTable.formatTriple17(56, 20, 3);
	public static final String stringConstant04 = LiteralTable.formatTriple17(76, 20, 28);
	public static final String stringConstant05 = LiteralTable.formatTriple17(96, 20, 6);
	public static final String stringConstant06 = LiteralTable.formatTriple17(116, 20, 62);
	public static final String stringConstant07 = LiteralTable.formatTriple17(136, 20, 32);
	public static final String stringConstant08 = LiteralTable.formatTriple17(156, 20, 36);
	public static final String stringConstant09 = LiteralTable.formatTriple17(176, 21, 48);
	public static final String stringConstant10 = LiteralTable.formatTriple17(197, 21, 110);
	public static final String stringConstant11 = LiteralTable.formatTriple17(218, 21, 37);
	public static final String stringConstant12 = LiteralTable.formatTriple17(239, 21, 73);
	public static final String stringConstant13 = LiteralTable.formatTriple17(260, 21, 60);
	public static final String stringConstant14 = LiteralTable.formatTriple17(281, 20, 101);
	public static final String stringConstant15 = LiteralTable.formatTriple17(301, 17, 105);
	public static final String stringConstant16 = LiteralTable.formatTriple17(318, 17, 123);
	public static final String stringConstant17 = LiteralTable.formatTriple17(335, 19, 73);
	public static final String stringConstant18 = LiteralTable.formatTriple17(354, 19, 100);
	public static final String stringConstant19 = LiteralTable.formatTriple17(373, 19, 57);
	public static final String stringConstant20 = LiteralTable.formatTriple17(392, 19, 56);
	public static final String stringConstant21 = LiteralTable.formatTriple17(411, 11, 106);
	public static final String stringConstant22 = LiteralTable.formatTriple17(422, 11, 41);
	public static final String stringConstant23 = LiteralTable.formatTriple17(433, 11, 89);
	public static final String stringConstant24 = LiteralTable.formatTriple17(444, 11, 98);
	/**
	 * Three calls with discarded results cover 455 to 497, with lengths 19, 12 and 12, so
	 * stringConstant25 starts at 498.
	 */
	static
	{
		LiteralTable.formatTriple17(455, 19, 4);
		LiteralTable.formatTriple17(474, 12, 87);
		LiteralTable.formatTriple17(486, 12, 110);
	}
	public static final String stringConstant25 = LiteralTable.formatTriple17(498, 20, 38);
	public static final String stringConstant26 = LiteralTable.formatTriple17(518, 20, 39);
	public static final String stringConstant27 = LiteralTable.formatTriple17(538, 20, 125);
	public static final String stringConstant28 = LiteralTable.formatTriple17(558, 20, 22);
	public static final String stringConstant29 = LiteralTable.formatTriple17(578, 20, 88);
	/**
	 * Five discarded calls cover 598 to 698, and stringConstant30 starts at 699.
	 */
	static
	{
		LiteralTable.formatTriple17(598, 20, 115);
		LiteralTable.formatTriple17(618, 20, 25);
		LiteralTable.formatTriple17(638, 20, 24);
		LiteralTable.formatTriple17(658, 20, 63);
		LiteralTable.formatTriple17(678, 21, 116);
	}
	public static final String stringConstant30 = LiteralTable.formatTriple17(699, 25, 70);
	/**
	 * 724 + 25 = 749, the start of stringConstant31.
	 */
	static
	{
		LiteralTable.formatTriple17(724, 25, 60);
	}
	public static final String stringConstant31 = LiteralTable.formatTriple17(749, 21, 49);
	public static final String stringConstant32 = LiteralTable.formatTriple17(770, 21, 56);
	public static final String stringConstant33 = LiteralTable.formatTriple17(791, 23, 87);
	public static final String stringConstant34 = LiteralTable.formatTriple17(814, 23, 23);
	public static final String stringConstant35 = LiteralTable.formatTriple17(837, 23, 42);
	public static final String stringConstant36 = LiteralTable.formatTriple17(860, 23, 51);
	public static final String stringConstant37 = LiteralTable.formatTriple17(883, 23, 30);
	public static final String stringConstant38 = LiteralTable.formatTriple17(906, 23, 17);
	public static final String stringConstant39 = LiteralTable.formatTriple17(929, 23, 114);
	public static final String stringConstant40 = LiteralTable.formatTriple17(952, 26, 51);
	public static final String stringConstant41 = LiteralTable.formatTriple17(978, 26, 12);
	public static final String stringConstant42 = LiteralTable.formatTriple17(1004, 26, 27);
	/**
	 * A discarded call still advances the offset: 1030 + 18 gives 1048 for stringConstant43, and
	 * the next block then spans 1066 to 1121.
	 */
	static
	{
		LiteralTable.formatTriple17(1030, 18, 48);
	}
	public static final String stringConstant43 = LiteralTable.formatTriple17(1048, 18, 56);
	static
	{
		LiteralTable.formatTriple17(1066, 18, 83);
		LiteralTable.formatTriple17(1084, 18, 19);
		LiteralTable.formatTriple17(1102, 20, 95);
	}
	public static final String stringConstant44 = LiteralTable.formatTriple17(1122, 22, 122);
	public static final String stringConstant45 = LiteralTable.formatTriple17(1144, 20, 87);
	public static final String stringConstant46 = LiteralTable.formatTriple17(1164, 18, 89);
	static
	{
		LiteralTable.formatTriple17(1182, 12, 117);
	}
	public static final String stringConstant47 = LiteralTable.formatTriple17(1194, 13, 104);
	public static final String stringConstant48 = LiteralTable.formatTriple17(1207, 13, 107);
	/**
	 * Fifteen discarded calls span 1220 to 1557, ending where stringConstant49 starts at 1558.
	 */
	static
	{
		LiteralTable.formatTriple17(1220, 22, 61);
		LiteralTable.formatTriple17(1242, 22, 115);
		LiteralTable.formatTriple17(1264, 22, 88);
		LiteralTable.formatTriple17(1286, 22, 116);
		LiteralTable.formatTriple17(1308, 20, 0);
		LiteralTable.formatTriple17(1328, 22, 104);
		LiteralTable.formatTriple17(1350, 23, 80);
		LiteralTable.formatTriple17(1373, 23, 23);
		LiteralTable.formatTriple17(1396, 22, 0);
		LiteralTable.formatTriple17(1418, 23, 3);
		LiteralTable.formatTriple17(1441, 23, 127);
		LiteralTable.formatTriple17(1464, 22, 65);
		LiteralTable.formatTriple17(1486, 23, 92);
		LiteralTable.formatTriple17(1509, 23, 15);
		LiteralTable.formatTriple17(1532, 26, 93);
	}
	/**
	 * From here the lengths drop to 7 and then 8, so offsets step by those amounts: 1558, 1565,
	 * 1572 and so on.
	 */
	public static final String stringConstant49 = LiteralTable.formatTriple17(1558, 7, 79);
	public static final String stringConstant50 = LiteralTable.formatTriple17(1565, 7, 85);
	public static final String stringConstant51 = LiteralTable.formatTriple17(1572, 7, 31);
	public static final String stringConstant52 = LiteralTable.formatTriple17(1579, 7, 106);
	public static final String stringConstant53 = LiteralTable.formatTriple17(1586, 7, 36);
	public static final String stringConstant54 = LiteralTable.formatTriple17(1593, 7, 101);
	public static final String stringConstant55 = LiteralTable.formatTriple17(1600, 7, 4);
	public static final String stringConstant56 = LiteralTable.formatTriple17(1607, 8, 1);
	public static final String stringConstant57 = LiteralTable.formatTriple17(1615, 8, 31);
	public static final String stringConstant58 = LiteralTable.formatTriple17(1623, 8, 15);
	public static final String stringConstant59 = LiteralTable.formatTriple17(1631, 8, 94);
	public static final String stringConstant60 = LiteralTable.formatTriple17(1639, 8, 83);
	public static final String stringConstant61 = LiteralTable.formatTriple17(1647, 8, 31);
	public static final String stringConstant62 = LiteralTable.formatTriple17(1655, 8, 108);
	static
	{
		LiteralTable.formatTriple17(1663, 8, 27);
	}
	/**
	 * 1663 + 8 = 1671, continuing after the discarded call in the block above.
	 */
	public static final String stringConstant63 = LiteralTable.formatTriple17(1671, 25, 94);
	public static final String stringConstant64 = LiteralTable.formatTriple17(1696, 25, 57);
	public static final String stringConstant65 = LiteralTable.formatTriple17(1721, 20, 113);
	public static final String stringConstant66 = LiteralTable.formatTriple17(1741, 28, 61);
	public static final String stringConstant67 = LiteralTable.formatTriple17(1769, 9, 77);
	public static final String stringConstant68 = LiteralTable.formatTriple17(1778, 9, 42);
	public static final String stringConstant69 = LiteralTable.formatTriple17(1787, 9, 46);
	static
	{
		LiteralTable.formatTriple17(1796, 9, 54);
	}
	public static final String stringConstant70 = LiteralTable.formatTriple17(1805, 9, 21);
	/**
	 * The last discarded calls run from 1814 to 1914, and no later field reads from the
	 * LiteralTable range.
	 */
	static
	{
		LiteralTable.formatTriple17(1814, 9, 101);
		LiteralTable.formatTriple17(1823, 9, 63);
		LiteralTable.formatTriple17(1832, 9, 94);
		LiteralTable.formatTriple17(1841, 21, 94);
		LiteralTable.formatTriple17(1862, 10, 42);
		LiteralTable.formatTriple17(1872, 16, 85);
		LiteralTable.formatTriple17(1888, 10, 102);
		LiteralTable.formatTriple17(1898, 17, 54);
	}
	// Hidden names that only SettingsNode reads (the mask generation OID and its digest's OID).
	public static final String defaultHeaderLabel = OpaqueText.token("KeyAlgorithmNames.defaultHeaderLabel", 0, 0, 0);
	/**
	 * Built by OpaqueText.token from its own qualified name and three zeros, like the field above,
	 * rather than from the LiteralTable offsets.
	 */
	public static final String defaultValueLabel = OpaqueText.token("KeyAlgorithmNames.defaultValueLabel", 0, 0, 0);
}
