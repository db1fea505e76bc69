/*
 * Holds two fixed tables of integers for other code to read: 356 int constants named attrIndex1 to
 * attrIndex356, and 143 int arrays named idArray1 to idArray143. There are no methods. Every field
 * is a blank static final that the single static initializer assigns exactly once, so all values
 * become readable together when the JVM initializes the class on first use. The int constants hold
 * small non-negative values from 0 to 73, many of them repeated. Each non-empty array lists
 * positive values in strictly ascending order.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would carry no state because every field is static.
 * Readers go through the class name, as in StyleableIds.attrIndex1, and nothing has to be created
 * or set up before the first read.
 */
public final class StyleableIds {
	/**
	 * These ints are blank finals set in the static block, not in their declarations, so they are
	 * not compile-time constant expressions. The compiler does not copy their values into other
	 * classes, and each read is a real field access. The first such read triggers class
	 * initialization. A changed value here therefore reaches callers without recompiling them. For
	 * the same reason, a switch case label cannot name one of these fields.
	 */
	public static final int attrIndex1;
	public static final int attrIndex2;
	public static final int attrIndex3;
	public static final int attrIndex4;
	public static final int attrIndex5;
	public static final int attrIndex6;
	public static final int attrIndex7;
	public static final int attrIndex8;
	public static final int attrIndex9;
	public static final int attrIndex10;
	public static final int attrIndex11;
	public static final int attrIndex12;
	public static final int attrIndex13;
	public static final int attrIndex14;
	public static final int attrIndex15;
	public static final int attrIndex16;
	public static final int attrIndex17;
	public static final int attrIndex18;
	public static final int attrIndex19;
	public static final int attrIndex20;
	public static final int attrIndex21;
	public static final int attrIndex22;
	public static final int attrIndex23;
	public static final int attrIndex24;
	public static final int attrIndex25;
	public static final int attrIndex26;
	public static final int attrIndex27;
	public static final int attrIndex28;
	public static final int attrIndex29;
	public static final int attrIndex30;
	public static final int attrIndex31;
	public static final int attrIndex32;
	public static final int attrIndex33;
	public static final int attrIndex34;
	public static final int attrIndex35;
	public static final int attrIndex36;
	public static final int attrIndex37;
	public static final int attrIndex38;
	public static final int attrIndex39;
	public static final int attrIndex40;
	public static final int attrIndex41;
	public static final int attrIndex42;
	public static final int attrIndex43;
	public static final int attrIndex44;
	public static final int attrIndex45;
	public static final int attrIndex46;
	public static final int attrIndex47;
	public static final int attrIndex48;
	public static final int attrIndex49;
	public static final int attrIndex50;
	public static final int attrIndex51;
	public static final int attrIndex52;
	public static final int attrIndex53;
	public static final int attrIndex54;
	public static final int attrIndex55;
	public static final int attrIndex56;
	public static final int attrIndex57;
	public static final int attrIndex58;
	public static final int attrIndex59;
	public static final int attrIndex60;
	public static final int attrIndex61;
	public static final int attrIndex62;
	public static final int attrIndex63;
	public static final int attrIndex64;
	public static final int attrIndex65;
	public static final int attrIndex66;
	public static final int attrIndex67;
	public static final int attrIndex68;
	public static final int attrIndex69;
	public static final int attrIndex70;
	public static final int attrIndex71;
	public static final int attrIndex72;
	public static final int attrIndex73;
	public static final int attrIndex74;
	public static final int attrIndex75;
	public static final int attrIndex76;
	public static final int attrIndex77;
	public static final int attrIndex78;
	public static final int attrIndex79;
	public static final int attrIndex80;
	public static final int attrIndex81;
	public static final int attrIndex82;
	public static final int attrIndex83;
	public static final int attrIndex84;
	public static final int attrIndex85;
	public static final int attrIndex86;
	public static final int attrIndex87;
	public static final int attrIndex88;
	public static final int attrIndex89;
	public static final int attrIndex90;
	public static final int attrIndex91;
	public static final int attrIndex92;
	public static final int attrIndex93;
	public static final int attrIndex94;
	public static final int attrIndex95;
	public static final int attrIndex96;
	public static final int attrIndex97;
	public static final int attrIndex98;
	public static final int attrIndex99;
	public static final int attrIndex100;
	public static final int attrIndex101;
	public static final int attrIndex102;
	public static final int attrIndex103;
	public static final int attrIndex104;
	public static final int attrIndex105;
	public static final int attrIndex106;
	public static final int attrIndex107;
	public static final int attrIndex108;
	public static final int attrIndex109;
	public static final int attrIndex110;
	public static final int attrIndex111;
	public static final int attrIndex112;
	public static final int attrIndex113;
	public static final int attrIndex114;
	public static final int attrIndex115;
	public static final int attrIndex116;
	public static final int attrIndex117;
	public static final int attrIndex118;
	public static final int attrIndex119;
	public static final int attrIndex120;
	public static final int attrIndex121;
	public static final int attrIndex122;
	public static final int attrIndex123;
	public static final int attrIndex124;
	public static final int attrIndex125;
	public static final int attrIndex126;
	public static final int attrIndex127;
	public static final int attrIndex128;
	public static final int attrIndex129;
	public static final int attrIndex130;
	public static final int attrIndex131;
	public static final int attrIndex132;
	public static final int attrIndex133;
	public static final int attrIndex134;
	public static final int attrIndex135;
	public static final int attrIndex136;
	public static final int attrIndex137;
	public static final int attrIndex138;
	public static final int attrIndex139;
	public static final int attrIndex140;
	public static final int attrIndex141;
	public static final int attrIndex142;
	public static final int attrIndex143;
	public static final int attrIndex144;
	public static final int attrIndex145;
	public static final int attrIndex146;
	public static final int attrIndex147;
	public static final int attrIndex148;
	public static final int attrIndex149;
	public static final int attrIndex150;
	public static final int attrIndex151;
	public static final int attrIndex152;
	public static final int attrIndex153;
	public static final int attrIndex154;
	public static final int attrIndex155;
	public static final int attrIndex156;
	public static final int attrIndex157;
	public static final int attrIndex158;
	public static final int attrIndex159;
	public static final int attrIndex160;
	public static final int attrIndex161;
	public static final int attrIndex162;
	public static final int attrIndex163;
	public static final int attrIndex164;
	public static final int attrIndex165;
	public static final int attrIndex166;
	public static final int attrIndex167;
	public static final int attrIndex168;
	public static final int attrIndex169;
	public static final int attrIndex170;
	public static final int attrIndex171;
	public static final int attrIndex172;
	public static final int attrIndex173;
	public static final int attrIndex174;
	public static final int attrIndex175;
	public static final int attrIndex176;
	public static final int attrIndex177;
	public static final int attrIndex178;
	public static final int attrIndex179;
	public static final int attrIndex180;
	public static final int attrIndex181;
	public static final int attrIndex182;
	public static final int attrIndex183;
	public static final int attrIndex184;
	public static final int attrIndex185;
	public static final int attrIndex186;
	public static final int attrIndex187;
	public static final int attrIndex188;
	public static final int attrIndex189;
	public static final int attrIndex190;
	public static final int attrIndex191;
	public static final int attrIndex192;
	public static final int attrIndex193;
	public static final int attrIndex194;
	public static final int attrIndex195;
	public static final int attrIndex196;
	public static final int attrIndex197;
	public static final int attrIndex198;
	public static final int attrIndex199;
	public static final int attrIndex200;
	public static final int attrIndex201;
	public static final int attrIndex202;
	public static final int attrIndex203;
	public static final int attrIndex204;
	public static final int attrIndex205;
	public static final int attrIndex206;
	public static final int attrIndex207;
	public static final int attrIndex208;
	public static final int attrIndex209;
	public static final int attrIndex210;
	public static final int attrIndex211;
	public static final int attrIndex212;
	public static final int attrIndex213;
	public static final int attrIndex214;
	public static final int attrIndex215;
	public static final int attrIndex216;
	public static final int attrIndex217;
	public static final int attrIndex218;
	public static final int attrIndex219;
	public static final int attrIndex220;
	public static final int attrIndex221;
	public static final int attrIndex222;
	public static final int attrIndex223;
	public static final int attrIndex224;
	public static final int attrIndex225;
	public static final int attrIndex226;
	public static final int attrIndex227;
	public static final int attrIndex228;
	public static final int attrIndex229;
	public static final int attrIndex230;
	public static final int attrIndex231;
	public static final int attrIndex232;
	public static final int attrIndex233;
	public static final int attrIndex234;
	public static final int attrIndex235;
	public static final int attrIndex236;
	public static final int attrIndex237;
	public static final int attrIndex238;
	public static final int attrIndex239;
	public static final int attrIndex240;
	public static final int attrIndex241;
	public static final int attrIndex242;
	public static final int attrIndex243;
	public static final int attrIndex244;
	public static final int attrIndex245;
	public static final int attrIndex246;
	public static final int attrIndex247;
	public static final int attrIndex248;
	public static final int attrIndex249;
	public static final int attrIndex250;
	public static final int attrIndex251;
	public static final int attrIndex252;
	public static final int attrIndex253;
	public static final int attrIndex254;
	public static final int attrIndex255;
	public static final int attrIndex256;
	public static final int attrIndex257;
	public static final int attrIndex258;
	public static final int attrIndex259;
	public static final int attrIndex260;
	public static final int attrIndex261;
	public static final int attrIndex262;
	public static final int attrIndex263;
	public static final int attrIndex264;
	public static final int attrIndex265;
	public static final int attrIndex266;
	public static final int attrIndex267;
	public static final int attrIndex268;
	public static final int attrIndex269;
	public static final int attrIndex270;
	public static final int attrIndex271;
	public static final int attrIndex272;
	public static final int attrIndex273;
	public static final int attrIndex274;
	public static final int attrIndex275;
	public static final int attrIndex276;
	public static final int attrIndex277;
	public static final int attrIndex278;
	public static final int attrIndex279;
	public static final int attrIndex280;
	public static final int attrIndex281;
	public static final int attrIndex282;
	public static final int attrIndex283;
	public static final int attrIndex284;
	public static final int attrIndex285;
	public static final int attrIndex286;
	public static final int attrIndex287;
	public static final int attrIndex288;
	public static final int attrIndex289;
	public static final int attrIndex290;
	public static final int attrIndex291;
	public static final int attrIndex292;
	public static final int attrIndex293;
	public static final int attrIndex294;
	public static final int attrIndex295;
	public static final int attrIndex296;
	public static final int attrIndex297;
	public static final int attrIndex298;
	public static final int attrIndex299;
	public static final int attrIndex300;
	public static final int attrIndex301;
	public static final int attrIndex302;
	public static final int attrIndex303;
	public static final int attrIndex304;
	public static final int attrIndex305;
	public static final int attrIndex306;
	public static final int attrIndex307;
	public static final int attrIndex308;
	public static final int attrIndex309;
	public static final int attrIndex310;
	public static final int attrIndex311;
	public static final int attrIndex312;
	public static final int attrIndex313;
	public static final int attrIndex314;
	public static final int attrIndex315;
	public static final int attrIndex316;
	public static final int attrIndex317;
	public static final int attrIndex318;
	public static final int attrIndex319;
	public static final int attrIndex320;
	public static final int attrIndex321;
	public static final int attrIndex322;
	public static final int attrIndex323;
	public static final int attrIndex324;
	public static final int attrIndex325;
	public static final int attrIndex326;
	public static final int attrIndex327;
	public static final int attrIndex328;
	public static final int attrIndex329;
	public static final int attrIndex330;
	public static final int attrIndex331;
	public static final int attrIndex332;
	public static final int attrIndex333;
	public static final int attrIndex334;
	public static final int attrIndex335;
	public static final int attrIndex336;
	public static final int attrIndex337;
	public static final int attrIndex338;
	public static final int attrIndex339;
	public static final int attrIndex340;
	public static final int attrIndex341;
	public static final int attrIndex342;
	public static final int attrIndex343;
	public static final int attrIndex344;
	public static final int attrIndex345;
	public static final int attrIndex346;
	public static final int attrIndex347;
	public static final int attrIndex348;
	public static final int attrIndex349;
	public static final int attrIndex350;
	public static final int attrIndex351;
	public static final int attrIndex352;
	public static final int attrIndex353;
	public static final int attrIndex354;
	public static final int attrIndex355;
	public static final int attrIndex356;
	/**
	 * The array fields are final only as references: each one always points to the same array
	 * object built in the static block, but its elements can still be written, and every reader in
	 * the same class loader sees that one object. Code that reads these tables should treat the
	 * elements as read-only. Copy an array first, for example with clone(), before sorting or
	 * changing it, since a write would alter the table for every other reader.
	 */
	public static final int[] idArray1;
	public static final int[] idArray2;
	public static final int[] idArray3;
	public static final int[] idArray4;
	public static final int[] idArray5;
	public static final int[] idArray6;
	public static final int[] idArray7;
	public static final int[] idArray8;
	public static final int[] idArray9;
	public static final int[] idArray10;
	public static final int[] idArray11;
	public static final int[] idArray12;
	public static final int[] idArray13;
	public static final int[] idArray14;
	public static final int[] idArray15;
	public static final int[] idArray16;
	public static final int[] idArray17;
	public static final int[] idArray18;
	public static final int[] idArray19;
	public static final int[] idArray20;
	public static final int[] idArray21;
	public static final int[] idArray22;
	public static final int[] idArray23;
	public static final int[] idArray24;
	public static final int[] idArray25;
	public static final int[] idArray26;
	public static final int[] idArray27;
	public static final int[] idArray28;
	public static final int[] idArray29;
	public static final int[] idArray30;
	public static final int[] idArray31;
	public static final int[] idArray32;
	public static final int[] idArray33;
	public static final int[] idArray34;
	public static final int[] idArray35;
	public static final int[] idArray36;
	public static final int[] idArray37;
	public static final int[] idArray38;
	public static final int[] idArray39;
	public static final int[] idArray40;
	public static final int[] idArray41;
	public static final int[] idArray42;
	public static final int[] idArray43;
	public static final int[] idArray44;
	public static final int[] idArray45;
	public static final int[] idArray46;
	public static final int[] idArray47;
	public static final int[] idArray48;
	public static final int[] idArray49;
	public static final int[] idArray50;
	public static final int[] idArray51;
	public static final int[] idArray52;
	public static final int[] idArray53;
	public static final int[] idArray54;
	public static final int[] idArray55;
	public static final int[] idArray56;
	public static final int[] idArray57;
	public static final int[] idArray58;
	public static final int[] idArray59;
	public static final int[] idArray60;
	public static final int[] idArray61;
	public static final int[] idArray62;
	public static final int[] idArray63;
	public static final int[] idArray64;
	public static final int[] idArray65;
	public static final int[] idArray66;
	public static final int[] idArray67;
	public static final int[] idArray68;
	public static final int[] idArray69;
	public static final int[] idArray70;
	public static final int[] idArray71;
	public static final int[] idArray72;
	public static final int[] idArray73;
	public static final int[] idArray74;
	public static final int[] idArray75;
	public static final int[] idArray76;
	public static final int[] idArray77;
	public static final int[] idArray78;
	public static final int[] idArray79;
	public static final int[] idArray80;
	public static final int[] idArray81;
	public static final int[] idArray82;
	public static final int[] idArray83;
	public static final int[] idArray84;
	public static final int[] idArray85;
	public static final int[] idArray86;
	public static final int[] idArray87;
	public static final int[] idArray88;
	public static final int[] idArray89;
	public static final int[] idArray90;
	public static final int[] idArray91;
	public static final int[] idArray92;
	public static final int[] idArray93;
	public static final int[] idArray94;
	public static final int[] idArray95;
	public static final int[] idArray96;
	public static final int[] idArray97;
	public static final int[] idArray98;
	public static final int[] idArray99;
	public static final int[] idArray100;
	public static final int[] idArray101;
	public static final int[] idArray102;
	public static final int[] idArray103;
	public static final int[] idArray104;
	public static final int[] idArray105;
	public static final int[] idArray106;
	public static final int[] idArray107;
	public static final int[] idArray108;
	public static final int[] idArray109;
	public static final int[] idArray110;
	public static final int[] idArray111;
	public static final int[] idArray112;
	public static final int[] idArray113;
	public static final int[] idArray114;
	public static final int[] idArray115;
	public static final int[] idArray116;
	public static final int[] idArray117;
	public static final int[] idArray118;
	public static final int[] idArray119;
	public static final int[] idArray120;
	public static final int[] idArray121;
	public static final int[] idArray122;
	public static final int[] idArray123;
	public static final int[] idArray124;
	public static final int[] idArray125;
	public static final int[] idArray126;
	public static final int[] idArray127;
	public static final int[] idArray128;
	public static final int[] idArray129;
	public static final int[] idArray130;
	public static final int[] idArray131;
	public static final int[] idArray132;
	public static final int[] idArray133;
	public static final int[] idArray134;
	public static final int[] idArray135;
	public static final int[] idArray136;
	public static final int[] idArray137;
	public static final int[] idArray138;
	public static final int[] idArray139;
	public static final int[] idArray140;
	public static final int[] idArray141;
	public static final int[] idArray142;
	public static final int[] idArray143;

