/*
 * Builds emergency SMS texts and sends them through the default SmsManager to up to three numbers.
 * sendMessage1 sends a location alert: a first text with the user's stored name, the time and an
 * activation note, then two map-link texts chosen per recipient by its prefix. sendMessage2 sends
 * one text saying the location is missing, and sendGuardianMessage forwards a message given by the
 * caller. Each public method wraps its private _internal method in a catch that logs any exception
 * and returns false. Texts longer than 70 characters are split with divideMessage before sending,
 * and empty numbers are skipped.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.calvotro.w22.R;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendSMSManager {


    private static final String TAG = SendSMSManager.class.toString();
    /**
     * Instance.
     */
    private static SendSMSManager instance = null;

    /**
     * this is singleton class.
     *
     * @return instance of {@link SendSMSManager}
     */

    public static SendSMSManager getInstance() {
        // Created on the first call and reused afterwards; the class holds only static fields, so
        // every caller shares one object that carries no per-call state.
        if (instance == null) {
            instance = new SendSMSManager();
        }
        return instance;
    }

    /**
     * Returns true once sendErrorMessage finishes without throwing; an exception at any number
     * stops the remaining sends, and texts already handed to SmsManager stay sent.
     */
    public boolean sendMessage2(Context context,int sendTag, String cellularNumber, String guardianNumber1, String guardianNumber2) {

        boolean flag = false;

        try {
            flag = sendMessage2_internal(context,sendTag, cellularNumber, guardianNumber1, guardianNumber2);
        } catch (Exception exception) {
            LoggingManager.getInstance().log(exception);
        }
        return flag;
    }

    /**
     * lat and longt are placed into the link texts exactly as given, with no parsing or range
     * check; each prefix decides which pair of link texts its own number receives.
     */
    public boolean sendMessage1(Context context,int sendTag, String lat, String longt, String cellularNumber, String guardianNumber1, String guardianNumber2,
                                String cellularNumberPrefix, String guardianNumber1Prefix, String guardianNumber2Prefix) {

        boolean flag = false;

        try {
            flag = sendMessage1_internal(context,sendTag, lat, longt, cellularNumber, guardianNumber1, guardianNumber2,
                    cellularNumberPrefix, guardianNumber1Prefix, guardianNumber2Prefix);
        } catch (Exception exception) {
            LoggingManager.getInstance().log(exception);
        }
        return flag;
    }

    /**
     * A null number or message throws before any send and is caught here; failures of single sends
     * are caught inside the internal method, so one bad number does not stop the others.
     */
    public boolean sendGuardianMessage(String guardianNumber1, String guardianNumber2, String guardianNumber3, String message) {

        boolean flag = false;

        try {
            flag = sendGuardianMessage_internal(guardianNumber1, guardianNumber2, guardianNumber3, message);
        } catch (Exception exception) {
            LoggingManager.getInstance().log(exception);
        }
        return flag;
    }


    private boolean sendMessage1_internal(Context context,int sendTag, String mLat, String mLang, String cellularNumber, String guardianNumber1, String guardianNumber2,
                                          String cellularNumberPrefix, String guardianNumber1Prefix, String guardianNumber2Prefix) {

        // Timestamp in year-month-day hour:minute:second, 24-hour form, using the device's default
        // locale and time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sDateFormat.format(new Date());

        String LatStr = null;
        String LongStr = null;
        String LinkCN = null;
        String LinkUS = null;


        LatStr= mLat;
        LongStr=mLang;
        // Each pair of links differs only in host; latitude and longitude follow "loc:" separated
        // by a comma, so lat "22.5" and long "114.1" end in "loc:22.5,114.1".
        LinkCN = "http://www.google.com/maps?q=loc:" + LatStr + "," + LongStr;
        LinkUS = "http://www.google.cn/maps?q=loc:" + LatStr + "," + LongStr;


        String LinkCNTest = "http://maps.google.com/maps?q=loc:" + LatStr + ","
                + LongStr;
        String LinkUsTest = "http://maps.google.cn/maps?q=loc:" + LatStr + ","
                + LongStr;

        boolean isSuccess = false;
        if (LinkCN != "" && LinkCN != null) {
            String userName = PrefUtils.getString(context,
                    "USER_INFO_NAME", "");
            String userSurname = PrefUtils.getString(context,
                    "USER_INFO_SURNAME", "");
            // Fields are joined with single spaces and end with a trailing space; when no name is
            // stored, both preference values are empty and the text begins with two spaces.
            String message1 = userName + " " + userSurname + " " + context.getResources().getString(R.string.sos_sms_activate)
                    + " " + time + " " + context.getResources().getString(R.string.sos_sms_location) + " ";

            // message2 and message3 carry the browser label, message4 and message5 the maps label;
            // sendTextMessage sends each recipient either message2 and message4 or message3 and
            // message5.
            String message2 = context.getResources().getString(R.string.sos_message_browser) + ": " + LinkCN;

            String message3;
            message3 = context.getResources().getString(R.string.sos_message_browser)+ ": " + LinkUS;

            String message4 = context.getResources().getString(R.string.sos_message_google_maps) + ": " + LinkCNTest;
            String message5 = context.getResources().getString(R.string.sos_message_google_maps) + ": " + LinkUsTest;

            SmsManager smsManager = SmsManager.getDefault();
            isSuccess = sendTextMessage(cellularNumber, guardianNumber1, guardianNumber2, message1, message2, message3,
                    message4, message5, smsManager, cellularNumberPrefix, guardianNumber1Prefix, guardianNumber2Prefix);
        }
        return isSuccess;
    }

    private boolean sendMessage2_internal(Context context,int sendTag, String cellularNumber, String guardianNumber1, String guardianNumber2) {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sDateFormat.format(new Date());

        String userName = PrefUtils.getString(context, "USER_INFO_NAME", "");
        String userSurname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");

        // Same header as message1 in sendMessage1_internal, but ends with the location-missed
        // string instead of links.
        String failMessage = userName + " " + userSurname + " "
                + context.getResources().getString(R.string.sos_sms_activate) + " " + time + " " + context.getResources().getString(R.string.sos_sms_location)
                + ": " + context.getResources().getString(R.string.location_missed);
        boolean isSuccess = false;
        SmsManager smsManager = SmsManager.getDefault();
        isSuccess = sendErrorMessage(smsManager, cellularNumber, guardianNumber1, guardianNumber2, failMessage);
        return isSuccess;

    }

    private boolean sendGuardianMessage_internal(String guardianNumber1, String guardianNumber2, String guardianNumber3, String message) {

        SmsManager smsManager = SmsManager.getDefault();

        Log.d("sqs", "sms!!" + guardianNumber1 + " :" + guardianNumber2);

        // Past 70 characters the text is split, and each part goes to every non-empty number
        // before the next part, so every recipient gets the parts in order.
        if (message.length() > 70) {
            List<String> contents = smsManager.divideMessage(message);
            for (String sms : contents) {
                if (!guardianNumber1.isEmpty()) {
                    // Each send has its own catch, so a failure at one number or part is logged
                    // and sending continues with the rest.
                    try {
                        smsManager.sendTextMessage(guardianNumber1, null, sms,
                                null, null);
                    } catch (Exception e) {
                        LoggingManager.getInstance().log(e);
                    }

                }
                if (!guardianNumber2.isEmpty()) {

                    try {
                        smsManager.sendTextMessage(guardianNumber2, null, sms,
                                null, null);
                    } catch (Exception e) {
                        LoggingManager.getInstance().log(e);
                    }
                }
                if (!guardianNumber3.isEmpty()) {
                    try {
                        smsManager.sendTextMessage(guardianNumber3, null, sms,
                                null, null);
                    } catch (Exception e) {
                        LoggingManager.getInstance().log(e);
                    }
                }
            }
        } else {
            if (!guardianNumber1.isEmpty()) {
                try {
                    smsManager.sendTextMessage(guardianNumber1, null, message,
                            null, null);
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e);
                }
            }
            if (!guardianNumber2.isEmpty()) {
                try {
                    smsManager.sendTextMessage(guardianNumber2, null, message,
                            null, null);
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e);
                }
            }
            if (!guardianNumber3.isEmpty()) {
                try {
                    smsManager.sendTextMessage(guardianNumber3, null, message,
                            null, null);
                } catch (Exception e) {
                    LoggingManager.getInstance().log(e);
                }
            }
        }

        return false;
    }

    private boolean sendErrorMessage(SmsManager smsManager, String cellularNumber, String guardianNumber1, String guardianNumber2, String errorMsg) {
        // There is no catch around these sends: the first exception skips every remaining number
        // and part and reaches sendMessage2's catch.
        if (errorMsg.length() > 70) {
            List<String> contents = smsManager.divideMessage(errorMsg);
            for (String sms : contents) {
                if (!cellularNumber.isEmpty()) {

                    smsManager.sendTextMessage(cellularNumber, null, sms, null,
                            null);
                }
                if (!guardianNumber1.isEmpty()) {
                    smsManager.sendTextMessage(guardianNumber1, null, sms, null,
                            null);
                }
                if (!guardianNumber2.isEmpty()) {
                    smsManager.sendTextMessage(guardianNumber2, null, sms, null,
                            null);
                }
            }
        } else {
            if (!cellularNumber.isEmpty()) {

                smsManager.sendTextMessage(cellularNumber, null, errorMsg, null,
                        null);
            }
            if (!guardianNumber1.isEmpty()) {
                smsManager.sendTextMessage(guardianNumber1, null,
                        errorMsg, null, null);
            }
            if (!guardianNumber2.isEmpty()) {
                smsManager.sendTextMessage(guardianNumber2, null,
                        errorMsg, null, null);
            }
        }
        // true means only that no send threw; sent and delivery intents are null, so no delivery
        // report is requested.
        return true;
    }

    private boolean sendTextMessage(String cellularNumber, String guardianNumber1, String guardianNumber2,
                                    String message1, String message2, String message3,
                                    String message4, String message5, SmsManager smsManager, String cellularNumberPrefix,
                                    String guardianNumber1Prefix, String guardianNumber2Prefix) {

        // Only message1 is checked for length and split; the link texts are always sent whole. For
        // each number, a prefix equal to "+86" selects message3 and message5, any other prefix
        // selects message2 and message4.
        if (message1.length() > 70) {
            List<String> contents = smsManager.divideMessage(message1);
            for (String sms : contents) {
                if (!cellularNumber.isEmpty()) {

                    smsManager.sendTextMessage(cellularNumber, null, sms, null,
                            null);
                }
                if (!guardianNumber1.isEmpty()) {
                    smsManager.sendTextMessage(guardianNumber1, null, sms, null,
                            null);
                }

                if (!guardianNumber2.isEmpty()) {

                    smsManager.sendTextMessage(guardianNumber2, null, sms, null,
                            null);
                }
            }
            // In this long branch every part of message1 goes to all numbers first, and only then
            // does each number receive its two link texts.
            if (!cellularNumber.isEmpty()) {
                if ("+86".equals(cellularNumberPrefix)) {
                    smsManager
                            .sendTextMessage(cellularNumber, null, message3, null,
                                    null);

                    smsManager.sendTextMessage(cellularNumber, null, message5,
                            null, null);
                } else {
                    smsManager
                            .sendTextMessage(cellularNumber, null, message2, null,
                                    null);

                    smsManager.sendTextMessage(cellularNumber, null, message4,
                            null, null);
                }
            }
            if (!guardianNumber1.isEmpty()) {
                if ("+86".equals(guardianNumber1Prefix)) {
                    smsManager.sendTextMessage(guardianNumber1, null, message3,
                            null, null);

                    smsManager.sendTextMessage(guardianNumber1, null, message5,
                            null, null);

                } else {
                    smsManager.sendTextMessage(guardianNumber1, null, message2,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber1, null, message4,
                            null, null);

                }
            }
            if (!guardianNumber2.isEmpty()) {
                if ("+86".equals(guardianNumber2Prefix)) {
                    smsManager.sendTextMessage(guardianNumber2, null, message3,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber2, null, message5,
                            null, null);
                } else {
                    smsManager.sendTextMessage(guardianNumber2, null, message2,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber2, null, message4,
                            null, null);
                }
            }

        } else {
            // In this short branch each number receives message1 and its two links together before
            // the next number; with cellular and guardian1 set and neither prefix "+86", the order
            // is cellular 1, 2, 4, then guardian1 1, 2, 4.
            if (!cellularNumber.isEmpty()) {
                if ("+86".equals(cellularNumberPrefix)) {
                    smsManager.sendTextMessage(cellularNumber, null, message1,
                            null, null);
                    smsManager.sendTextMessage(cellularNumber, null, message3,
                            null, null);
                    smsManager.sendTextMessage(cellularNumber, null, message5,
                            null, null);
                } else {
                    smsManager.sendTextMessage(cellularNumber, null, message1,
                            null, null);
                    smsManager.sendTextMessage(cellularNumber, null, message2,
                            null, null);
                    smsManager.sendTextMessage(cellularNumber, null, message4,
                            null, null);
                }
            }
            if (!guardianNumber1.isEmpty()) {
                if ("+86".equals(guardianNumber1Prefix)) {
                    smsManager.sendTextMessage(guardianNumber1, null, message1,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber1, null, message3,
                            null, null);

                    smsManager.sendTextMessage(guardianNumber1, null, message5,
                            null, null);

                } else {
                    smsManager.sendTextMessage(guardianNumber1, null, message1,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber1, null, message2,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber1, null, message4,
                            null, null);

                }
            }
            if (!guardianNumber2.isEmpty()) {
                if ("+86".equals(guardianNumber2Prefix)) {
                    smsManager.sendTextMessage(guardianNumber2, null, message1,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber2, null, message3,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber2, null, message5,
                            null, null);
                } else {
                    smsManager.sendTextMessage(guardianNumber2, null, message1,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber2, null, message2,
                            null, null);
                    smsManager.sendTextMessage(guardianNumber2, null, message4,
                            null, null);
                }
            }
        }
        // Reached only when no send threw; any exception above leaves this method at once and is
        // caught in sendMessage1.
        return true;
    }
}
