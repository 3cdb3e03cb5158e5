/*
 * Holds fixed integer identifiers, grouped into nested holder classes that only carry static
 * constants. In each nested class except Styleable, every value shares one upper 16-bit half
 * (0x7f01 in Attr, 0x7f03 in Layout, 0x7f10 in Integer, and so on), while the lower half rises
 * with gaps. So a value's upper half shows which class declared it. Styleable ties the groups
 * together: its int arrays list values, many equal to Layout constants, and each array is followed
 * by int constants that give positions in that array. Scalar fields are compile-time constants, so
 * code that uses them holds its own copy of each number.
 */
package app.resources;

/** Resource identifiers, one nested class per resource type. */
public final class AppResources {
    /**
     * The private constructor, together with final on the class, keeps AppResources from being
     * instantiated or subclassed outside this file. It serves only as a namespace, and every
     * nested holder below repeats the same private-constructor pattern.
     */
    private AppResources() { }
    
    /**
     * Ten constants, a through j, take the consecutive values 0x7f010000 to 0x7f010009 with no
     * gaps. None of these values appears in any Styleable array: every 0x7f-prefixed array entry
     * there starts with 0x7f03, the half used by Layout.
     */
    public static final class Attr {
        private Attr() { }

        /**
         * Each scalar here is a static final int set from a literal, which Java treats as a
         * compile-time constant. Java copies the number into every class that names it when that
         * class is compiled. Changing a value here has no effect on such a class until it is
         * recompiled, and a stale copy would then disagree with the arrays in Styleable, which are
         * read at run time.
         */
        public static final int a = 0x7f010000;
        public static final int b = 0x7f010001;
        public static final int c = 0x7f010002;
        public static final int d = 0x7f010003;
        public static final int e = 0x7f010004;
        public static final int f = 0x7f010005;
        public static final int g = 0x7f010006;
        public static final int h = 0x7f010007;
        public static final int i = 0x7f010008;
        public static final int j = 0x7f010009;
    }
    
    /**
     * Layout is the largest holder, spanning 0x7f030000 to 0x7f030160. Name order matches value
     * order throughout it, but values skip often, so the next name is not always the next number.
     * Its values are the ones the Styleable arrays reference. For example, Styleable.a's first
     * entry, 0x7f03002c, is Layout.R.
     */
    public static final class Layout {
        private Layout() { }
        /**
         * Names run a to z, then A to Z, then a0 to Z0, a1 and onward. The letter cycles again
         * with a rising digit suffix each time the alphabet is used up, so the digit says nothing
         * about the value.
         */
        public static final int a = 0x7f030000;
        public static final int b = 0x7f030001;
        public static final int c = 0x7f030002;
        public static final int d = 0x7f030003;
        public static final int e = 0x7f030004;
        public static final int f = 0x7f030005;
        public static final int g = 0x7f030006;
        public static final int h = 0x7f030007;
        public static final int i = 0x7f030008;
        public static final int j = 0x7f030009;
        public static final int k = 0x7f03000a;
        public static final int l = 0x7f03000b;
        public static final int m = 0x7f03000c;
        public static final int n = 0x7f03000d;
        public static final int o = 0x7f03000e;
        public static final int p = 0x7f03000f;
        public static final int q = 0x7f030010;
        public static final int r = 0x7f030011;
        public static final int s = 0x7f030012;
        public static final int t = 0x7f030013;
        public static final int u = 0x7f030014;
        public static final int v = 0x7f030015;
        public static final int w = 0x7f030016;
        public static final int x = 0x7f030017;
        public static final int y = 0x7f030018;
        public static final int z = 0x7f030019;
        /**
         * The run continues without a break across the change of case: z is 0x7f030019 and A is
         * 0x7f03001a. The same holds on through N at 0x7f030027.
         */
        public static final int A = 0x7f03001a;
        public static final int B = 0x7f03001b;
        public static final int C = 0x7f03001c;
        public static final int D = 0x7f03001d;
        public static final int E = 0x7f03001e;
        public static final int F = 0x7f03001f;
        public static final int G = 0x7f030020;
        public static final int H = 0x7f030021;
        public static final int I = 0x7f030022;
        public static final int J = 0x7f030023;
        public static final int K = 0x7f030024;
        public static final int L = 0x7f030025;
        public static final int M = 0x7f030026;
        public static final int N = 0x7f030027;
        /**
         * O jumps from N's 0x7f030027 to 0x7f030029, so no Layout constant has the value
         * 0x7f030028. O and P are the first two entries of Styleable.P2.
         */
        public static final int O = 0x7f030029;
        public static final int P = 0x7f03002a;
        public static final int Q = 0x7f03002b;
        /**
         * R, S and T (0x7f03002c to 0x7f03002e) are the first three entries of Styleable.a. R and
         * S also open Styleable.J, so one value can sit in several arrays.
         */
        public static final int R = 0x7f03002c;
        public static final int S = 0x7f03002d;
        public static final int T = 0x7f03002e;
        public static final int U = 0x7f03002f;
        public static final int V = 0x7f030030;
        public static final int W = 0x7f030031;
        /**
         * X is 0x7f030037, after W at 0x7f030031, so 0x7f030032 to 0x7f030036 have no name here. X
         * is entry 38 of Styleable.t0, which Styleable.g1 = 38 points at.
         */
        public static final int X = 0x7f030037;
        public static final int Y = 0x7f03003b;
        public static final int Z = 0x7f03003c;
        /**
         * Suffixed names start here with a0 at 0x7f03003d, right after Z at 0x7f03003c. The suffix
         * only continues the naming cycle and does not restart the value count.
         */
        public static final int a0 = 0x7f03003d;
        public static final int b0 = 0x7f03003e;
        public static final int c0 = 0x7f03003f;
        public static final int d0 = 0x7f030040;
        public static final int e0 = 0x7f030041;
        public static final int f0 = 0x7f030043;
        public static final int g0 = 0x7f030044;
        public static final int h0 = 0x7f030045;
        public static final int i0 = 0x7f030046;
        /**
         * j0 jumps to 0x7f030054 from i0's 0x7f030046, leaving thirteen unnamed values between
         * them. h0 and i0, just before the gap, are the two Layout entries of Styleable.L2.
         */
        public static final int j0 = 0x7f030054;
        public static final int k0 = 0x7f030055;
        public static final int l0 = 0x7f030058;
        public static final int m0 = 0x7f030059;
        public static final int n0 = 0x7f03005a;
        public static final int o0 = 0x7f03005b;
        public static final int p0 = 0x7f03005e;
        public static final int q0 = 0x7f03005f;
        public static final int r0 = 0x7f030060;
        public static final int s0 = 0x7f030061;
        public static final int t0 = 0x7f030062;
        public static final int u0 = 0x7f030063;
        public static final int v0 = 0x7f030064;
        public static final int w0 = 0x7f030065;
        public static final int x0 = 0x7f030066;
        public static final int y0 = 0x7f030068;
        public static final int z0 = 0x7f030069;
        public static final int A0 = 0x7f03006a;
        public static final int B0 = 0x7f03006b;
        public static final int C0 = 0x7f03006c;
        public static final int D0 = 0x7f03006d;
        public static final int E0 = 0x7f03006e;
        public static final int F0 = 0x7f03006f;
        public static final int G0 = 0x7f030076;
        public static final int H0 = 0x7f03007b;
        public static final int I0 = 0x7f03007c;
        public static final int J0 = 0x7f03007d;
        public static final int K0 = 0x7f03007e;
        public static final int L0 = 0x7f03007f;
        public static final int M0 = 0x7f030080;
        public static final int N0 = 0x7f030081;
        public static final int O0 = 0x7f030082;
        public static final int P0 = 0x7f030083;
        public static final int Q0 = 0x7f030085;
        public static final int R0 = 0x7f030086;
        public static final int S0 = 0x7f030087;
        public static final int T0 = 0x7f030088;
        public static final int U0 = 0x7f030089;
        public static final int V0 = 0x7f03008a;
        public static final int W0 = 0x7f03008b;
        public static final int X0 = 0x7f03008c;
        public static final int Y0 = 0x7f03008f;
        /**
         * Z0 (0x7f03009b) follows Y0 (0x7f03008f) after a gap of eleven values. Y0 is the first
         * entry of Styleable.Q, and Z0 is the sixth entry of Styleable.P2.
         */
        public static final int Z0 = 0x7f03009b;
        public static final int a1 = 0x7f03009c;
        public static final int b1 = 0x7f03009f;
        public static final int c1 = 0x7f0300a0;
        public static final int d1 = 0x7f0300a4;
        public static final int e1 = 0x7f0300a5;
        public static final int f1 = 0x7f0300a6;
        public static final int g1 = 0x7f0300a7;
        public static final int h1 = 0x7f0300aa;
        public static final int i1 = 0x7f0300ab;
        public static final int j1 = 0x7f0300ac;
        public static final int k1 = 0x7f0300af;
        public static final int l1 = 0x7f0300b2;
        public static final int m1 = 0x7f0300ba;
        public static final int n1 = 0x7f0300c5;
        public static final int o1 = 0x7f0300c6;
        public static final int p1 = 0x7f0300c7;
        public static final int q1 = 0x7f0300c8;
        public static final int r1 = 0x7f0300c9;
        public static final int s1 = 0x7f0300ca;
        public static final int t1 = 0x7f0300cb;
        public static final int u1 = 0x7f0300cc;
        public static final int v1 = 0x7f0300cd;
        public static final int w1 = 0x7f0300ce;
        public static final int x1 = 0x7f0300cf;
        public static final int y1 = 0x7f0300d1;
        public static final int z1 = 0x7f0300d2;
        public static final int A1 = 0x7f0300d5;
        public static final int B1 = 0x7f0300d6;
        public static final int C1 = 0x7f0300d8;
        public static final int D1 = 0x7f0300d9;
        public static final int E1 = 0x7f0300da;
        public static final int F1 = 0x7f0300db;
        public static final int G1 = 0x7f0300dc;
        public static final int H1 = 0x7f0300dd;
        public static final int I1 = 0x7f0300de;
        public static final int J1 = 0x7f0300df;
        public static final int K1 = 0x7f0300e0;
        public static final int L1 = 0x7f0300e1;
        public static final int M1 = 0x7f0300e2;
        public static final int N1 = 0x7f0300e3;
        public static final int O1 = 0x7f0300e4;
        public static final int P1 = 0x7f0300e5;
        public static final int Q1 = 0x7f0300e7;
        public static final int R1 = 0x7f0300e8;
        public static final int S1 = 0x7f0300e9;
        public static final int T1 = 0x7f0300ea;
        public static final int U1 = 0x7f0300eb;
        public static final int V1 = 0x7f0300ec;
        public static final int W1 = 0x7f0300ed;
        public static final int X1 = 0x7f0300ee;
        public static final int Y1 = 0x7f0300f5;
        public static final int Z1 = 0x7f0300f6;
        public static final int a2 = 0x7f0300f7;
        public static final int b2 = 0x7f0300f8;
        public static final int c2 = 0x7f0300f9;
        public static final int d2 = 0x7f0300fa;
        public static final int e2 = 0x7f0300fb;
        public static final int f2 = 0x7f0300fc;
        public static final int g2 = 0x7f0300fd;
        public static final int h2 = 0x7f0300ff;
        public static final int i2 = 0x7f030101;
        public static final int j2 = 0x7f030102;
        public static final int k2 = 0x7f030103;
        public static final int l2 = 0x7f030104;
        public static final int m2 = 0x7f030105;
        public static final int n2 = 0x7f030107;
        public static final int o2 = 0x7f03010d;
        public static final int p2 = 0x7f03010e;
        public static final int q2 = 0x7f03010f;
        public static final int r2 = 0x7f030110;
        public static final int s2 = 0x7f030111;
        public static final int t2 = 0x7f030112;
        public static final int u2 = 0x7f030113;
        public static final int v2 = 0x7f030114;
        public static final int w2 = 0x7f030115;
        public static final int x2 = 0x7f030116;
        public static final int y2 = 0x7f030117;
        /**
         * z2 jumps to 0x7f030128 from y2's 0x7f030117. The value 0x7f030128 is the second entry of
         * both Styleable.q0 and Styleable.S4, so it is read through Styleable.s0 in one array and
         * Styleable.b5 in the other.
         */
        public static final int z2 = 0x7f030128;
        public static final int A2 = 0x7f030129;
        public static final int B2 = 0x7f03012a;
        public static final int C2 = 0x7f03012b;
        public static final int D2 = 0x7f03012c;
        public static final int E2 = 0x7f03012d;
        public static final int F2 = 0x7f03012e;
        public static final int G2 = 0x7f03012f;
        public static final int H2 = 0x7f030130;
        public static final int I2 = 0x7f030132;
        public static final int J2 = 0x7f030133;
        public static final int K2 = 0x7f030134;
        public static final int L2 = 0x7f030135;
        public static final int M2 = 0x7f030136;
        public static final int N2 = 0x7f030137;
        public static final int O2 = 0x7f030138;
        public static final int P2 = 0x7f030139;
        public static final int Q2 = 0x7f03013a;
        public static final int R2 = 0x7f03013b;
        public static final int S2 = 0x7f03013d;
        public static final int T2 = 0x7f03013e;
        public static final int U2 = 0x7f03013f;
        public static final int V2 = 0x7f030140;
        public static final int W2 = 0x7f030141;
        public static final int X2 = 0x7f030142;
        public static final int Y2 = 0x7f030143;
        public static final int Z2 = 0x7f030144;
        public static final int a3 = 0x7f030145;
        public static final int b3 = 0x7f030147;
        public static final int c3 = 0x7f030148;
        public static final int d3 = 0x7f03014a;
        public static final int e3 = 0x7f03014b;
        public static final int f3 = 0x7f03014c;
        public static final int g3 = 0x7f030156;
        public static final int h3 = 0x7f030157;
        public static final int i3 = 0x7f030158;
        public static final int j3 = 0x7f030159;
        public static final int k3 = 0x7f03015a;
        public static final int l3 = 0x7f03015b;
        public static final int m3 = 0x7f03015c;
        public static final int n3 = 0x7f03015d;
        public static final int o3 = 0x7f03015e;
        public static final int p3 = 0x7f03015f;
        /**
         * q3 at 0x7f030160 is the highest Layout value. It is also the last entry of Styleable.t0,
         * at index 114 (Styleable.E2), which is that array's length minus one.
         */
        public static final int q3 = 0x7f030160;
    }
    