	static {
		// The static block runs once, when the JVM initializes the class, and its statements
		// execute top to bottom. Each right-hand side is a literal or a freshly built array, and
		// no assignment reads another field, so reordering the statements gives the same result.
		// Java requires each blank final above to be assigned exactly once here. Deleting an
		// assignment, or adding a second one for the same field, is a compile error, which keeps
		// the declarations and this block in step.
		attrIndex1 = 15;
		// Read in declaration order, several interleaved runs climb by one. attrIndex2, attrIndex9
		// and attrIndex15 hold 39, 40 and 41. Meanwhile attrIndex1, attrIndex8, attrIndex14,
		// attrIndex20, attrIndex26 and attrIndex32 hold 15, 16, 17, 18, 19 and 20.
		attrIndex2 = 39;
		attrIndex3 = 1;
		// Values repeat across fields. attrIndex4 and attrIndex6 both hold 20, attrIndex12 equals
		// attrIndex11 at 21, and attrIndex5, attrIndex10 and attrIndex17 all hold 2. A value read
		// at runtime therefore cannot be mapped back to a single field name, and these ints cannot
		// serve as distinct keys in a map.
		attrIndex4 = 20;
		attrIndex5 = 2;
		attrIndex6 = 20;
		attrIndex7 = 28;
		attrIndex8 = 16;
		attrIndex9 = 40;
		attrIndex10 = 2;
		attrIndex11 = 21;
		attrIndex12 = 21;
		attrIndex13 = 29;
		attrIndex14 = 17;
		attrIndex15 = 41;
		// The first 0 in the block. Zero recurs in many later fields, such as attrIndex21,
		// attrIndex37, attrIndex39 and attrIndex47. Because 0 is also the default an int field
		// holds before this block assigns it, a read made while this class is still initializing,
		// in the same thread, cannot tell a listed 0 from an unassigned field. Once the block
		// finishes, every field holds its listed value.
		attrIndex16 = 0;
		attrIndex17 = 2;
		attrIndex18 = 22;
		attrIndex19 = 30;
		attrIndex20 = 18;
		attrIndex21 = 0;
		attrIndex22 = 1;
		attrIndex23 = 3;
		attrIndex24 = 23;
		attrIndex25 = 31;
		attrIndex26 = 19;
		attrIndex27 = 1;
		attrIndex28 = 2;
		attrIndex29 = 4;
		attrIndex30 = 24;
		attrIndex31 = 32;
		attrIndex32 = 20;
		attrIndex33 = 2;
		attrIndex34 = 5;
		attrIndex35 = 25;
		attrIndex36 = 33;
		attrIndex37 = 0;
		attrIndex38 = 21;
		attrIndex39 = 0;
		attrIndex40 = 3;
		attrIndex41 = 6;
		attrIndex42 = 26;
		attrIndex43 = 34;
		attrIndex44 = 1;
		attrIndex45 = 23;
		attrIndex46 = 1;
		attrIndex47 = 0;
		attrIndex48 = 35;
		attrIndex49 = 2;
		attrIndex50 = 1;
		attrIndex51 = 1;
		attrIndex52 = 0;
		attrIndex53 = 36;
		attrIndex54 = 3;
		attrIndex55 = 0;
		attrIndex56 = 2;
		attrIndex57 = 2;
		attrIndex58 = 1;
		attrIndex59 = 37;
		attrIndex60 = 4;
		attrIndex61 = 1;
		attrIndex62 = 3;
		attrIndex63 = 3;
		attrIndex64 = 0;
		attrIndex65 = 2;
		attrIndex66 = 38;
		attrIndex67 = 5;
		attrIndex68 = 2;
		attrIndex69 = 4;
		attrIndex70 = 4;
		attrIndex71 = 1;
		attrIndex72 = 3;
		// A second rising run starts here. attrIndex73, attrIndex79, attrIndex84 and attrIndex89
		// hold 39, 40, 41 and 42, and the run keeps climbing by one at uneven field spacing
		// through attrIndex207, which holds 61.
		attrIndex73 = 39;
		attrIndex74 = 6;
		attrIndex75 = 0;
		attrIndex76 = 5;
		attrIndex77 = 2;
		attrIndex78 = 4;
		attrIndex79 = 40;
		attrIndex80 = 7;
		attrIndex81 = 7;
		attrIndex82 = 3;
		attrIndex83 = 5;
		attrIndex84 = 41;
		attrIndex85 = 8;
		attrIndex86 = 8;
		attrIndex87 = 4;
		attrIndex88 = 6;
		attrIndex89 = 42;
		attrIndex90 = 9;
		attrIndex91 = 0;
		attrIndex92 = 9;
		attrIndex93 = 5;
		attrIndex94 = 7;
		attrIndex95 = 43;
		attrIndex96 = 10;
		attrIndex97 = 1;
		attrIndex98 = 10;
		attrIndex99 = 6;
		attrIndex100 = 8;
		attrIndex101 = 44;
		attrIndex102 = 11;
		attrIndex103 = 3;
		attrIndex104 = 7;
		attrIndex105 = 9;
		attrIndex106 = 45;
		attrIndex107 = 12;
		attrIndex108 = 4;
		attrIndex109 = 0;
		attrIndex110 = 8;
		attrIndex111 = 10;
		attrIndex112 = 46;
		attrIndex113 = 13;
		attrIndex114 = 5;
		attrIndex115 = 0;
		attrIndex116 = 1;
		attrIndex117 = 9;
		attrIndex118 = 12;
		attrIndex119 = 47;
		attrIndex120 = 14;
		attrIndex121 = 6;
		attrIndex122 = 1;
		attrIndex123 = 2;
		attrIndex124 = 14;
		attrIndex125 = 48;
		attrIndex126 = 15;
		attrIndex127 = 7;
		attrIndex128 = 2;
		attrIndex129 = 3;
		attrIndex130 = 49;
		attrIndex131 = 16;
		attrIndex132 = 8;
		attrIndex133 = 3;
		attrIndex134 = 4;
		attrIndex135 = 0;
		attrIndex136 = 50;
		attrIndex137 = 17;
		attrIndex138 = 9;
		attrIndex139 = 4;
		attrIndex140 = 5;
		attrIndex141 = 51;
		attrIndex142 = 18;
		attrIndex143 = 10;
		attrIndex144 = 6;
		attrIndex145 = 0;
		attrIndex146 = 52;
		attrIndex147 = 19;
		attrIndex148 = 11;
		attrIndex149 = 7;
		attrIndex150 = 1;
		attrIndex151 = 53;
		attrIndex152 = 20;
		attrIndex153 = 12;
		attrIndex154 = 0;
		attrIndex155 = 8;
		attrIndex156 = 2;
		attrIndex157 = 54;
		attrIndex158 = 21;
		attrIndex159 = 13;
		attrIndex160 = 0;
		attrIndex161 = 1;
		attrIndex162 = 9;
		attrIndex163 = 3;
		attrIndex164 = 55;
		attrIndex165 = 22;
		attrIndex166 = 14;
		attrIndex167 = 1;
		attrIndex168 = 2;
		attrIndex169 = 0;
		attrIndex170 = 4;
		attrIndex171 = 56;
		attrIndex172 = 23;
		attrIndex173 = 15;
		attrIndex174 = 3;
		attrIndex175 = 1;
		attrIndex176 = 5;
		attrIndex177 = 57;
		attrIndex178 = 24;
		attrIndex179 = 16;
		attrIndex180 = 0;
		attrIndex181 = 4;
		attrIndex182 = 0;
		attrIndex183 = 2;
		attrIndex184 = 6;
		attrIndex185 = 58;
		attrIndex186 = 25;
		attrIndex187 = 17;
		attrIndex188 = 1;
		attrIndex189 = 5;
		attrIndex190 = 1;
		attrIndex191 = 0;
		attrIndex192 = 7;
		attrIndex193 = 59;
		attrIndex194 = 26;
		attrIndex195 = 18;
		attrIndex196 = 2;
		attrIndex197 = 6;
		attrIndex198 = 2;
		attrIndex199 = 0;
		attrIndex200 = 8;
		attrIndex201 = 60;
		attrIndex202 = 19;
		attrIndex203 = 3;
		attrIndex204 = 3;
		attrIndex205 = 1;
		attrIndex206 = 9;
		attrIndex207 = 61;
		attrIndex208 = 20;
		attrIndex209 = 4;
		attrIndex210 = 0;
		attrIndex211 = 4;
		attrIndex212 = 2;
		attrIndex213 = 10;
		// The rising run resumes at 64 after attrIndex207 held 61. No field in the block holds 62
		// or 63, so the set of attrIndex values is not a contiguous range.
		attrIndex214 = 64;
		attrIndex215 = 21;
		attrIndex216 = 5;
		attrIndex217 = 1;
		attrIndex218 = 6;
		attrIndex219 = 0;
		attrIndex220 = 3;
		attrIndex221 = 11;
		attrIndex222 = 65;
		attrIndex223 = 22;
		attrIndex224 = 6;
		attrIndex225 = 2;
		attrIndex226 = 7;
		attrIndex227 = 4;
		attrIndex228 = 12;
		attrIndex229 = 66;
		attrIndex230 = 0;
		attrIndex231 = 0;
		attrIndex232 = 23;
		attrIndex233 = 7;
		attrIndex234 = 3;
		attrIndex235 = 8;
		attrIndex236 = 5;
		attrIndex237 = 13;
		attrIndex238 = 67;
		attrIndex239 = 1;
		attrIndex240 = 1;
		attrIndex241 = 24;
		attrIndex242 = 8;
		attrIndex243 = 4;
		attrIndex244 = 9;
		attrIndex245 = 0;
		attrIndex246 = 6;
		attrIndex247 = 14;
		attrIndex248 = 68;
		attrIndex249 = 2;
		attrIndex250 = 2;
		attrIndex251 = 25;
		attrIndex252 = 9;
		attrIndex253 = 5;
		attrIndex254 = 10;
		attrIndex255 = 7;
		attrIndex256 = 15;
		attrIndex257 = 69;
		attrIndex258 = 3;
		attrIndex259 = 3;
		attrIndex260 = 26;
		attrIndex261 = 10;
		attrIndex262 = 6;
		attrIndex263 = 8;
		attrIndex264 = 16;
		attrIndex265 = 70;
		attrIndex266 = 4;
		attrIndex267 = 4;
		attrIndex268 = 27;
		attrIndex269 = 11;
		attrIndex270 = 7;
		attrIndex271 = 9;
		attrIndex272 = 17;
		attrIndex273 = 71;
		attrIndex274 = 5;
		attrIndex275 = 5;
		attrIndex276 = 28;
		attrIndex277 = 12;
		attrIndex278 = 8;
		attrIndex279 = 0;
		attrIndex280 = 10;
		attrIndex281 = 18;
		attrIndex282 = 72;
		attrIndex283 = 6;
		attrIndex284 = 6;
		attrIndex285 = 29;
		attrIndex286 = 15;
		attrIndex287 = 9;
		attrIndex288 = 0;
		attrIndex289 = 1;
		attrIndex290 = 11;
		attrIndex291 = 19;
		// 73 is the largest value any attrIndex field holds. Any table indexed by these values
		// needs at least 74 slots to accept every one of them.
		attrIndex292 = 73;
		attrIndex293 = 7;
		attrIndex294 = 7;
		attrIndex295 = 30;
		attrIndex296 = 16;
		attrIndex297 = 10;
		attrIndex298 = 1;
		attrIndex299 = 2;
		attrIndex300 = 12;
		attrIndex301 = 20;
		attrIndex302 = 8;
		attrIndex303 = 8;
		// Another interleaved run. attrIndex295, attrIndex304, attrIndex311, attrIndex320,
		// attrIndex329, attrIndex336, attrIndex343 and attrIndex350 hold 30 through 37 in order.
		attrIndex304 = 31;
		attrIndex305 = 11;
		attrIndex306 = 3;
		attrIndex307 = 13;
		attrIndex308 = 21;
		attrIndex309 = 0;
		attrIndex310 = 9;
		attrIndex311 = 32;
		attrIndex312 = 0;
		attrIndex313 = 12;
		attrIndex314 = 0;
		attrIndex315 = 4;
		attrIndex316 = 14;
		attrIndex317 = 22;
		attrIndex318 = 1;
		attrIndex319 = 10;
		attrIndex320 = 33;
		attrIndex321 = 13;
		attrIndex322 = 1;
		attrIndex323 = 5;
		attrIndex324 = 15;
		attrIndex325 = 23;
		attrIndex326 = 2;
		attrIndex327 = 0;
		attrIndex328 = 11;
		attrIndex329 = 34;
		attrIndex330 = 14;
		attrIndex331 = 6;
		attrIndex332 = 16;
		attrIndex333 = 24;
		attrIndex334 = 1;
		attrIndex335 = 12;
		attrIndex336 = 35;
		attrIndex337 = 15;
		attrIndex338 = 7;
		attrIndex339 = 17;
		attrIndex340 = 25;
		attrIndex341 = 2;
		attrIndex342 = 13;
		attrIndex343 = 36;
		attrIndex344 = 16;
		attrIndex345 = 0;
		attrIndex346 = 8;
		attrIndex347 = 18;
		attrIndex348 = 26;
		attrIndex349 = 14;
		attrIndex350 = 37;
		attrIndex351 = 0;
		attrIndex352 = 19;
		attrIndex353 = 1;
		attrIndex354 = 9;
		attrIndex355 = 19;
		// Last int assignment. Together with attrIndex1 it bounds the 356 int assignments, one for
		// each attrIndex declaration, before the array assignments begin.
		attrIndex356 = 27;
		// Holds 29 values, all upper-range values from 2130968650 upward. Across the block, values
		// fall into two ranges: a lower one from 16842752 to 16844359, and an upper one from
		// 2130968579 to 2130969946. Because the order is ascending, java.util.Arrays.binarySearch
		// returns an element's position directly. For example, binarySearch(idArray1, 2130968650)
		// gives 0 and binarySearch(idArray1, 2130968657) gives 1. An edit that breaks the order
		// would make such searches give wrong answers.
		idArray1 = new int[] {2130968650, 2130968657, 2130968658, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
				2130968918, 2130968959, 2130968981, 2130968982, 2130969014, 2130969135, 2130969143, 2130969152,
				2130969153, 2130969157, 2130969176, 2130969200, 2130969331, 2130969490, 2130969547, 2130969554,
				2130969555, 2130969708, 2130969712, 2130969849, 2130969863};
		// A one-element array, so only index 0 is valid. binarySearch(idArray2, 16842931) returns
		// 0. A key below the element, such as 16842930, returns -1, which encodes insertion point
		// 0 as -(0)-1. A key above it returns -2.
		idArray2 = new int[] {16842931};
		// 16843071 also appears inside larger arrays such as idArray27, idArray39 and idArray133.
		// Arrays share values but never array objects, since each new int[] expression in this
		// block allocates a separate array.
		idArray3 = new int[] {16843071};
		// new int[0] yields an array of length 0. A loop over it runs zero times,
		// Arrays.binarySearch on it returns -1 for any key, and reading index 0 throws
		// ArrayIndexOutOfBoundsException. idArray14 is a separate empty array, so idArray4 ==
		// idArray14 is false even though both have length 0.
		idArray4 = new int[0];
		// Five of its six values also appear in idArray1, but 2130968828 does not, so idArray5 is
		// not a subset of idArray1. Positions also differ: 2130969135 is at index 3 here but at
		// index 13 in idArray1.
		idArray5 = new int[] {2130968650, 2130968657, 2130968828, 2130969135, 2130969712, 2130969863};
		idArray6 = new int[] {2130969043, 2130969183};
		// Mixes both ranges. The single lower-range value, 16842994, comes first, followed by
		// seven upper-range values. Every lower-range value is smaller than every upper-range
		// value, so ascending order always puts lower-range entries at the front of a mixed array.
		idArray7 = new int[] {16842994, 2130968735, 2130968738, 2130969319, 2130969320, 2130969485, 2130969650, 2130969659};
		// Holds the same six values as idArray124, in the same order, but the two are distinct
		// objects. Arrays.equals(idArray8, idArray124) is true while idArray8 == idArray124 is
		// false, so a write into one leaves the other unchanged.
		idArray8 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		// 16843161 sits at index 1 here but at index 0 in idArray10 and idArray125, so a value's
		// position depends on which array holds it. binarySearch(idArray9, 16843161) returns 1,
		// while binarySearch(idArray10, 16843161) returns 0.
		idArray9 = new int[] {16842960, 16843161};
		idArray10 = new int[] {16843161, 16843849, 16843850, 16843851};
		// Nine values: three from the lower range, 16842964, 16843919 and 16844096, followed by
		// six upper-range values. The first upper-range entry, 2130969014, is therefore at index
		// 3.
		idArray11 = new int[] {16842964, 16843919, 16844096, 2130969014, 2130969044, 2130969308, 2130969309, 2130969310,
				2130969698};
		idArray12 = new int[] {2130969689, 2130969690, 2130969694, 2130969695};
		// Three consecutive integers. The position of a value v here is v minus 2130969304, so
		// 2130969305 is at index 1 and binarySearch(idArray13, 2130969306) returns 2.
		idArray13 = new int[] {2130969304, 2130969305, 2130969306};
		idArray14 = new int[0];
		idArray15 = new int[] {16843033, 2130969677, 2130969846, 2130969847};
		idArray16 = new int[] {16843074, 2130969840, 2130969841, 2130969842};
		// Contains only lower-range values: 16842804, then 16843117 through 16843120, then
		// 16843666 and 16843667. 16842804 is also the first element of idArray18, idArray30,
		// idArray87, idArray114, idArray115, idArray134 and idArray136.
		idArray17 = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
		idArray18 = new int[] {16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968994, 2130968995,
				2130968996, 2130968997, 2130968999, 2130969000, 2130969001, 2130969002, 2130969018, 2130969076,
				2130969112, 2130969121, 2130969228, 2130969312, 2130969755, 2130969810};
		// The longest array in the block, with 127 entries: two lower-range values, 16842839 and
		// 16842926, then 125 upper-range values. Many come in runs of consecutive integers, such
		// as 2130968579 through 2130968591 at indices 2 to 14. A value skipped inside a run is
		// simply absent. For example, binarySearch(idArray19, 2130968592) returns -16, which is
		// -(15)-1 because 2130968593 occupies index 15.
		idArray19 = new int[] {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
				2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
				2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
				2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
				2130968610, 2130968611, 2130968616, 2130968618, 2130968619, 2130968620, 2130968621, 2130968641,
				2130968707, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968740, 2130968741,
				2130968775, 2130968786, 2130968841, 2130968842, 2130968843, 2130968845, 2130968846, 2130968847,
				2130968848, 2130968873, 2130968875, 2130968897, 2130968928, 2130968978, 2130968979, 2130968980,
				2130968984, 2130968989, 2130969007, 2130969008, 2130969011, 2130969012, 2130969013, 2130969152,
				2130969170, 2130969315, 2130969316, 2130969317, 2130969318, 2130969321, 2130969322, 2130969323,
				2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969519, 2130969520,
				2130969521, 2130969546, 2130969548, 2130969562, 2130969564, 2130969565, 2130969566, 2130969598,
				2130969599, 2130969600, 2130969601, 2130969669, 2130969670, 2130969719, 2130969778, 2130969780,
				2130969781, 2130969782, 2130969784, 2130969785, 2130969786, 2130969787, 2130969798, 2130969799,
				2130969866, 2130969867, 2130969869, 2130969870, 2130969919, 2130969934, 2130969935, 2130969936,
				2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130969943};
		// All 27 entries are upper-range values. The run 2130968661 to 2130968665 is followed by
		// 2130968667 to 2130968677, so from 2130968667 on a value's index is one less than a plain
		// offset from 2130968661 would give.
		idArray20 = new int[] {2130968639, 2130968651, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968667,
				2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675,
				2130968676, 2130968677, 2130969154, 2130969155, 2130969227, 2130969414, 2130969418, 2130969498,
				2130969500, 2130969917, 2130969918};
		idArray21 = new int[] {16843065, 2130969140, 2130969177, 2130969182, 2130969428, 2130969638, 2130969642, 2130969879,
				2130969882, 2130969889};
		idArray22 = new int[] {2130968617, 2130968659, 2130969014, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066,
				2130969067, 2130969068, 2130969144, 2130969423, 2130969489, 2130969511, 2130969513, 2130969514,
				2130969576};
		idArray23 = new int[] {16843072, 2130968903, 2130969194, 2130969605, 2130969613};
		idArray24 = new int[] {16843039, 16843040, 16843840, 2130968659, 2130968693, 2130968694, 2130968695, 2130968696,
				2130968697, 2130968699, 2130968700, 2130968701, 2130968702, 2130969128, 2130969361, 2130969362,
				2130969363, 2130969511, 2130969513, 2130969514, 2130969518, 2130969605, 2130969613, 2130969637};
		idArray25 = new int[] {2130968622};
		idArray26 = new int[] {2130969561, 2130969636};
		idArray27 = new int[] {16843071, 16843072, 2130968751, 2130968752, 2130968753, 2130968755, 2130968756, 2130968757,
				2130968919, 2130968920, 2130968922, 2130968923, 2130968925};
		// Eleven consecutive integers from 2130968759 to 2130968769 and nothing else. The index of
		// a value v is v minus 2130968759, so 2130968764 sits at index 5.
		idArray28 = new int[] {2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766,
				2130968767, 2130968768, 2130968769};
		idArray29 = new int[] {16843016, 2130968772, 2130968773, 2130968774};
		// Starts with seven lower-range values, from 16842804 to 16843237, so its first
		// upper-range value, 2130968778, is at index 7. The remaining 35 entries are upper-range
		// values, which makes 42 in all.
		idArray30 = new int[] {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968778, 2130968779,
				2130968783, 2130968784, 2130968787, 2130968788, 2130968789, 2130968791, 2130968792, 2130968793,
				2130968794, 2130968795, 2130968796, 2130968797, 2130968802, 2130968803, 2130968804, 2130968806,
				2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130969030,
				2130969141, 2130969158, 2130969162, 2130969580, 2130969605, 2130969613, 2130969646, 2130969800,
				2130969815};
		idArray31 = new int[] {2130968777, 2130968798, 2130968799, 2130968800, 2130969602, 2130969660, 2130969661};
		idArray32 = new int[] {2130969178, 2130969180, 2130969181};
		idArray33 = new int[] {2130968817, 2130968820};
		idArray34 = new int[] {2130968818, 2130969392, 2130969603};
		idArray35 = new int[] {2130968832, 2130968833, 2130968834, 2130968926, 2130969046, 2130969047, 2130969048, 2130969049,
				2130969050, 2130969051, 2130969052, 2130969053, 2130969061, 2130969123, 2130969417, 2130969592,
				2130969594, 2130969699, 2130969849, 2130969851, 2130969852, 2130969859, 2130969862, 2130969865};
		idArray36 = new int[] {2130969242, 2130969243};
		// Contains 16844359, the largest lower-range value anywhere in the block. It still
		// precedes 2130968623 and 2130969223, as ascending order requires.
		idArray37 = new int[] {16843173, 16843551, 16844359, 2130968623, 2130969223};
		idArray38 = new int[] {16843015, 2130968732, 2130968742, 2130968743};
		// idArray39 and idArray42 share most of their values but not all. idArray42 adds 16843189,
		// 16843190, 2130968904 and 2130968976. It omits 2130969262, 2130969285, 2130969556,
		// 2130969557, 2130969892 and 2130969924. Shared values can therefore sit at different
		// positions: 16843551 is at index 13 here but at index 15 in idArray42, after the two
		// added lower-range entries.
		idArray39 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
				16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968627, 2130968630,
				2130968688, 2130968689, 2130968690, 2130968771, 2130968908, 2130968909, 2130968993, 2130969092,
				2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
				2130969101, 2130969102, 2130969103, 2130969104, 2130969106, 2130969107, 2130969108, 2130969109,
				2130969110, 2130969131, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249,
				2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257,
				2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
				2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
				2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
				2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
				2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
				2130969299, 2130969302, 2130969307, 2130969478, 2130969479, 2130969527, 2130969534, 2130969539,
				2130969556, 2130969557, 2130969558, 2130969892, 2130969894, 2130969896, 2130969924};
		// 115 entries. It begins with 16842948, followed by the consecutive lower-range run
		// 16842965 to 16842969, which idArray39 and idArray42 lack. Like those two, it carries a
		// long upper-range run starting at 2130969244.
		idArray40 = new int[] {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
				16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
				16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968688, 2130968689, 2130968690,
				2130968771, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968905, 2130968908,
				2130968909, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
				2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969106, 2130969107,
				2130969108, 2130969109, 2130969110, 2130969131, 2130969236, 2130969244, 2130969245, 2130969246,
				2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
				2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
				2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
				2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
				2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
				2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
				2130969296, 2130969297, 2130969298, 2130969299, 2130969302, 2130969303, 2130969307};
		idArray41 = new int[] {2130968911, 2130969538};
		idArray42 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
				16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
				2130968627, 2130968630, 2130968688, 2130968689, 2130968690, 2130968771, 2130968904, 2130968908,
				2130968909, 2130968976, 2130968993, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
				2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
				2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969131, 2130969244, 2130969245,
				2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
				2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
				2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
				2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
				2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969286, 2130969287,
				2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296,
				2130969297, 2130969298, 2130969299, 2130969302, 2130969307, 2130969478, 2130969479, 2130969527,
				2130969534, 2130969539, 2130969558, 2130969894, 2130969896};
		idArray43 = new int[] {2130969222, 2130969697};
		idArray44 = new int[] {16842931, 2130969239, 2130969240, 2130969241, 2130969290, 2130969300, 2130969301};
		idArray45 = new int[] {2130968638, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960,
				2130968961, 2130968962, 2130969425};
		idArray46 = new int[] {2130968636, 2130968637, 2130968687, 2130968840, 2130968998, 2130969127, 2130969668, 2130969821};
		idArray47 = new int[] {2130969014};
		idArray48 = new int[] {2130968831, 2130969014, 2130969054, 2130969055, 2130969141, 2130969646, 2130969652};
		idArray49 = new int[] {2130968691, 2130968692};
		idArray50 = new int[] {16842766, 2130968659, 2130968660, 2130968706, 2130969014, 2130969030, 2130969069, 2130969070,
				2130969141, 2130969156, 2130969416, 2130969553, 2130969580, 2130969605, 2130969613, 2130969646,
				2130969912};
		idArray51 = new int[] {2130968691};
		idArray52 = new int[] {2130969211, 2130969313};
		idArray53 = new int[] {2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119};
		idArray54 = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969111, 2130969120, 2130969121, 2130969122,
				2130969901};
		idArray55 = new int[] {16843017, 16843264, 2130969125};
		// idArray57 holds these values without the middle one, 16842960. So 16842961 is at index 2
		// here but at index 1 in idArray57.
		idArray56 = new int[] {16842755, 16842960, 16842961};
		idArray57 = new int[] {16842755, 16842961};
		idArray58 = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051};
		idArray59 = new int[] {16843173, 16844052};
		idArray60 = new int[] {2130968625, 2130968703, 2130968726, 2130968927, 2130968948, 2130969171, 2130969172, 2130969173,
				2130969174, 2130969509, 2130969582, 2130969583, 2130969585, 2130969927};
		idArray61 = new int[] {2130969361, 2130969362, 2130969363, 2130969511, 2130969513, 2130969514, 2130969516, 2130969518};
		idArray62 = new int[] {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
				16843560, 16843770, 16843840, 2130968952, 2130969126, 2130969478, 2130969480, 2130969892, 2130969894,
				2130969896};
		// idArray63 and idArray65 both have 21 entries, and their first 16 entries, indices 0 to
		// 15, are equal. From index 16 on they diverge: idArray63 holds 2130969929 through
		// 2130969933, while idArray65 holds 2130969928 through 2130969932. Index 16 therefore
		// reads 2130969929 in idArray63 and 2130969928 in idArray65.
		idArray63 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968952, 2130969126, 2130969478, 2130969480, 2130969894, 2130969896, 2130969929,
				2130969930, 2130969931, 2130969932, 2130969933};
		idArray64 = new int[] {2130968952, 2130968993, 2130969126, 2130969220, 2130969480, 2130969527, 2130969529, 2130969530,
				2130969531, 2130969532, 2130969662, 2130969894};
		idArray65 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968952, 2130969126, 2130969478, 2130969480, 2130969894, 2130969896, 2130969928,
				2130969929, 2130969930, 2130969931, 2130969932};
		idArray66 = new int[] {2130969126, 2130969480, 2130969481, 2130969482, 2130969501, 2130969503, 2130969504, 2130969898,
				2130969899, 2130969900, 2130969921, 2130969922, 2130969923};
		idArray67 = new int[] {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
				2130968688, 2130968689, 2130968690, 2130968771, 2130968908, 2130968909, 2130969131, 2130969244,
				2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
				2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
				2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
				2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
				2130969277, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
				2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294,
				2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969302, 2130969307, 2130969415,
				2130969420, 2130969427, 2130969431};
		idArray68 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048, 2130968982, 2130968987, 2130969421, 2130969643};
		idArray69 = new int[] {16842931, 16842996, 16842997, 16843137};
		idArray70 = new int[] {2130969175, 2130969179, 2130969888};
		idArray71 = new int[] {16843436, 16843437};
		idArray72 = new int[] {2130968652, 2130968653, 2130968654, 2130968655, 2130968659};
		idArray73 = new int[] {2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369};
		idArray74 = new int[] {16843296, 16843916, 2130969006, 2130969655, 2130969656, 2130969657, 2130969658};
		idArray75 = new int[] {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968659, 2130968660, 2130968936,
				2130969014, 2130969157, 2130969159, 2130969160, 2130969161, 2130969163, 2130969164, 2130969580,
				2130969605, 2130969613, 2130969700, 2130969701, 2130969864};
		idArray76 = new int[] {16842766, 2130968776, 2130969602, 2130969661};
		// Contains 2130969946, the largest value in the block, as its last element. Its
		// lower-range entry, 16843277, is its first.
		idArray77 = new int[] {16843277, 2130968659, 2130968965, 2130968966, 2130968967, 2130968968, 2130969495, 2130969563,
				2130969944, 2130969945, 2130969946};
		idArray78 = new int[] {16843191, 16843192, 16843193, 16843194, 2130969192, 2130969204, 2130969205, 2130969212,
				2130969213, 2130969218};
		idArray79 = new int[] {16843237, 2130968754, 2130968778, 2130968780, 2130968781, 2130968782, 2130968783, 2130969580,
				2130969605, 2130969613, 2130969691, 2130969700, 2130969701};
		idArray80 = new int[] {16843015, 2130968732, 2130968734, 2130968736, 2130968737, 2130968742, 2130968770, 2130968785,
				2130969032, 2130969039, 2130969914};
		idArray81 = new int[] {2130969692, 2130969693};
		idArray82 = new int[] {2130968983, 2130968985, 2130968986, 2130968988, 2130969229};
		idArray83 = new int[] {2130968742, 2130969914};
		// Holds only the pair 2130969605 and 2130969613. The same pair also appears together in
		// idArray23, idArray24, idArray30, idArray50, idArray75, idArray79 and several other
		// arrays. idArray99 holds 2130969605 without 2130969613.
		idArray84 = new int[] {2130969605, 2130969613};
		idArray85 = new int[] {2130969825, 2130969826, 2130969827, 2130969828, 2130969883, 2130969884, 2130969885};
		// idArray86 and idArray87 differ only in their first element: 16843958 here and 16842804
		// in idArray87. Indices 1 and 2 hold 16844159 and 2130969312 in both.
		idArray86 = new int[] {16843958, 16844159, 2130969312};
		idArray87 = new int[] {16842804, 16844159, 2130969312};
		idArray88 = new int[] {2130968659, 2130968819, 2130969221};
		idArray89 = new int[] {2130969332, 2130969334, 2130969489, 2130969709, 2130969850};
		idArray90 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
		// 23 entries: thirteen lower-range values from 16842754 to 16843375, then ten upper-range
		// values. The first upper-range entry, 2130968592, is at index 13. Note that 2130968592 is
		// absent from idArray19 even though it falls inside that array's range.
		idArray91 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968624, 2130968912,
				2130969163, 2130969164, 2130969499, 2130969640, 2130969872};
		idArray92 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969552, 2130969702};
		idArray93 = new int[] {2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437};
		idArray94 = new int[] {2130968627, 2130968630, 2130968993, 2130969477, 2130969479, 2130969527, 2130969556, 2130969557,
				2130969558, 2130969894};
		idArray95 = new int[] {2130969502, 2130969505};
		idArray96 = new int[] {2130968633, 2130968949, 2130969236, 2130969438, 2130969478, 2130969647};
		idArray97 = new int[] {2130968969, 2130969237};
		idArray98 = new int[] {2130969752, 2130969753, 2130969754};
		idArray99 = new int[] {16843093, 16843097, 16843173, 2130969360, 2130969605};
		idArray100 = new int[] {2130968615, 2130968659, 2130969014, 2130969190, 2130969191, 2130969196, 2130969197, 2130969201,
				2130969202, 2130969203, 2130969215, 2130969216, 2130969217, 2130969218, 2130969226, 2130969422};
		idArray101 = new int[] {2130969134, 2130969199, 2130969424, 2130969511, 2130969516, 2130969518, 2130969605, 2130969613};
		idArray102 = new int[] {16842931, 16842964, 16842973, 16843039, 2130968710, 2130968985, 2130968986, 2130969004,
				2130969014, 2130969134, 2130969191, 2130969193, 2130969195, 2130969196, 2130969197, 2130969198,
				2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
				2130969214, 2130969216, 2130969218, 2130969219, 2130969422, 2130969605, 2130969613, 2130969703,
				2130969704, 2130969705, 2130969706, 2130969874};
		idArray103 = new int[] {2130968816, 2130969750};
		idArray104 = new int[] {2130968640, 2130968990, 2130968991, 2130968992, 2130969311, 2130969411, 2130969419, 2130969484,
				2130969493, 2130969507, 2130969581, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676,
				2130969875, 2130969876, 2130969877};
		idArray105 = new int[] {16843126, 16843465, 2130969508};
		idArray106 = new int[] {2130969688};
		idArray107 = new int[] {16842972, 16843551, 2130969278, 2130969478, 2130969924};
		idArray108 = new int[] {2130969392};
		idArray109 = new int[] {2130969429, 2130969916};
		idArray110 = new int[] {2130969510, 2130969517};
		idArray111 = new int[] {16842948, 16842987, 16842993, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075,
				2130969238, 2130969579, 2130969667, 2130969678};
		idArray112 = new int[] {2130969184};
		idArray113 = new int[] {2130968698};
		idArray114 = new int[] {16842804, 16843087, 16843088, 2130968659, 2130968970, 2130968972, 2130969014, 2130969124,
				2130969142, 2130969489, 2130969700, 2130969701, 2130969848};
		idArray115 = new int[] {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968628, 2130968629,
				2130968642, 2130968649, 2130968659, 2130968821, 2130968902, 2130968971, 2130969129, 2130969134,
				2130969142, 2130969165, 2130969235, 2130969559, 2130969560, 2130969595, 2130969596, 2130969597,
				2130969707, 2130969716, 2130969913, 2130969925};
		idArray116 = new int[] {2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968937, 2130968938, 2130968939,
				2130968940, 2130968941};
		idArray117 = new int[] {2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130969605,
				2130969613, 2130969700, 2130969701};
		idArray118 = new int[] {16843039, 16843040, 16843840, 2130968659, 2130968693, 2130968930, 2130969605, 2130969613};
		idArray119 = new int[] {16842766, 16842788, 16843078, 16843486, 16843487, 2130969132, 2130969133, 2130969224, 2130969225,
				2130969430, 2130969822, 2130969823, 2130969824, 2130969829, 2130969830, 2130969831, 2130969835,
				2130969836, 2130969837, 2130969838, 2130969839, 2130969843, 2130969844, 2130969845, 2130969879,
				2130969880, 2130969881, 2130969886, 2130969887, 2130969888};
		idArray120 = new int[] {2130969664, 2130969665, 2130969666};
		idArray121 = new int[] {16843039, 2130968613, 2130968631, 2130968656, 2130968659, 2130968660, 2130969014, 2130969412,
				2130969605, 2130969613};
		idArray122 = new int[] {16842930, 16843126, 16843131, 16843362, 2130969547};
		idArray123 = new int[] {16842960, 2130968910};
		idArray124 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
		idArray125 = new int[] {16843161};
		idArray126 = new int[] {2130968973};
		idArray127 = new int[] {16843044, 16843045, 16843074, 2130969649, 2130969671, 2130969717, 2130969718, 2130969720,
				2130969832, 2130969833, 2130969834, 2130969878, 2130969890, 2130969891};
		// A single value that is also the last element of idArray80 and idArray83.
		// binarySearch(idArray128, 2130969914) returns 0.
		idArray128 = new int[] {2130969914};
		idArray129 = new int[] {16842754, 16842994, 16843087};
		// Runs consecutively from 2130969721 to 2130969742 at indices 0 to 21, then continues with
		// 2130969744, 2130969745 and 2130969747 to 2130969749. The offset rule v minus 2130969721
		// gives the right index only up to 2130969742. For example, 2130969744 sits at index 22
		// rather than 23.
		idArray130 = new int[] {2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728,
				2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736,
				2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969744, 2130969745,
				2130969747, 2130969748, 2130969749};
		idArray131 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969112, 2130969121, 2130969755, 2130969810};
		idArray132 = new int[] {2130969805};
		// 74 entries. Seven lower-range values come first, from 16842766 to 16843098, followed by
		// upper-range runs such as 2130968715 to 2130968725 at indices 7 to 17.
		idArray133 = new int[] {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968715, 2130968716,
				2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724,
				2130968725, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968950,
				2130968951, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026,
				2130969027, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969040,
				2130969041, 2130969045, 2130969136, 2130969137, 2130969138, 2130969139, 2130969145, 2130969146,
				2130969149, 2130969150, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969535,
				2130969536, 2130969537, 2130969549, 2130969550, 2130969551, 2130969605, 2130969613, 2130969681,
				2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969713, 2130969714,
				2130969715};
		idArray134 = new int[] {16842804, 2130969028, 2130969029};
		idArray135 = new int[] {16842927, 16843072, 2130968733, 2130968829, 2130968830, 2130968913, 2130968914, 2130968915,
				2130968916, 2130968917, 2130968918, 2130969331, 2130969333, 2130969413, 2130969422, 2130969487,
				2130969488, 2130969547, 2130969708, 2130969710, 2130969711, 2130969849, 2130969853, 2130969854,
				2130969855, 2130969856, 2130969857, 2130969858, 2130969860, 2130969861};
		idArray136 = new int[] {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968659, 2130969645};
		idArray137 = new int[] {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
				16843770, 16843840, 2130969892};
		idArray138 = new int[] {16842960, 2130968648, 2130968906, 2130968907, 2130969009, 2130969237, 2130969475, 2130969527,
				2130969679, 2130969893, 2130969895};
		idArray139 = new int[] {2130968910, 2130969572, 2130969573, 2130969574, 2130969575};
		// Starts with 16842752, the smallest value in the block. It is the only array whose first
		// element is that value.
		idArray140 = new int[] {16842752, 16842970, 2130969512, 2130969515, 2130969820};
		idArray141 = new int[] {16842964, 2130968659, 2130968660};
		idArray142 = new int[] {16842948};
		// Last assignment in the block; once it completes, class initialization finishes and every
		// field holds its listed value. If an allocation here threw, for example an
		// OutOfMemoryError, initialization would fail and later uses of the class in the same
		// class loader would throw NoClassDefFoundError.
		idArray143 = new int[] {16842960, 16842994, 16842995};
	}
}
