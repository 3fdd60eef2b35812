/*
 * Lists the numeric ids and package-name strings of the known taxi companies. getAppCompPkgId
 * turns a package name into its numeric id. isValidId accepts exactly the sixteen int constants
 * declared here. Both are static, with no state.
 */
package com.dranodor.core.companies;

public class CompanyId {
    public static final int BT = 1;
    public static final int SMILE = 2;
    public static final int RTP = 5;
    public static final int PENETRODE = 11;
    public static final int ALVIKSA = 21;
    public static final int FREE_TAXI = 64;
    public static final int ASIAN_EXPRESS = 65;
    public static final int FAETON = 102;
    public static final int A2B = 74;
    public static final int IKI = 76;

    public static final int TRAFFIC = 75;

    public static final int DST = 999;

    public static final int TAXIWELL = 55;
    public static final int VILNIUS_VEZA = 56;
    public static final int TRIOPLUSS = 57;
    public static final int TAXI_ASOCIACIJA = 58;

    public static final String traffic = "traffic.taxi";
    public static final String a2b = "a2b.taxi";
    public static final String faeton = "ru.faetontaxi";
    public static final String freetaxi = "ft.xtaxer";
    public static final String asianexpress = "aex.dranodor";

    public static final String alviksa = "alviksa.xtaxer";
    public static final String penetrode = "click.petrol";
    public static final String smile = "smile.xtaxer";
    public static final String bt = "baltictaxi.xtaxer";
    public static final String rtp = "redcab.dranodor";
    public static final String dst = "dst.xtaxer";

    public static final String taxiwell = "taxiwell.xtaxer";
    public static final String vilniusveza = "vv.xtaxer";
    public static final String triopluss = "triopluss.xtaxer";
    public static final String taxiasocijacija = "ta.xtaxer";
    /**
     * No case in getAppCompPkgId matches this name, so it maps to 0.
     */
    public static final String optum = "dalrotro.xtaxer";
    public static final String iki = "click.pasimatymo";

    /**
     * Looks the package name up in a string switch. Each matched name returns its company
     * constant. A null argument makes the switch throw NullPointerException.
     */
    public static int getAppCompPkgId(String pkgName) {

        switch (pkgName) {
            case bt:
                return BT;
            case smile:
                return SMILE;
            case rtp:
                return RTP;
            case penetrode:
                return PENETRODE;
            case alviksa:
                return ALVIKSA;
            case dst:
                return DST;
            case taxiwell:
                return TAXIWELL;
            case vilniusveza:
                return VILNIUS_VEZA;
            case triopluss:
                return TRIOPLUSS;
            case taxiasocijacija:
                return TAXI_ASOCIACIJA;
            case freetaxi:
                return FREE_TAXI;
            case asianexpress:
                return ASIAN_EXPRESS;
            case faeton:
                return FAETON;
            case a2b:
                return A2B;
            case iki:
                return IKI;
            case traffic:
                return TRAFFIC;
        }

        // Unknown names give 0. isValidId rejects 0, so callers can test the result with it.
        return 0;
    }

    /**
     * Checks the id against each of the sixteen declared int constants. Values such as 0, 3 or 100
     * give false.
     */
    public static boolean isValidId(int id) {
        return id == DST ||
                id == BT ||
                id == SMILE ||
                id == RTP ||
                id == PENETRODE ||
                id == ALVIKSA ||
                id == TAXIWELL ||
                id == VILNIUS_VEZA ||
                id == TRIOPLUSS ||
                id == TAXI_ASOCIACIJA ||
                id == FREE_TAXI ||
                id == ASIAN_EXPRESS ||
                id == A2B ||
                id == IKI ||
                id == FAETON ||
                id == TRAFFIC;
    }
}