    /**
     * Five consecutive values, 0x7f040000 to 0x7f040004, with no gaps. None of them appears in any
     * Styleable array.
     */
    public static final class Menu2 {
        private Menu2() { }
        public static final int a = 0x7f040000;
        public static final int b = 0x7f040001;
        public static final int c = 0x7f040002;
        public static final int d = 0x7f040003;
        public static final int e = 0x7f040004;
    }
    
    /**
     * Because this nested class is named String, the simple name String inside AppResources means
     * this holder, not java.lang.String. Any code placed in this file that needs text must write
     * java.lang.String in full. Values start at 0x7f05008d rather than at zero in the lower half.
     */
    public static final class String {
        private String() { }

        public static final int a = 0x7f05008d;
        public static final int b = 0x7f05008e;
        public static final int c = 0x7f05008f;
        public static final int d = 0x7f050090;
        public static final int e = 0x7f050091;
        public static final int f = 0x7f050092;
        public static final int g = 0x7f050093;
        public static final int h = 0x7f050094;
        public static final int i = 0x7f050095;
        public static final int j = 0x7f050096;
        public static final int k = 0x7f050097;
        public static final int l = 0x7f050098;
        public static final int m = 0x7f050099;
        public static final int n = 0x7f05009a;
        public static final int o = 0x7f05009b;
        public static final int p = 0x7f05009c;
        public static final int q = 0x7f05009d;
        public static final int r = 0x7f05009e;
        public static final int s = 0x7f05009f;
        public static final int t = 0x7f0500a0;
        public static final int u = 0x7f0500a1;
        public static final int v = 0x7f0500a2;
        /**
         * w is 0x7f0500a4, so 0x7f0500a3 is skipped after v. Likewise, y at 0x7f0500a8 skips
         * 0x7f0500a6 and 0x7f0500a7 after x.
         */
        public static final int w = 0x7f0500a4;
        public static final int x = 0x7f0500a5;
        public static final int y = 0x7f0500a8;
        public static final int z = 0x7f0500a9;
        public static final int A = 0x7f0500aa;
        public static final int B = 0x7f0500ab;
        public static final int C = 0x7f0500ad;
        public static final int D = 0x7f0500ae;
        public static final int E = 0x7f0500af;
        public static final int F = 0x7f0500b0;
        public static final int G = 0x7f0500b1;
        public static final int H = 0x7f0500b2;
        public static final int I = 0x7f0500b4;
        public static final int J = 0x7f0500b5;
        /**
         * K jumps to 0x7f0500e2 from J's 0x7f0500b5, the widest gap in this holder. The values
         * stay ascending in name order from here to the end.
         */
        public static final int K = 0x7f0500e2;
        public static final int L = 0x7f0500e3;
        public static final int M = 0x7f0500e4;
        public static final int N = 0x7f0500e5;
        public static final int O = 0x7f0500e7;
        public static final int P = 0x7f0500e8;
        public static final int Q = 0x7f0500f2;
        public static final int R = 0x7f0500f3;
        public static final int S = 0x7f0500f4;
        public static final int T = 0x7f0500f5;
        public static final int U = 0x7f050103;
        public static final int V = 0x7f050104;
        public static final int W = 0x7f050105;
        public static final int X = 0x7f050106;
        public static final int Y = 0x7f050107;
        public static final int Z = 0x7f050108;
        public static final int a0 = 0x7f050109;
        public static final int b0 = 0x7f05010a;
        public static final int c0 = 0x7f05010b;
        public static final int d0 = 0x7f05010c;
        public static final int e0 = 0x7f05010d;
        public static final int f0 = 0x7f05010e;
        public static final int g0 = 0x7f050112;
        public static final int h0 = 0x7f050113;
        public static final int i0 = 0x7f050115;
        public static final int j0 = 0x7f050116;
        public static final int k0 = 0x7f050118;
        public static final int l0 = 0x7f050119;
        public static final int m0 = 0x7f05011a;
        public static final int n0 = 0x7f05011b;
        public static final int o0 = 0x7f05011c;
        public static final int p0 = 0x7f05011d;
        /**
         * Short runs continue with small gaps. p0 is 0x7f05011d and q0 is 0x7f050121, then t0 at
         * 0x7f050124 is followed by u0 at 0x7f050129.
         */
        public static final int q0 = 0x7f050121;
        public static final int r0 = 0x7f050122;
        public static final int s0 = 0x7f050123;
        public static final int t0 = 0x7f050124;
        public static final int u0 = 0x7f050129;
        public static final int v0 = 0x7f05012a;
        public static final int w0 = 0x7f05012b;
        public static final int x0 = 0x7f05012c;
        public static final int y0 = 0x7f05012d;
        /**
         * z0 at 0x7f05012e is the last and highest value here. The holder has 72 constants, from
         * 0x7f05008d up to this one.
         */
        public static final int z0 = 0x7f05012e;
    }
    
