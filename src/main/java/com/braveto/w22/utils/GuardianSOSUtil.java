/*
 * Saves up to three emergency contact slots, each a name, a number and a prefix, to preferences
 * through PrefUtils, and reads them back into an SOS holder. persistenceSOSInfo writes every slot
 * on every call: it stores a slot's values only when its number is non-empty and blanks all three
 * keys otherwise. getGuardianSOSFromSP reads the same nine keys, with empty-string defaults. The
 * two methods stay paired only because they use the same key constants.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Use: Store Guardian & SOS to sharepreference
 */
public class GuardianSOSUtil {

    /**
     * Keys for slot 1. Stored data lives under these exact strings, so changing a key makes
     * contacts saved earlier unreadable.
     */
    private static final String USER_INFO_SOS_NAME1 = "User_info_sos_name1";
    private static final String USER_INFO_SOS_NAME2 = "User_info_sos_name2";
    private static final String USER_INFO_SOS_NAME3 = "User_info_sos_name3";
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

    /**
     * Plain holder for the three slots. Every field starts as "", so a new SOS reads as three
     * empty slots.
     */
    public static class SOS {
        private String sosname1 = "";
        private String sosname2 = "";
        private String sosname3 = "";
        private String sosnumber1 = "";
        private String sosnumber2 = "";
        private String sosnumber3 = "";
        private String sosprefix1 = "";
        private String sosprefix2 = "";
        private String sosprefix3 = "";

        public SOS() {

        }

        /**
         * Arguments are grouped by kind, not by slot: three names, then three numbers, then three
         * prefixes. Swapping two of them still compiles but files the data under the wrong slot.
         */
        public SOS(String sosname1, String sosname2, String sosname3, String sosnumber1,
                   String sosnumber2, String sosnumber3, String sosprefix1, String sosprefix2,
                   String sosprefix3) {
            this.sosname1 = sosname1;
            this.sosname2 = sosname2;
            this.sosname3 = sosname3;
            this.sosnumber1 = sosnumber1;
            this.sosnumber2 = sosnumber2;
            this.sosnumber3 = sosnumber3;
            this.sosprefix1 = sosprefix1;
            this.sosprefix2 = sosprefix2;
            this.sosprefix3 = sosprefix3;
        }

        public String getSosname1() {
            return sosname1;
        }

        public void setSosname1(String sosname1) {
            this.sosname1 = sosname1;
        }

        public String getSosname2() {
            return sosname2;
        }

        public void setSosname2(String sosname2) {
            this.sosname2 = sosname2;
        }

        public String getSosname3() {
            return sosname3;
        }

        public void setSosname3(String sosname3) {
            this.sosname3 = sosname3;
        }

        public String getSosnumber1() {
            return sosnumber1;
        }

        public void setSosnumber1(String sosnumber1) {
            this.sosnumber1 = sosnumber1;
        }

        public String getSosnumber2() {
            return sosnumber2;
        }

        public void setSosnumber2(String sosnumber2) {
            this.sosnumber2 = sosnumber2;
        }

        public String getSosnumber3() {
            return sosnumber3;
        }

        public void setSosnumber3(String sosnumber3) {
            this.sosnumber3 = sosnumber3;
        }

        public String getSosprefix1() {
            return sosprefix1;
        }

        public void setSosprefix1(String sosprefix1) {
            this.sosprefix1 = sosprefix1;
        }

        public String getSosprefix2() {
            return sosprefix2;
        }

        public void setSosprefix2(String sosprefix2) {
            this.sosprefix2 = sosprefix2;
        }

        public String getSosprefix3() {
            return sosprefix3;
        }

        public void setSosprefix3(String sosprefix3) {
            this.sosprefix3 = sosprefix3;
        }
    }

    /**
     * A null SOS or context writes nothing and leaves the stored slots unchanged.
     */
    public static void persistenceSOSInfo(Context context, SOS guardianSOS) {
        if(guardianSOS == null || context == null) {
            return;
        }

        // TextUtils.isEmpty treats null and "" alike. Example: number1 "123" with name1 "x" stores
        // all three slot-1 values, while number2 "" with name2 "y" stores "" for all of slot 2,
        // which drops the name.
        if(!TextUtils.isEmpty(guardianSOS.getSosnumber1())) {
            PrefUtils.setString(context, USER_INFO_SOS_NAME1, guardianSOS.getSosname1());
            PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, guardianSOS.getSosnumber1());
            PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, guardianSOS.getSosprefix1());
        } else {
            PrefUtils.setString(context, USER_INFO_SOS_NAME1, "");
            PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, "");
            PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, "");
        }

        // Slots are handled independently, so clearing slot 1 does not shift slots 2 and 3 up.
        if(!TextUtils.isEmpty(guardianSOS.getSosnumber2())) {
            PrefUtils.setString(context, USER_INFO_SOS_NAME2, guardianSOS.getSosname2());
            PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, guardianSOS.getSosnumber2());
            PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, guardianSOS.getSosprefix2());
        } else {
            PrefUtils.setString(context, USER_INFO_SOS_NAME2, "");
            PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
            PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
        }

        if(!TextUtils.isEmpty(guardianSOS.getSosnumber3())) {
            PrefUtils.setString(context, USER_INFO_SOS_NAME3, guardianSOS.getSosname3());
            PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, guardianSOS.getSosnumber3());
            PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, guardianSOS.getSosprefix3());
        } else {
            PrefUtils.setString(context, USER_INFO_SOS_NAME3, "");
            PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
            PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
        }
    }

    /**
     * With a null context the blank SOS is returned without reading preferences; otherwise any key
     * missing from preferences reads as "".
     */
    public static SOS getGuardianSOSFromSP(Context context) {
        SOS sos = new SOS();
        if(context == null) {
            return sos;
        }

        sos.setSosname1(PrefUtils.getString(context, USER_INFO_SOS_NAME1, ""));
        sos.setSosnumber1(PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, ""));
        sos.setSosprefix1(PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, ""));

        sos.setSosname2(PrefUtils.getString(context, USER_INFO_SOS_NAME2, ""));
        sos.setSosnumber2(PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, ""));
        sos.setSosprefix2(PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, ""));

        sos.setSosname3(PrefUtils.getString(context, USER_INFO_SOS_NAME3, ""));
        sos.setSosnumber3(PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, ""));
        sos.setSosprefix3(PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, ""));

        return sos;
    }

}
