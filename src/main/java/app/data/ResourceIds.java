package app.data;

/**
 * Holds int identifiers assigned once in the static block below; each group pairs a base field
 * with suffixed companions ending in 0, and the L groups from La to Lk add a third ending in 1.
 */
public final class ResourceIds {
  public static final int idA;
  public static final int idA0;

  public static final int idB;
  public static final int idB0;

  public static final int idC;
  public static final int idC0;

  public static final int idD;
  public static final int idD0;

  public static final int idE;
  public static final int idE0;

  public static final int idF;
  public static final int idF0;

  public static final int idG;
  public static final int idG0;

  public static final int idH;
  public static final int idH0;

  public static final int idI;
  public static final int idI0;

  public static final int idJ;
  public static final int idJ0;

  public static final int idK;
  public static final int idK0;

  public static final int idL;
  public static final int idL0;

  public static final int idM;
  public static final int idM0;

  public static final int idN;
  public static final int idN0;

  public static final int idO;
  public static final int idO0;

  public static final int idP;
  public static final int idP0;

  public static final int idQ;
  public static final int idQ0;

  public static final int idR;
  public static final int idR0;

  public static final int idS;
  public static final int idS0;

  public static final int idT;
  public static final int idT0;

  public static final int idU;
  public static final int idU0;

  public static final int idV;
  public static final int idV0;

  public static final int idW;
  public static final int idW0;

  public static final int idX;
  public static final int idX0;

  public static final int idY;
  public static final int idY0;

  public static final int idZ;
  public static final int idZ0;

  public static final int idLa;
  public static final int idLa0;
  public static final int idLa1;

  public static final int idLb;
  public static final int idLb0;
  public static final int idLb1;

  public static final int idLc;
  public static final int idLc0;
  public static final int idLc1;

  public static final int idLd;
  public static final int idLd0;
  public static final int idLd1;

  public static final int idLe;
  public static final int idLe0;
  public static final int idLe1;

  public static final int idLf;
  public static final int idLf0;
  public static final int idLf1;

  public static final int idLg;
  public static final int idLg0;
  public static final int idLg1;

  public static final int idLh;
  public static final int idLh0;
  public static final int idLh1;

  public static final int idLi;
  public static final int idLi0;
  public static final int idLi1;

  public static final int idLj;
  public static final int idLj0;
  public static final int idLj1;

  public static final int idLk;
  public static final int idLk0;
  public static final int idLk1;

  public static final int idLl;
  public static final int idLl0;

  public static final int idLm;
  public static final int idLm0;

  public static final int idLn;
  public static final int idLn0;

  public static final int idLo;
  public static final int idLo0;

  public static final int idLp;
  public static final int idLp0;

  public static final int idLq;
  public static final int idLq0;

  public static final int idLr;
  public static final int idLr0;

  public static final int idLs;
  public static final int idLs0;

  public static final int idLt;
  public static final int idLt0;

  public static final int idLu;
  public static final int idLu0;

  public static final int idLv;
  public static final int idLv0;

  public static final int idLw;
  public static final int idLw0;

  public static final int idLx;
  public static final int idLx0;

  public static final int idLy;
  public static final int idLy0;

  public static final int idLz;
  public static final int idLz0;

  static {
    // The base values are not in declaration order: the L group's base values, 2131296339 up to
    // 2131296462, sit below idA at 2131296463, so a range check or sort must not assume field
    // order matches numeric order.
    idA = 2131296463;
    // Every field ending in 0 or 1 is larger than every base field, for example idA0 2131296767
    // against idZ 2131296610, so the two kinds never collide within this class.
    idA0 = 2131296767;

    idB = 2131296464;
    idB0 = 2131296768;

    idC = 2131296465;
    idC0 = 2131296770;

    idD = 2131296470;
    idD0 = 2131296771;

    idE = 2131296472;
    idE0 = 2131296772;

    idF = 2131296512;
    idF0 = 2131296773;

    idG = 2131296518;
    idG0 = 2131296774;

    idH = 2131296519;
    idH0 = 2131296775;

    idI = 2131296520;
    idI0 = 2131296776;

    idJ = 2131296526;
    idJ0 = 2131296779;

    idK = 2131296529;
    idK0 = 2131296783;

    idL = 2131296533;
    idL0 = 2131296789;

    idM = 2131296535;
    idM0 = 2131296790;

    idN = 2131296541;
    idN0 = 2131296791;

    idO = 2131296542;
    idO0 = 2131296795;

    idP = 2131296555;
    idP0 = 2131296802;

    idQ = 2131296556;
    idQ0 = 2131296843;

    idR = 2131296572;
    idR0 = 2131296844;

    idS = 2131296576;
    idS0 = 2131296863;

    idT = 2131296579;
    idT0 = 2131296878;

    idU = 2131296580;
    idU0 = 2131296879;

    idV = 2131296583;
    idV0 = 2131296880;

    idW = 2131296584;
    idW0 = 2131296885;

    idX = 2131296593;
    idX0 = 2131296886;

    idY = 2131296594;
    idY0 = 2131296887;

    idZ = 2131296610;
    idZ0 = 2131296888;

    // Suffix values keep rising across groups: idZ0 is 2131296888 and idLa1 follows at 2131296889,
    // while idLa0 at 2131296620 falls between the base fields and the other suffixes.
    idLa = 2131296339;
    idLa0 = 2131296620;
    idLa1 = 2131296889;

    idLb = 2131296340;
    idLb0 = 2131296634;
    idLb1 = 2131296890;

    idLc = 2131296341;
    idLc0 = 2131296635;
    idLc1 = 2131296931;

    idLd = 2131296342;
    idLd0 = 2131296637;
    idLd1 = 2131296933;

    idLe = 2131296365;
    idLe0 = 2131296639;
    idLe1 = 2131296941;

    idLf = 2131296371;
    idLf0 = 2131296642;
    idLf1 = 2131296950;

    idLg = 2131296373;
    idLg0 = 2131296673;
    idLg1 = 2131296951;

    idLh = 2131296374;
    idLh0 = 2131296674;
    idLh1 = 2131296953;

    idLi = 2131296383;
    idLi0 = 2131296707;
    idLi1 = 2131296954;

    idLj = 2131296384;
    idLj0 = 2131296730;
    idLj1 = 2131296973;

    idLk = 2131296399;
    idLk0 = 2131296731;
    idLk1 = 2131296986;

    idLl = 2131296400;
    idLl0 = 2131296732;

    idLm = 2131296401;
    idLm0 = 2131296733;

    idLn = 2131296402;
    idLn0 = 2131296734;

    idLo = 2131296403;
    idLo0 = 2131296738;

    idLp = 2131296404;
    idLp0 = 2131296739;

    idLq = 2131296405;
    idLq0 = 2131296740;

    idLr = 2131296406;
    idLr0 = 2131296748;

    idLs = 2131296407;
    idLs0 = 2131296759;

    idLt = 2131296408;
    idLt0 = 2131296760;

    idLu = 2131296409;
    idLu0 = 2131296761;

    idLv = 2131296433;
    idLv0 = 2131296762;

    idLw = 2131296439;
    idLw0 = 2131296763;

    idLx = 2131296451;
    idLx0 = 2131296764;

    idLy = 2131296455;
    idLy0 = 2131296765;

    idLz = 2131296462;
    idLz0 = 2131296766;

  }

}