    /**
     * Seventy-one constants, a through s0, fill 0x7f060000 to 0x7f060046 with no gap. The last
     * eight then skip: t0 jumps to 0x7f06006D, and y0 to 0x7f060083.
     */
    public static final class Dimen {
        private Dimen() { }
        public static final int a = 0x7f060000;
        public static final int b = 0x7f060001;
        public static final int c = 0x7f060002;
        public static final int d = 0x7f060003;
        public static final int e = 0x7f060004;
        public static final int f = 0x7f060005;
        public static final int g = 0x7f060006;
        public static final int h = 0x7f060007;
        public static final int i = 0x7f060008;
        public static final int j = 0x7f060009;
        public static final int k = 0x7f06000a;
        public static final int l = 0x7f06000b;
        public static final int m = 0x7f06000c;
        public static final int n = 0x7f06000d;
        public static final int o = 0x7f06000e;
        public static final int p = 0x7f06000f;
        public static final int q = 0x7f060010;
        public static final int r = 0x7f060011;
        public static final int s = 0x7f060012;
        public static final int t = 0x7f060013;
        public static final int u = 0x7f060014;
        public static final int v = 0x7f060015;
        public static final int w = 0x7f060016;
        public static final int x = 0x7f060017;
        public static final int y = 0x7f060018;
        public static final int z = 0x7f060019;
        /**
         * Hex digits in Java literals are case-insensitive, so 0x7f06001A equals 0x7f06001a. The
         * upper-case digits used from here on do not change any value or ordering compared with
         * the lower-case style elsewhere.
         */
        public static final int A = 0x7f06001A;
        public static final int B = 0x7f06001B;
        public static final int C = 0x7f06001C;
        public static final int D = 0x7f06001D;
        public static final int E = 0x7f06001E;
        public static final int F = 0x7f06001F;
        public static final int G = 0x7f060020;
        public static final int H = 0x7f060021;
        public static final int I = 0x7f060022;
        public static final int J = 0x7f060023;
        public static final int K = 0x7f060024;
        public static final int L = 0x7f060025;
        public static final int M = 0x7f060026;
        public static final int N = 0x7f060027;
        public static final int O = 0x7f060028;
        public static final int P = 0x7f060029;
        public static final int Q = 0x7f06002A;
        public static final int R = 0x7f06002B;
        public static final int S = 0x7f06002C;
        public static final int T = 0x7f06002D;
        public static final int U = 0x7f06002E;
        public static final int V = 0x7f06002F;
        public static final int W = 0x7f060030;
        public static final int X = 0x7f060031;
        public static final int Y = 0x7f060032;
        public static final int Z = 0x7f060033;
        public static final int a0 = 0x7f060034;
        public static final int b0 = 0x7f060035;
        public static final int c0 = 0x7f060036;
        public static final int d0 = 0x7f060037;
        public static final int e0 = 0x7f060038;
        public static final int f0 = 0x7f060039;
        public static final int g0 = 0x7f06003A;
        public static final int h0 = 0x7f06003B;
        public static final int i0 = 0x7f06003C;
        public static final int j0 = 0x7f06003D;
        public static final int k0 = 0x7f06003E;
        public static final int l0 = 0x7f06003F;
        public static final int m0 = 0x7f060040;
        public static final int n0 = 0x7f060041;
        public static final int o0 = 0x7f060042;
        public static final int p0 = 0x7f060043;
        public static final int q0 = 0x7f060044;
        public static final int r0 = 0x7f060045;
        public static final int s0 = 0x7f060046;
        /**
         * t0 jumps to 0x7f06006D from s0's 0x7f060046, and v0 at 0x7f060070 skips 0x7f06006F.
         */
        public static final int t0 = 0x7f06006D;
        public static final int u0 = 0x7f06006E;
        public static final int v0 = 0x7f060070;
        public static final int w0 = 0x7f060071;
        public static final int x0 = 0x7f060072;
        /**
         * y0 jumps again, from x0's 0x7f060072 to 0x7f060083. z0 and A0 then follow it
         * consecutively.
         */
        public static final int y0 = 0x7f060083;
        public static final int z0 = 0x7f060084;
        public static final int A0 = 0x7f060085;
    }
    
    /**
     * Seventy-six constants, a through x0, take 0x7f070000 to 0x7f07004B without a gap. Only the
     * last one, y0, breaks the run. None of the values in this holder appears in a Styleable
     * array.
     */
    public static final class Color {
        private Color() { }
        public static final int a = 0x7f070000;
        public static final int b = 0x7f070001;
        public static final int c = 0x7f070002;
        public static final int d = 0x7f070003;
        public static final int e = 0x7f070004;
        public static final int f = 0x7f070005;
        public static final int g = 0x7f070006;
        public static final int h = 0x7f070007;
        public static final int i = 0x7f070008;
        public static final int j = 0x7f070009;
        public static final int k = 0x7f07000A;
        public static final int l = 0x7f07000B;
        public static final int m = 0x7f07000C;
        public static final int n = 0x7f07000D;
        public static final int o = 0x7f07000E;
        public static final int p = 0x7f07000F;
        public static final int q = 0x7f070010;
        public static final int r = 0x7f070011;
        public static final int s = 0x7f070012;
        public static final int t = 0x7f070013;
        public static final int u = 0x7f070014;
        public static final int v = 0x7f070015;
        public static final int w = 0x7f070016;
        public static final int x = 0x7f070017;
        public static final int y = 0x7f070018;
        public static final int z = 0x7f070019;
        public static final int A = 0x7f07001a;
        public static final int B = 0x7f07001b;
        public static final int C = 0x7f07001c;
        public static final int D = 0x7f07001d;
        public static final int E = 0x7f07001e;
        public static final int F = 0x7f07001f;
        public static final int G = 0x7f070020;
        public static final int H = 0x7f070021;
        public static final int I = 0x7f070022;
        public static final int J = 0x7f070023;
        public static final int K = 0x7f070024;
        public static final int L = 0x7f070025;
        public static final int M = 0x7f070026;
        public static final int N = 0x7f070027;
        public static final int O = 0x7f070028;
        public static final int P = 0x7f070029;
        public static final int Q = 0x7f07002A;
        public static final int R = 0x7f07002B;
        public static final int S = 0x7f07002C;
        public static final int T = 0x7f07002D;
        public static final int U = 0x7f07002E;
        public static final int V = 0x7f07002F;
        public static final int W = 0x7f070030;
        public static final int X = 0x7f070031;
        public static final int Y = 0x7f070032;
        public static final int Z = 0x7f070033;
        public static final int a0 = 0x7f070034;
        public static final int b0 = 0x7f070035;
        public static final int c0 = 0x7f070036;
        public static final int d0 = 0x7f070037;
        public static final int e0 = 0x7f070038;
        public static final int f0 = 0x7f070039;
        public static final int g0 = 0x7f07003A;
        public static final int h0 = 0x7f07003B;
        public static final int i0 = 0x7f07003C;
        public static final int j0 = 0x7f07003D;
        public static final int k0 = 0x7f07003E;
        public static final int l0 = 0x7f07003F;
        public static final int m0 = 0x7f070040;
        public static final int n0 = 0x7f070041;
        public static final int o0 = 0x7f070042;
        public static final int p0 = 0x7f070043;
        public static final int q0 = 0x7f070044;
        public static final int r0 = 0x7f070045;
        public static final int s0 = 0x7f070046;
        public static final int t0 = 0x7f070047;
        public static final int u0 = 0x7f070048;
        public static final int v0 = 0x7f070049;
        public static final int w0 = 0x7f07004A;
        public static final int x0 = 0x7f07004B;
        /**
         * y0 jumps to 0x7f0700B3 from x0's 0x7f07004B. It is the only constant in this holder
         * outside the contiguous run.
         */
        public static final int y0 = 0x7f0700B3;
    }
    
