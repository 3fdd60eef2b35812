/*
 * Process-wide user profile kept in static fields: contact data, avatar, order history, payment
 * settings, a block flag and card lists. The client card table maps a company id to its cards; it
 * is walked under its own lock to build a flat copy of all cards. The two has-methods report
 * whether cards exist for a company or at all.
 */
package com.dranodor.core.preferences;

import android.graphics.Bitmap;

import com.dranodor.core.lpb.structures.CardType;
import com.dranodor.core.network.structures.HistoryOrderShort;
import com.dranodor.core.payment.AlfaBankConfig;
import com.dranodor.core.payment.BankPaymentConfig;
import com.dranodor.core.utils.ClientCard;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTProfile {

    public static String Name;
    public static String Surname;
    public static String Phone;
    public static String Email;
    public static String Language;
    public static int ErrorCode;

    public static String FacebookToken;
    public static String Avatar;
    public static Bitmap currentPhoto;

    //Optional params
    public static ArrayList<HistoryOrderShort> Orders = new ArrayList<>();

    public static int BankPaymentType;
    public static AlfaBankConfig AlfaBankConfig;
    public static BankPaymentConfig BankPaymentConfig;

    public static boolean Blocked;

    //CARTS
    /** список всех банковских карт */
    public static ArrayList<CardType> LpbCards = new ArrayList<>();
    /** список клиентских карт */
    public static Hashtable<Long, ArrayList<ClientCard>> ClientCards =
            new Hashtable<>();
    /** список клиентских карт */
    public static ArrayList<ClientCard> getAllClienCards () {
        final ArrayList<ClientCard> array = new ArrayList<>();
        // обход под блокировкой карты, т.к. она обновляется из другого потока
        synchronized (ClientCards) {
            // Hashtable methods lock the table itself, so holding that lock keeps other threads
            // from changing it mid-walk; since a Hashtable rejects null values, each get here
            // returns a list.
            for (Long keyCompId : ClientCards.keySet()) {
                array.addAll(ClientCards.get(keyCompId));
            }
        }
        // возвращает копию списка
        return array;
    }
    /** есть ли клиентские карты для компании */
    public static boolean hasClientCardsForCompany (long compId) {
        // A company with no entry and a company with an empty list both give false.
        return (ClientCards.get(compId) != null
                && ClientCards.get(compId).size() > 0);
    }
    /** есть ли банковские чтобы оплачивать */
    public static boolean hasBankCards () {
        // A null list and an empty list both give false.
        return LpbCards != null && LpbCards.size() > 0;
    }

}