    /**
     * a is 0x7f080000 and b is 0x7f080002, so 0x7f080001 has no name here. From p onward the gaps
     * widen, and many values are more than one apart.
     */
    public static final class Drawable2 {
        private Drawable2() { }
        public static final int a = 0x7f080000;
        public static final int b = 0x7f080002;
        public static final int c = 0x7f080003;
        public static final int d = 0x7f080004;
        public static final int e = 0x7f080005;
        public static final int f = 0x7f080006;
        public static final int g = 0x7f080007;
        public static final int h = 0x7f080008;
        public static final int i = 0x7f080009;
        public static final int j = 0x7f08000A;
        public static final int k = 0x7f08000B;
        public static final int l = 0x7f08000C;
        public static final int m = 0x7f08000D;
        public static final int n = 0x7f08000E;
        public static final int o = 0x7f08000F;
        public static final int p = 0x7f080012;
        public static final int q = 0x7f080013;
        public static final int r = 0x7f080016;
        public static final int s = 0x7f080017;
        public static final int t = 0x7f08001C;
        public static final int u = 0x7f080020;
        public static final int v = 0x7f08002E;
        public static final int w = 0x7f080058;
        public static final int x = 0x7f08005D;
        public static final int y = 0x7f08005E;
        public static final int z = 0x7f080061;
        public static final int A = 0x7f080069;
        public static final int B = 0x7f08006C;
        public static final int C = 0x7f08006D;
        public static final int D = 0x7f080070;
        public static final int E = 0x7f080071;
        public static final int F = 0x7f080085;
        public static final int G = 0x7f080087;
        public static final int H = 0x7f080089;
        public static final int I = 0x7f08008A;
        public static final int J = 0x7f08008E;
        public static final int K = 0x7f08008F;
        public static final int L = 0x7f0800BC;
        public static final int M = 0x7f0800BD;
        public static final int N = 0x7f0800C7;
        public static final int O = 0x7f0800C9;
        public static final int P = 0x7f0800CA;
        public static final int Q = 0x7f0800D1;
        public static final int R = 0x7f0800E5;
        public static final int S = 0x7f0800E6;
        public static final int T = 0x7f0800E7;
        public static final int U = 0x7f0800E8;
        /**
         * V jumps to 0x7f080116 from U's 0x7f0800E8. This is one of the widest gaps in this
         * holder.
         */
        public static final int V = 0x7f080116;
        public static final int W = 0x7f080119;
        public static final int X = 0x7f08011B;
        public static final int Y = 0x7f080128;
        public static final int Z = 0x7f08012C;
        public static final int a0 = 0x7f08012D;
        public static final int b0 = 0x7f080133;
        public static final int c0 = 0x7f08013D;
        public static final int d0 = 0x7f08013E;
        public static final int e0 = 0x7f080141;
        public static final int f0 = 0x7f08014A;
        public static final int g0 = 0x7f08014C;
        public static final int h0 = 0x7f08014D;
        public static final int i0 = 0x7f08014E;
        public static final int j0 = 0x7f080155;
        public static final int k0 = 0x7f080156;
        public static final int l0 = 0x7f080158;
        public static final int m0 = 0x7f08015A;
        public static final int n0 = 0x7f08015B;
        public static final int o0 = 0x7f08015C;
        public static final int p0 = 0x7f08015D;
        public static final int q0 = 0x7f08015E;
        public static final int r0 = 0x7f08015F;
        public static final int s0 = 0x7f080161;
        public static final int t0 = 0x7f080162;
        public static final int u0 = 0x7f080174;
        public static final int v0 = 0x7f080175;
        public static final int w0 = 0x7f080176;
        public static final int x0 = 0x7f080177;
        public static final int y0 = 0x7f080191;
        public static final int z0 = 0x7f080192;
        public static final int A0 = 0x7f080193;
        public static final int B0 = 0x7f080194;
        public static final int C0 = 0x7f080195;
        public static final int D0 = 0x7f080198;
        public static final int E0 = 0x7f08019A;
        public static final int F0 = 0x7f08019B;
        public static final int G0 = 0x7f0801A7;
        public static final int H0 = 0x7f0801AE;
        public static final int I0 = 0x7f0801AF;
        public static final int J0 = 0x7f0801B0;
        public static final int K0 = 0x7f0801B1;
        public static final int L0 = 0x7f0801B3;
        public static final int M0 = 0x7f0801B4;
        public static final int N0 = 0x7f0801B6;
        public static final int O0 = 0x7f0801B7;
        public static final int P0 = 0x7f0801D1;
        public static final int Q0 = 0x7f0801D8;
        public static final int R0 = 0x7f0801E1;
        /**
         * S0 at 0x7f0801E2 is the highest value here. The 83 constants spread over 0x7f080000 to
         * 0x7f0801E2, so most numbers in that span have no name.
         */
        public static final int S0 = 0x7f0801E2;
    }
    
    /**
     * Only four constants, 0x7f090000, 0x7f090001, 0x7f090005 and 0x7f090019. The last two are far
     * from each other and from the first pair.
     */
    public static final class Animator2 {
        private Animator2() { }
        public static final int a = 0x7f090000;
        public static final int b = 0x7f090001;
        public static final int c = 0x7f090005;
        public static final int d = 0x7f090019;
    }
    
    /**
     * Twenty-six constants, a through z, fill 0x7f0a0000 to 0x7f0a0019. The upper-case names then
     * restart far higher, at 0x7f0a0072.
     */
    public static final class Style {
        private Style() { }
        public static final int a = 0x7f0a0000;
        public static final int b = 0x7f0a0001;
        public static final int c = 0x7f0a0002;
        public static final int d = 0x7f0a0003;
        public static final int e = 0x7f0a0004;
        public static final int f = 0x7f0a0005;
        public static final int g = 0x7f0a0006;
        public static final int h = 0x7f0a0007;
        public static final int i = 0x7f0a0008;
        public static final int j = 0x7f0a0009;
        public static final int k = 0x7f0a000A;
        public static final int l = 0x7f0a000B;
        public static final int m = 0x7f0a000C;
        public static final int n = 0x7f0a000D;
        public static final int o = 0x7f0a000E;
        public static final int p = 0x7f0a000F;
        public static final int q = 0x7f0a0010;
        public static final int r = 0x7f0a0011;
        public static final int s = 0x7f0a0012;
        public static final int t = 0x7f0a0013;
        public static final int u = 0x7f0a0014;
        public static final int v = 0x7f0a0015;
        public static final int w = 0x7f0a0016;
        public static final int x = 0x7f0a0017;
        public static final int y = 0x7f0a0018;
        public static final int z = 0x7f0a0019;
        /**
         * A starts a second run at 0x7f0a0072 that continues through H at 0x7f0a0079.
         */
        public static final int A = 0x7f0a0072;
        public static final int B = 0x7f0a0073;
        public static final int C = 0x7f0a0074;
        public static final int D = 0x7f0a0075;
        public static final int E = 0x7f0a0076;
        public static final int F = 0x7f0a0077;
        public static final int G = 0x7f0a0078;
        public static final int H = 0x7f0a0079;
        public static final int I = 0x7f0a007C;
        public static final int J = 0x7f0a007D;
        public static final int K = 0x7f0a007E;
        public static final int L = 0x7f0a0082;
    }
    
    /**
     * Thirty-one constants, a through E, fill 0x7f0f0000 to 0x7f0f001E in order. Only F breaks the
     * run. Note that the upper half here is 0x7f0f, not 0x7f0b, so the upper halves of the holders
     * do not count up by one from holder to holder.
     */
    public static final class Id {
        private Id() { }
        public static final int a = 0x7f0f0000;
        public static final int b = 0x7f0f0001;
        public static final int c = 0x7f0f0002;
        public static final int d = 0x7f0f0003;
        public static final int e = 0x7f0f0004;
        public static final int f = 0x7f0f0005;
        public static final int g = 0x7f0f0006;
        public static final int h = 0x7f0f0007;
        public static final int i = 0x7f0f0008;
        public static final int j = 0x7f0f0009;
        public static final int k = 0x7f0f000A;
        public static final int l = 0x7f0f000B;
        public static final int m = 0x7f0f000C;
        public static final int n = 0x7f0f000D;
        public static final int o = 0x7f0f000E;
        public static final int p = 0x7f0f000F;
        public static final int q = 0x7f0f0010;
        public static final int r = 0x7f0f0011;
        public static final int s = 0x7f0f0012;
        public static final int t = 0x7f0f0013;
        public static final int u = 0x7f0f0014;
        public static final int v = 0x7f0f0015;
        public static final int w = 0x7f0f0016;
        public static final int x = 0x7f0f0017;
        public static final int y = 0x7f0f0018;
        public static final int z = 0x7f0f0019;
        public static final int A = 0x7f0f001A;
        public static final int B = 0x7f0f001B;
        public static final int C = 0x7f0f001C;
        public static final int D = 0x7f0f001D;
        public static final int E = 0x7f0f001E;
        /**
         * F jumps to 0x7f0f00D2 from E's 0x7f0f001E. It is the only gap in this holder.
         */
        public static final int F = 0x7f0f00D2;
    }
    
    /**
     * Named Integer, this holder hides java.lang.Integer inside AppResources. An unqualified
     * Integer.MAX_VALUE written anywhere in this file would resolve to this class and fail to
     * compile, so such code must write java.lang.Integer. Unlike Layout, value order here does not
     * follow name order, so don't infer a value from its neighbours' values.
     */
    public static final class Integer {
        private Integer() { }
        public static final int a = 0x7f100000;
        public static final int b = 0x7f100001;
        public static final int c = 0x7f100002;
        public static final int d = 0x7f100003;
        /**
         * e jumps to 0x7f100008 from d's 0x7f100003, so 0x7f100004 to 0x7f100007 have no name.
         */
        public static final int e = 0x7f100008;
        public static final int f = 0x7f100009;
        public static final int g = 0x7f10000A;
        public static final int h = 0x7f10000B;
        /**
         * i is 0x7f10000E but j is 0x7f10000D. Here the next name has the lower value, which is
         * the first place in this holder where name order and value order disagree.
         */
        public static final int i = 0x7f10000E;
        public static final int j = 0x7f10000D;
        public static final int k = 0x7f10000F;
        public static final int l = 0x7f100010;
        public static final int m = 0x7f100011;
        public static final int n = 0x7f100012;
        public static final int o = 0x7f100013;
        public static final int p = 0x7f100014;
        public static final int q = 0x7f100015;
        public static final int r = 0x7f100016;
        public static final int s = 0x7f100017;
        public static final int t = 0x7f100018;
        public static final int u = 0x7f100019;
        public static final int v = 0x7f10001A;
        public static final int w = 0x7f10001B;
        public static final int x = 0x7f10001C;
        public static final int y = 0x7f10001D;
        public static final int z = 0x7f10001E;
        public static final int A = 0x7f10001F;
        public static final int B = 0x7f100020;
        public static final int C = 0x7f100021;
        public static final int D = 0x7f100022;
        public static final int E = 0x7f100023;
        public static final int F = 0x7f100024;
        public static final int G = 0x7f100025;
        public static final int H = 0x7f100026;
        public static final int I = 0x7f100027;
        public static final int J = 0x7f100028;
        public static final int K = 0x7f100029;
        public static final int L = 0x7f10002A;
        public static final int M = 0x7f10002B;
        public static final int N = 0x7f10002C;
        public static final int O = 0x7f10002D;
        public static final int P = 0x7f10002E;
        public static final int Q = 0x7f10002F;
        public static final int R = 0x7f100030;
        public static final int S = 0x7f100031;
        public static final int T = 0x7f100032;
        public static final int U = 0x7f100033;
        public static final int V = 0x7f100034;
        public static final int W = 0x7f100035;
        public static final int X = 0x7f100036;
        public static final int Y = 0x7f100037;
        public static final int Z = 0x7f100038;
        public static final int a0 = 0x7f100039;
        public static final int b0 = 0x7f10003A;
        public static final int c0 = 0x7f10003B;
        /**
         * d0 through j0 take 0x7f10004A to 0x7f100050. The next name, k0, drops back to
         * 0x7f10003C, and the values between are filled in afterwards by k0 to x0.
         */
        public static final int d0 = 0x7f10004A;
        public static final int e0 = 0x7f10004B;
        public static final int f0 = 0x7f10004C;
        public static final int g0 = 0x7f10004D;
        public static final int h0 = 0x7f10004E;
        public static final int i0 = 0x7f10004F;
        public static final int j0 = 0x7f100050;
        public static final int k0 = 0x7f10003C;
        public static final int l0 = 0x7f10003D;
        public static final int m0 = 0x7f10003E;
        /**
         * n0 is 0x7f100042, yet o0, p0 and q0 that follow it are 0x7f10003F to 0x7f100041. Sorting
         * these by name would not sort them by value.
         */
        public static final int n0 = 0x7f100042;
        public static final int o0 = 0x7f10003F;
        public static final int p0 = 0x7f100040;
        public static final int q0 = 0x7f100041;
        public static final int r0 = 0x7f100043;
        public static final int s0 = 0x7f100044;
        public static final int t0 = 0x7f100045;
        public static final int u0 = 0x7f100049;
        public static final int v0 = 0x7f100046;
        public static final int w0 = 0x7f100047;
        public static final int x0 = 0x7f100048;
        public static final int y0 = 0x7f100053;
        public static final int z0 = 0x7f100051;
        public static final int A0 = 0x7f100052;
        public static final int B0 = 0x7f100054;
        public static final int C0 = 0x7f100055;
        /**
         * D0 is 0x7f10005A, between C0 at 0x7f100055 and E0 at 0x7f100056. E0 through H0 then fill
         * 0x7f100056 to 0x7f100059, just below D0.
         */
        public static final int D0 = 0x7f10005A;
        public static final int E0 = 0x7f100056;
        public static final int F0 = 0x7f100057;
        public static final int G0 = 0x7f100058;
        public static final int H0 = 0x7f100059;
        public static final int I0 = 0x7f10005B;
        public static final int J0 = 0x7f10005C;
        public static final int K0 = 0x7f10005D;
        public static final int L0 = 0x7f10005E;
        /**
         * M0 is 0x7f100063, while N0 through Q0 that follow are 0x7f10005F to 0x7f100062. The run
         * picks up again at R0 with 0x7f100064.
         */
        public static final int M0 = 0x7f100063;
        public static final int N0 = 0x7f10005F;
        public static final int O0 = 0x7f100060;
        public static final int P0 = 0x7f100061;
        public static final int Q0 = 0x7f100062;
        public static final int R0 = 0x7f100064;
        public static final int S0 = 0x7f100065;
        public static final int T0 = 0x7f100066;
        public static final int U0 = 0x7f100067;
        public static final int V0 = 0x7f100068;
        public static final int W0 = 0x7f100069;
        public static final int X0 = 0x7f10006A;
        public static final int Y0 = 0x7f10006B;
        public static final int Z0 = 0x7f10006C;
        public static final int a1 = 0x7f10006D;
        public static final int b1 = 0x7f10006E;
        public static final int c1 = 0x7f10006F;
        public static final int d1 = 0x7f100070;
        public static final int e1 = 0x7f100071;
        /**
         * f1 and g1 (0x7f100077 and 0x7f100078) come before h1 to l1, which hold the lower values
         * 0x7f100072 to 0x7f100076. m1 then continues at 0x7f100079.
         */
        public static final int f1 = 0x7f100077;
        public static final int g1 = 0x7f100078;
        public static final int h1 = 0x7f100072;
        public static final int i1 = 0x7f100073;
        public static final int j1 = 0x7f100074;
        public static final int k1 = 0x7f100075;
        public static final int l1 = 0x7f100076;
        public static final int m1 = 0x7f100079;
        public static final int n1 = 0x7f10007A;
        public static final int o1 = 0x7f10007B;
        public static final int p1 = 0x7f10007C;
        public static final int q1 = 0x7f10007D;
        public static final int r1 = 0x7f10007E;
        public static final int s1 = 0x7f10007F;
        public static final int t1 = 0x7f100080;
        public static final int u1 = 0x7f100081;
        public static final int v1 = 0x7f100082;
        public static final int w1 = 0x7f100083;
        public static final int x1 = 0x7f100084;
        public static final int y1 = 0x7f100085;
        public static final int z1 = 0x7f100086;
        public static final int A1 = 0x7f100087;
        public static final int B1 = 0x7f100088;
        public static final int C1 = 0x7f100089;
        public static final int D1 = 0x7f10008A;
        public static final int E1 = 0x7f10008B;
        public static final int F1 = 0x7f10008C;
        public static final int G1 = 0x7f10008D;
        public static final int H1 = 0x7f10008E;
        public static final int I1 = 0x7f10008F;
        public static final int J1 = 0x7f100090;
        public static final int K1 = 0x7f100091;
        public static final int L1 = 0x7f100092;
        public static final int M1 = 0x7f100093;
        public static final int N1 = 0x7f100094;
        public static final int O1 = 0x7f100095;
        public static final int P1 = 0x7f100096;
        public static final int Q1 = 0x7f100097;
        public static final int R1 = 0x7f100098;
        public static final int S1 = 0x7f100099;
        public static final int T1 = 0x7f10009A;
        public static final int U1 = 0x7f10009B;
        public static final int V1 = 0x7f10009C;
        public static final int W1 = 0x7f10009D;
        public static final int X1 = 0x7f10009E;
        /**
         * Y1 jumps to 0x7f1000B9 from X1's 0x7f10009E. The values between have no name in this
         * holder.
         */
        public static final int Y1 = 0x7f1000B9;
        public static final int Z1 = 0x7f1000BA;
        public static final int a2 = 0x7f1000BB;
        public static final int b2 = 0x7f1000BC;
        public static final int c2 = 0x7f1000BD;
        public static final int d2 = 0x7f1000BE;
        public static final int e2 = 0x7f1000BF;
        public static final int f2 = 0x7f1000C0;
        public static final int g2 = 0x7f1000C1;
        public static final int h2 = 0x7f1000C2;
        public static final int i2 = 0x7f1000C4;
        public static final int j2 = 0x7f1000C5;
        public static final int k2 = 0x7f1000C6;
        public static final int l2 = 0x7f1000C7;
        public static final int m2 = 0x7f1000C8;
        public static final int n2 = 0x7f1000C9;
        /**
         * o2 is 0x7f1000CF, above p2 to t2 (0x7f1000CA to 0x7f1000CE) that follow it. u2 resumes
         * at 0x7f1000D0.
         */
        public static final int o2 = 0x7f1000CF;
        public static final int p2 = 0x7f1000CA;
        public static final int q2 = 0x7f1000CB;
        public static final int r2 = 0x7f1000CC;
        public static final int s2 = 0x7f1000CD;
        public static final int t2 = 0x7f1000CE;
        public static final int u2 = 0x7f1000D0;
        public static final int v2 = 0x7f1000D1;
        /**
         * w2 jumps to 0x7f1000D7 from v2's 0x7f1000D1, skipping 0x7f1000D2 to 0x7f1000D6.
         */
        public static final int w2 = 0x7f1000D7;
        public static final int x2 = 0x7f1000D8;
        public static final int y2 = 0x7f1000D9;
        public static final int z2 = 0x7f1000DA;
        public static final int A2 = 0x7f1000DB;
        public static final int B2 = 0x7f1000DC;
        public static final int C2 = 0x7f1000DD;
        public static final int D2 = 0x7f1000DE;
        public static final int E2 = 0x7f1000DF;
        public static final int F2 = 0x7f1000E0;
        public static final int G2 = 0x7f1000E1;
        public static final int H2 = 0x7f1000E2;
        public static final int I2 = 0x7f1000E3;
        public static final int J2 = 0x7f1000E4;
        public static final int K2 = 0x7f1000E5;
        public static final int L2 = 0x7f1000E6;
        public static final int M2 = 0x7f1000E7;
        public static final int N2 = 0x7f1000E8;
        public static final int O2 = 0x7f1000E9;
        public static final int P2 = 0x7f1000EA;
        public static final int Q2 = 0x7f1000EB;
        public static final int R2 = 0x7f1000EC;
        public static final int S2 = 0x7f1000ED;
        public static final int T2 = 0x7f1000EE;
        public static final int U2 = 0x7f1000EF;
        public static final int V2 = 0x7f1000F0;
        public static final int W2 = 0x7f1000F1;
        public static final int X2 = 0x7f1000F2;
        public static final int Y2 = 0x7f1000F3;
        public static final int Z2 = 0x7f1000F4;
        public static final int a3 = 0x7f1000F5;
        public static final int b3 = 0x7f1000F6;
        public static final int c3 = 0x7f1000F7;
        public static final int d3 = 0x7f1000F8;
        public static final int e3 = 0x7f1000F9;
        public static final int f3 = 0x7f1000FA;
        public static final int g3 = 0x7f1000FB;
        public static final int h3 = 0x7f1000FC;
        public static final int i3 = 0x7f1000FD;
        public static final int j3 = 0x7f1000FE;
        public static final int k3 = 0x7f1000FF;
        public static final int l3 = 0x7f100100;
        public static final int m3 = 0x7f100101;
        public static final int n3 = 0x7f100102;
        public static final int o3 = 0x7f100103;
        public static final int p3 = 0x7f10010B;
        public static final int q3 = 0x7f10010C;
        public static final int r3 = 0x7f10010D;
        public static final int s3 = 0x7f10010E;
        public static final int t3 = 0x7f10010F;
        public static final int u3 = 0x7f100110;
        public static final int v3 = 0x7f100111;
        public static final int w3 = 0x7f100112;
        /**
         * x3 to D3 take 0x7f10012E to 0x7f100134, well above the neighbouring names. E3 then drops
         * to 0x7f100113, and Z3 later resumes at 0x7f100135, so this block's values sit out of
         * place between them.
         */
        public static final int x3 = 0x7f10012E;
        public static final int y3 = 0x7f10012F;
        public static final int z3 = 0x7f100130;
        public static final int A3 = 0x7f100131;
        public static final int B3 = 0x7f100132;
        public static final int C3 = 0x7f100133;
        public static final int D3 = 0x7f100134;
        public static final int E3 = 0x7f100113;
        public static final int F3 = 0x7f100114;
        public static final int G3 = 0x7f100115;
        public static final int H3 = 0x7f100116;
        public static final int I3 = 0x7f100117;
        /**
         * J3 is 0x7f10011A, but K3 and L3 after it are 0x7f100118 and 0x7f100119. The same kind of
         * swap appears at O3, P3 and Q3, and again at U3, V3 and W3.
         */
        public static final int J3 = 0x7f10011A;
        public static final int K3 = 0x7f100118;
        public static final int L3 = 0x7f100119;
        public static final int M3 = 0x7f10011B;
        public static final int N3 = 0x7f10011C;
        public static final int O3 = 0x7f10011F;
        public static final int P3 = 0x7f10011D;
        public static final int Q3 = 0x7f10011E;
        public static final int R3 = 0x7f100120;
        public static final int S3 = 0x7f100121;
        public static final int T3 = 0x7f100122;
        public static final int U3 = 0x7f100125;
        public static final int V3 = 0x7f100123;
        public static final int W3 = 0x7f100124;
        public static final int X3 = 0x7f100126;
        public static final int Y3 = 0x7f100127;
        public static final int Z3 = 0x7f100135;
        public static final int a4 = 0x7f100136;
        public static final int b4 = 0x7f100137;
        public static final int c4 = 0x7f100138;
        public static final int d4 = 0x7f100139;
        public static final int e4 = 0x7f10013A;
        public static final int f4 = 0x7f10013B;
        public static final int g4 = 0x7f10013C;
        public static final int h4 = 0x7f10013D;
        public static final int i4 = 0x7f10013E;
        public static final int j4 = 0x7f10013F;
        public static final int k4 = 0x7f100140;
        /**
         * l4 and m4 (0x7f100146 and 0x7f100147) come before n4 to r4, which hold 0x7f100141 to
         * 0x7f100145. s4 then continues at 0x7f100148.
         */
        public static final int l4 = 0x7f100146;
        public static final int m4 = 0x7f100147;
        public static final int n4 = 0x7f100141;
        public static final int o4 = 0x7f100142;
        public static final int p4 = 0x7f100143;
        public static final int q4 = 0x7f100144;
        public static final int r4 = 0x7f100145;
        public static final int s4 = 0x7f100148;
        public static final int t4 = 0x7f100149;
        public static final int u4 = 0x7f10014A;
        public static final int v4 = 0x7f10014B;
        public static final int w4 = 0x7f10014C;
        public static final int x4 = 0x7f10014D;
        public static final int y4 = 0x7f10014E;
        public static final int z4 = 0x7f10014F;
        public static final int A4 = 0x7f100150;
        public static final int B4 = 0x7f100151;
        public static final int C4 = 0x7f100152;
        public static final int D4 = 0x7f100153;
        public static final int E4 = 0x7f100154;
        public static final int F4 = 0x7f100155;
        public static final int G4 = 0x7f100156;
        public static final int H4 = 0x7f100157;
        public static final int I4 = 0x7f100158;
        public static final int J4 = 0x7f100159;
        public static final int K4 = 0x7f10015A;
        public static final int L4 = 0x7f10015B;
        public static final int M4 = 0x7f10015C;
        public static final int N4 = 0x7f10015D;
        public static final int O4 = 0x7f10015E;
        public static final int P4 = 0x7f10015F;
        public static final int Q4 = 0x7f100160;
        public static final int R4 = 0x7f100161;
        public static final int S4 = 0x7f100162;
        public static final int T4 = 0x7f100163;
        public static final int U4 = 0x7f100164;
        public static final int V4 = 0x7f100165;
        public static final int W4 = 0x7f100166;
        public static final int X4 = 0x7f100167;
        public static final int Y4 = 0x7f100168;
        public static final int Z4 = 0x7f100169;
        public static final int a5 = 0x7f10016A;
        public static final int b5 = 0x7f10016B;
        public static final int c5 = 0x7f10016C;
        public static final int d5 = 0x7f10016D;
        public static final int e5 = 0x7f10016E;
        public static final int f5 = 0x7f10016F;
        public static final int g5 = 0x7f100170;
        public static final int h5 = 0x7f100171;
        public static final int i5 = 0x7f100172;
        public static final int j5 = 0x7f100173;
        public static final int k5 = 0x7f100174;
        public static final int l5 = 0x7f100175;
        public static final int m5 = 0x7f100176;
        public static final int n5 = 0x7f100177;
        public static final int o5 = 0x7f100178;
        public static final int p5 = 0x7f100179;
        public static final int q5 = 0x7f10017A;
        public static final int r5 = 0x7f10017B;
        /**
         * s5 at 0x7f10017C is the highest value in this holder. From s4 at 0x7f100148 up to here,
         * names and values rise together with no gaps.
         */
        public static final int s5 = 0x7f10017C;
    }
    
    /**
     * Styleable mixes two kinds of member. Each int[] is followed by a run of int constants
     * counting up from 0, and each of those is a position in the array just above it. Within every
     * array the values are in ascending order, so 0x0101-prefixed values come before 0x7f03 ones.
     * Adding or removing an entry shifts all later positions, so the index constants after it must
     * be renumbered to match. The final keyword fixes only the array reference: any code can still
     * overwrite elements, and every reader would then see the change.
     */
    public static final class Styleable {
        private Styleable() { }
        /**
         * Twenty-nine entries, all Layout values, indexed by b through D (0 to 28). For example,
         * a[0] is 0x7f03002c (Layout.R), and a[22], read through x, is 0x7f0300e3 (Layout.N1).
         * Because this array shares its name with Layout.a, Drawable2.a and others, callers must
         * qualify it as Styleable.a.
         */
        public static final int[] a = new int[] { 0x7f03002c, 0x7f03002d, 0x7f03002e, 0x7f03006a, 0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f03006e, 0x7f03006f, 0x7f03007b, 0x7f03007f, 0x7f030080, 0x7f03008c, 0x7f03009f, 0x7f0300a0, 0x7f0300a4, 0x7f0300a5, 0x7f0300a6, 0x7f0300ab, 0x7f0300b2, 0x7f0300d1, 0x7f0300db, 0x7f0300e3, 0x7f0300e7, 0x7f0300e8, 0x7f03010f, 0x7f030112, 0x7f03013b, 0x7f030145 };
        /**
         * b is 0 and selects a[0]. Each constant in this run is one more than the one before it,
         * so its value equals its distance from b.
         */
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        public static final int g = 5;
        public static final int h = 6;
        public static final int i = 7;
        public static final int j = 8;
        public static final int k = 9;
        public static final int l = 10;
        public static final int m = 11;
        public static final int n = 12;
        public static final int o = 13;
        public static final int p = 14;
        public static final int q = 15;
        public static final int r = 16;
        public static final int s = 17;
        public static final int t = 18;
        public static final int u = 19;
        public static final int v = 20;
        public static final int w = 21;
        public static final int x = 22;
        public static final int y = 23;
        public static final int z = 24;
        public static final int A = 25;
        public static final int B = 26;
        public static final int C = 27;
        /**
         * D is 28, the last valid position in a, whose length is 29. a[28] is 0x7f030145
         * (Layout.a3). Any index past D would throw ArrayIndexOutOfBoundsException.
         */
        public static final int D = 28;
        /**
         * A one-entry array whose only value, 0x010100b3, is also the first entry of i3. No
         * constant in this file has a 0x0101-prefixed value, so such entries can't be traced to a
         * name here.
         */
        public static final int[] E = new int[] { 0x010100b3 };
        /**
         * F is 0, the only valid index into E. The same one-entry pattern repeats for G with H.
         */
        public static final int F = 0;
        public static final int[] G = new int[] { 0x0101013f };
        public static final int H = 0;
        /**
         * This array has length zero, and no index constants follow it. Any read such as I[0]
         * throws ArrayIndexOutOfBoundsException, so code using it can only check its length or
         * loop over nothing.
         */
        public static final int[] I = new int[] {  };
        /**
         * J has six entries: Layout R, S, m0, b1, t2 and a3, read through K to P. Five of them
         * also appear in a, but at other positions. 0x7f030112 is a[26] (via B) yet J[4] (via O),
         * so an index constant is valid only for its own array.
         */
        public static final int[] J = new int[] { 0x7f03002c, 0x7f03002d, 0x7f030059, 0x7f03009f, 0x7f030112, 0x7f030145 };
        public static final int K = 0;
        public static final int L = 1;
        public static final int M = 2;
        public static final int N = 3;
        public static final int O = 4;
        public static final int P = 5;
        /**
         * Q's two entries are Layout.Y0 and Layout.j1, read through R = 0 and S = 1.
         */
        public static final int[] Q = new int[] { 0x7f03008f, 0x7f0300ac };
        public static final int R = 0;
        public static final int S = 1;
        /**
         * T opens with 0x010100f2 and then holds Layout e0, p1, q1, C1 and h2, read through U to
         * Z. The same 0x010100f2 is Q5[1], reached through S5, which shows that one value can sit
         * at different positions in different arrays.
         */
        public static final int[] T = new int[] { 0x010100f2, 0x7f030041, 0x7f0300c7, 0x7f0300c8, 0x7f0300d8, 0x7f0300ff };
        public static final int U = 0;
        public static final int V = 1;
        public static final int W = 2;
        public static final int X = 3;
        public static final int Y = 4;
        public static final int Z = 5;
        /**
         * Styleable.a0 is an int[], while Layout.a0, String.a0 and other a0 fields are ints. Only
         * the qualifying holder tells them apart. This a0 holds 0x01010119 and Layout.m2, read
         * through b0 and c0.
         */
        public static final int[] a0 = new int[] { 0x01010119, 0x7f030105 };
        public static final int b0 = 0;
        public static final int c0 = 1;
        /**
         * d0 holds one 0x0101 value and then Layout O2, P2 and Q2, three consecutive values from
         * 0x7f030138 to 0x7f03013a. It is indexed by e0 to h0.
         */
        public static final int[] d0 = new int[] { 0x01010142, 0x7f030138, 0x7f030139, 0x7f03013a };
        public static final int e0 = 0;
        public static final int f0 = 1;
        public static final int g0 = 2;
        public static final int h0 = 3;
        /**
         * All seven entries carry the 0x0101 prefix, so none of them matches a Layout constant. j0
         * to p0 read positions 0 to 6, and i0[0], 0x01010034, is also the first entry of q0.
         */
        public static final int[] i0 = new int[] { 0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393 };
        public static final int j0 = 0;
        public static final int k0 = 1;
        public static final int l0 = 2;
        public static final int m0 = 3;
        public static final int n0 = 4;
        public static final int o0 = 5;
        public static final int p0 = 6;
        /**
         * q0 pairs 0x01010034 with 0x7f030128 (Layout.z2). s0 = 1 reads the same value as S4[b5],
         * because z2 ends both arrays.
         */
        public static final int[] q0 = new int[] { 0x01010034, 0x7f030128 };
        public static final int r0 = 0;
        public static final int s0 = 1;
        /**
         * With 115 entries, t0 is the largest array. Its first two values have the 0x0101 prefix,
         * and the rest are Layout values from 0x7f030000 (Layout.a) up to 0x7f030160 (Layout.q3).
         * It is indexed by u0 through E2 (0 to 114). Many Layout values in that span, such as
         * 0x7f03000d and 0x7f030026, are left out.
         */
        public static final int[] t0 = new int[] { 0x01010057, 0x010100ae, 0x7f030000, 0x7f030001, 0x7f030002, 0x7f030003, 0x7f030004, 0x7f030005, 0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009, 0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000e, 0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030012, 0x7f030013, 0x7f030014, 0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a, 0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e, 0x7f030021, 0x7f030022, 0x7f030023, 0x7f030024, 0x7f030025, 0x7f03002b, 0x7f030037, 0x7f03003b, 0x7f03003c, 0x7f03003d, 0x7f03003e, 0x7f03003f, 0x7f030043, 0x7f030044, 0x7f030054, 0x7f030055, 0x7f03005f, 0x7f030060, 0x7f030061, 0x7f030062, 0x7f030063, 0x7f030064, 0x7f030065, 0x7f030066, 0x7f030068, 0x7f030076, 0x7f03007d, 0x7f03007e, 0x7f030081, 0x7f030083, 0x7f030087, 0x7f030088, 0x7f030089, 0x7f03008a, 0x7f03008b, 0x7f0300a4, 0x7f0300aa, 0x7f0300c5, 0x7f0300c6, 0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 0x7f0300cd, 0x7f0300ce, 0x7f0300cf, 0x7f0300df, 0x7f0300e0, 0x7f0300e1, 0x7f0300e2, 0x7f0300e4, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f0300f7, 0x7f0300f8, 0x7f0300f9, 0x7f0300fa, 0x7f030102, 0x7f030103, 0x7f030116, 0x7f030129, 0x7f03012a, 0x7f03012b, 0x7f03012c, 0x7f03012d, 0x7f03012e, 0x7f03012f, 0x7f030130, 0x7f030132, 0x7f030147, 0x7f030148, 0x7f030157, 0x7f030158, 0x7f030159, 0x7f03015a, 0x7f03015b, 0x7f03015c, 0x7f03015d, 0x7f03015e, 0x7f03015f, 0x7f030160 };
        public static final int u0 = 0;
        public static final int v0 = 1;
        /**
         * w0 is 2, the first index past the two 0x0101 entries: t0[2] is 0x7f030000, which is
         * Layout.a.
         */
        public static final int w0 = 2;
        public static final int x0 = 3;
        public static final int y0 = 4;
        public static final int z0 = 5;
        public static final int A0 = 6;
        public static final int B0 = 7;
        public static final int C0 = 8;
        public static final int D0 = 9;
        public static final int E0 = 10;
        public static final int F0 = 11;
        public static final int G0 = 12;
        public static final int H0 = 13;
        public static final int I0 = 14;
        public static final int J0 = 15;
        public static final int K0 = 16;
        public static final int L0 = 17;
        public static final int M0 = 18;
        public static final int N0 = 19;
        public static final int O0 = 20;
        public static final int P0 = 21;
        public static final int Q0 = 22;
        public static final int R0 = 23;
        public static final int S0 = 24;
        public static final int T0 = 25;
        public static final int U0 = 26;
        public static final int V0 = 27;
        public static final int W0 = 28;
        public static final int X0 = 29;
        public static final int Y0 = 30;
        public static final int Z0 = 31;
        public static final int a1 = 32;
        public static final int b1 = 33;
        public static final int c1 = 34;
        public static final int d1 = 35;
        public static final int e1 = 36;
        /**
         * f1 = 37 selects 0x7f03002b (Layout.Q). The next index, g1 = 38, selects 0x7f030037
         * (Layout.X), because the Layout values 0x7f03002c to 0x7f030036 are missing from t0.
         */
        public static final int f1 = 37;
        public static final int g1 = 38;
        public static final int h1 = 39;
        public static final int i1 = 40;
        public static final int j1 = 41;
        public static final int k1 = 42;
        public static final int l1 = 43;
        public static final int m1 = 44;
        public static final int n1 = 45;
        public static final int o1 = 46;
        public static final int p1 = 47;
        public static final int q1 = 48;
        public static final int r1 = 49;
        public static final int s1 = 50;
        public static final int t1 = 51;
        public static final int u1 = 52;
        public static final int v1 = 53;
        public static final int w1 = 54;
        public static final int x1 = 55;
        public static final int y1 = 56;
        public static final int z1 = 57;
        public static final int A1 = 58;
        public static final int B1 = 59;
        public static final int C1 = 60;
        public static final int D1 = 61;
        public static final int E1 = 62;
        public static final int F1 = 63;
        public static final int G1 = 64;
        public static final int H1 = 65;
        public static final int I1 = 66;
        public static final int J1 = 67;
        public static final int K1 = 68;
        public static final int L1 = 69;
        public static final int M1 = 70;
        public static final int N1 = 71;
        public static final int O1 = 72;
        public static final int P1 = 73;
        public static final int Q1 = 74;
        public static final int R1 = 75;
        public static final int S1 = 76;
        public static final int T1 = 77;
        public static final int U1 = 78;
        public static final int V1 = 79;
        public static final int W1 = 80;
        public static final int X1 = 81;
        public static final int Y1 = 82;
        public static final int Z1 = 83;
        public static final int a2 = 84;
        public static final int b2 = 85;
        public static final int c2 = 86;
        public static final int d2 = 87;
        public static final int e2 = 88;
        public static final int f2 = 89;
        public static final int g2 = 90;
        public static final int h2 = 91;
        public static final int i2 = 92;
        public static final int j2 = 93;
        public static final int k2 = 94;
        public static final int l2 = 95;
        public static final int m2 = 96;
        public static final int n2 = 97;
        public static final int o2 = 98;
        public static final int p2 = 99;
        public static final int q2 = 100;
        public static final int r2 = 101;
        public static final int s2 = 102;
        public static final int t2 = 103;
        public static final int u2 = 104;
        public static final int v2 = 105;
        public static final int w2 = 106;
        public static final int x2 = 107;
        public static final int y2 = 108;
        public static final int z2 = 109;
        public static final int A2 = 110;
        public static final int B2 = 111;
        public static final int C2 = 112;
        public static final int D2 = 113;
        /**
         * E2 = 114 is the last index of t0. t0[114] is 0x7f030160, the highest Layout value.
         */
        public static final int E2 = 114;
        /**
         * A one-entry array holding Layout.M (0x7f030026), read through G2 = 0.
         */
        public static final int[] F2 = new int[] { 0x7f030026 };
        public static final int G2 = 0;
        /**
         * H2 holds two 0x0101 values followed by Layout.N (0x7f030027). It is indexed by I2, J2
         * and K2.
         */
        public static final int[] H2 = new int[] { 0x010101a5, 0x0101031f, 0x7f030027 };
        public static final int I2 = 0;
        public static final int J2 = 1;
        public static final int K2 = 2;
        /**
         * L2 holds 0x01010107 followed by Layout h0 and i0, two consecutive values. It is read
         * through M2 to O2.
         */
        public static final int[] L2 = new int[] { 0x01010107, 0x7f030045, 0x7f030046 };
        public static final int M2 = 0;
        public static final int N2 = 1;
        public static final int O2 = 2;
        /**
         * All eight of P2's entries are Layout values: O, P, W, p0, Q0, Z0, i2 and K2. They are
         * read through Q2 to X2. Note that Styleable.P2 is this array while Layout.P2 is a single
         * int.
         */
        public static final int[] P2 = new int[] { 0x7f030029, 0x7f03002a, 0x7f030031, 0x7f03005e, 0x7f030085, 0x7f03009b, 0x7f030101, 0x7f030134 };
        public static final int Q2 = 0;
        public static final int R2 = 1;
        public static final int S2 = 2;
        public static final int T2 = 3;
        public static final int U2 = 4;
        public static final int V2 = 5;
        public static final int W2 = 6;
        public static final int X2 = 7;
        /**
         * Y2 holds five 0x0101 values, then Layout M0, O0, B1 and f2. So e3 = 5 selects 0x7f030080
         * (Layout.M0) and h3 = 8 selects 0x7f0300fc (Layout.f2).
         */
        public static final int[] Y2 = new int[] { 0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f030080, 0x7f030082, 0x7f0300d6, 0x7f0300fc };
        public static final int Z2 = 0;
        public static final int a3 = 1;
        public static final int b3 = 2;
        public static final int c3 = 3;
        public static final int d3 = 4;
        public static final int e3 = 5;
        public static final int f3 = 6;
        public static final int g3 = 7;
        public static final int h3 = 8;
        /**
         * i3's four entries all have the 0x0101 prefix. Its first, 0x010100b3, is the only value
         * in E. j3 to m3 index it.
         */
        public static final int[] i3 = new int[] { 0x010100b3, 0x010100f4, 0x010100f5, 0x01010181 };
        public static final int j3 = 0;
        public static final int k3 = 1;
        public static final int l3 = 2;
        public static final int m3 = 3;
        /**
         * n3 has two 0x0101 entries, read through o3 = 0 and p3 = 1. It references no Layout
         * value.
         */
        public static final int[] n3 = new int[] { 0x010102ac, 0x010102ad };
        public static final int o3 = 0;
        public static final int p3 = 1;
        /**
         * q3 has six 0x0101 entries, and five of them also appear in x3 one or two places later.
         * For example, 0x0101000e is q3[r3 = 0] but x3[z3 = 1], so an index from one array cannot
         * be reused on the other.
         */
        public static final int[] q3 = new int[] { 0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0 };
        public static final int r3 = 0;
        public static final int s3 = 1;
        public static final int t3 = 2;
        public static final int u3 = 3;
        public static final int v3 = 4;
        public static final int w3 = 5;
        /**
         * x3 has seventeen entries: thirteen 0x0101 values, then Layout n, F, G and e2. L3 = 13
         * selects 0x7f03000d (Layout.n), and O3 = 16 selects 0x7f0300fb (Layout.e2).
         */
        public static final int[] x3 = new int[] { 0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f03000d, 0x7f03001f, 0x7f030020, 0x7f0300fb };
        public static final int y3 = 0;
        public static final int z3 = 1;
        public static final int A3 = 2;
        public static final int B3 = 3;
        public static final int C3 = 4;
        public static final int D3 = 5;
        public static final int E3 = 6;
        public static final int F3 = 7;
        public static final int G3 = 8;
        public static final int H3 = 9;
        public static final int I3 = 10;
        public static final int J3 = 11;
        public static final int K3 = 12;
        public static final int L3 = 13;
        public static final int M3 = 14;
        public static final int N3 = 15;
        public static final int O3 = 16;
        /**
         * P3 holds seven 0x0101 values followed by Layout P1 and o2. X3 = 7 reads 0x7f0300e5, and
         * Y3 = 8 reads 0x7f03010d.
         */
        public static final int[] P3 = new int[] { 0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f0300e5, 0x7f03010d };
        public static final int Q3 = 0;
        public static final int R3 = 1;
        public static final int S3 = 2;
        public static final int T3 = 3;
        public static final int U3 = 4;
        public static final int V3 = 5;
        public static final int W3 = 6;
        public static final int X3 = 7;
        public static final int Y3 = 8;
        /**
         * Z3 holds two 0x0101 values and Layout.G1 (0x7f0300dc), read through a4, b4 and c4.
         */
        public static final int[] Z3 = new int[] { 0x01010176, 0x010102c9, 0x7f0300dc };
        public static final int a4 = 0;
        public static final int b4 = 1;
        public static final int c4 = 2;
        /**
         * A one-entry array holding Layout.n2 (0x7f030107). e4 = 0 is its only valid index.
         */
        public static final int[] d4 = new int[] { 0x7f030107 };
        public static final int e4 = 0;
        /**
         * f4 has seventeen entries: four 0x0101 values, then thirteen Layout values from
         * 0x7f030058 (Layout.l0) to 0x7f030156 (Layout.g3). They are read through g4 to w4. Its
         * first entry, 0x010100da, also sits at position 1 of G5.
         */
        public static final int[] f4 = new int[] { 0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f030058, 0x7f030069, 0x7f03007c, 0x7f03009c, 0x7f0300a7, 0x7f0300ba, 0x7f0300e9, 0x7f0300ea, 0x7f0300f5, 0x7f0300f6, 0x7f03010e, 0x7f030113, 0x7f030156 };
        public static final int g4 = 0;
        public static final int h4 = 1;
        public static final int i4 = 2;
        public static final int j4 = 3;
        public static final int k4 = 4;
        public static final int l4 = 5;
        public static final int m4 = 6;
        public static final int n4 = 7;
        public static final int o4 = 8;
        public static final int p4 = 9;
        public static final int q4 = 10;
        public static final int r4 = 11;
        public static final int s4 = 12;
        public static final int t4 = 13;
        public static final int u4 = 14;
        public static final int v4 = 15;
        public static final int w4 = 16;
        /**
         * x4 ends with 0x7f0300e3 (Layout.N1), read by C4 = 4. That same value is a[22] (via x)
         * and c5[16] (via t5), so three arrays hold it at three different positions.
         */
        public static final int[] x4 = new int[] { 0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f0300e3 };
        public static final int y4 = 0;
        public static final int z4 = 1;
        public static final int A4 = 2;
        public static final int B4 = 3;
        public static final int C4 = 4;
        /**
         * D4 has fourteen entries: three 0x0101 values, then eleven Layout values ending with
         * 0x7f03014a to 0x7f03014c (Layout d3, e3 and f3). E4 to R4 give positions 0 to 13.
         */
        public static final int[] D4 = new int[] { 0x01010124, 0x01010125, 0x01010142, 0x7f0300fd, 0x7f030104, 0x7f030114, 0x7f030115, 0x7f030117, 0x7f030135, 0x7f030136, 0x7f030137, 0x7f03014a, 0x7f03014b, 0x7f03014c };
        public static final int E4 = 0;
        public static final int F4 = 1;
        public static final int G4 = 2;
        public static final int H4 = 3;
        public static final int I4 = 4;
        public static final int J4 = 5;
        public static final int K4 = 6;
        public static final int L4 = 7;
        public static final int M4 = 8;
        public static final int N4 = 9;
        public static final int O4 = 10;
        public static final int P4 = 11;
        public static final int Q4 = 12;
        public static final int R4 = 13;
        /**
         * S4 holds eight 0x0101 values followed by Layout.z2 (0x7f030128), read through b5 = 8.
         * The same value is q0[1].
         */
        public static final int[] S4 = new int[] { 0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x01010161, 0x01010162, 0x01010163, 0x01010164, 0x7f030128 };
        public static final int T4 = 0;
        public static final int U4 = 1;
        public static final int V4 = 2;
        public static final int W4 = 3;
        public static final int X4 = 4;
        public static final int Y4 = 5;
        public static final int Z4 = 6;
        public static final int a5 = 7;
        public static final int b5 = 8;
        /**
         * c5 has twenty-nine entries: two 0x0101 values, then Layout values from 0x7f030040
         * (Layout.d0, via f5 = 2) to 0x7f030144 (Layout.Z2, via F5 = 28). d5 to F5 index it.
         */
        public static final int[] c5 = new int[] { 0x010100af, 0x01010140, 0x7f030040, 0x7f03005a, 0x7f03005b, 0x7f03006a, 0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f03006e, 0x7f03006f, 0x7f0300d1, 0x7f0300d2, 0x7f0300d5, 0x7f0300d9, 0x7f0300da, 0x7f0300e3, 0x7f03010f, 0x7f030110, 0x7f030111, 0x7f03013b, 0x7f03013d, 0x7f03013e, 0x7f03013f, 0x7f030140, 0x7f030141, 0x7f030142, 0x7f030143, 0x7f030144 };
        public static final int d5 = 0;
        public static final int e5 = 1;
        public static final int f5 = 2;
        public static final int g5 = 3;
        public static final int h5 = 4;
        public static final int i5 = 5;
        public static final int j5 = 6;
        public static final int k5 = 7;
        public static final int l5 = 8;
        public static final int m5 = 9;
        public static final int n5 = 10;
        public static final int o5 = 11;
        public static final int p5 = 12;
        public static final int q5 = 13;
        public static final int r5 = 14;
        public static final int s5 = 15;
        public static final int t5 = 16;
        public static final int u5 = 17;
        public static final int v5 = 18;
        public static final int w5 = 19;
        public static final int x5 = 20;
        public static final int y5 = 21;
        public static final int z5 = 22;
        public static final int A5 = 23;
        public static final int B5 = 24;
        public static final int C5 = 25;
        public static final int D5 = 26;
        public static final int E5 = 27;
        public static final int F5 = 28;
        /**
         * G5 holds 0x01010000, then 0x010100da (also f4[0]), then Layout H1, I1 and J2. They are
         * read through H5 to L5.
         */
        public static final int[] G5 = new int[] { 0x01010000, 0x010100da, 0x7f0300dd, 0x7f0300de, 0x7f030133 };
        public static final int H5 = 0;
        public static final int I5 = 1;
        public static final int J5 = 2;
        public static final int K5 = 3;
        public static final int L5 = 4;
        /**
         * M5 holds 0x010100d4 and then Layout U and V, two consecutive values, read through N5 to
         * P5.
         */
        public static final int[] M5 = new int[] { 0x010100d4, 0x7f03002f, 0x7f030030 };
        public static final int N5 = 0;
        public static final int O5 = 1;
        public static final int P5 = 2;
        /**
         * Q5's three entries all have the 0x0101 prefix. The middle one, 0x010100f2, is also T[0].
         * R5 to T5 index this last array, and T5 = 2 is its final position.
         */
        public static final int[] Q5 = new int[] { 0x010100d0, 0x010100f2, 0x010100f3 };
        public static final int R5 = 0;
        public static final int S5 = 1;
        public static final int T5 = 2;
    }
}
