/*
 * Describes one payment channel by a numeric id, plus that channel's credentials, currency and
 * fallback channels. It maps the id to the UI pieces for the channel: the fragment class that
 * handles it, and the entrance button view id and title string, both looked up by resource name
 * through ResUtil. A static id-to-fragment table, shared by all instances, decides which channels
 * isSupport reports as available; Google Play is the exception and depends on Utils.hasGP instead.
 * Instances travel as Parcelables and carry up to two nested fallback Payments, which are written
 * and read recursively in the same order.
 */
package com.lormebex.sdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class Payment implements Parcelable {
    /**
     * Ids 1 to 4 stand alone; the seven-digit ids share a prefix per provider with a trailing
     * sub-channel number, e.g. 1010001 to 1010006 are the six VNPT sub-channels.
     */
    public static final int PAY_ID_12CALL = 1;
    public static final int PAY_ID_TRUEMONEY = 2;
    public static final int PAY_ID_MOL = 3;
    public static final int PAY_ID_ZEST = 4;
    public static final int PAY_ID_MYCARD_CARD = 1004001;
    public static final int PAY_ID_MYCARD_MEMBER = 1004002;
    public static final int PAY_ID_MYCARD_BILLING = 1004003;
    public static final int PAY_ID_MOLPOINT_CARD = 1005002;
    public static final int PAY_ID_MOLPOINT_WALLET = 1005001;
    public static final int PAY_ID_PAYPAL = 1002000;
    public static final int PAY_ID_GP = 1003000;
    public static final int PAY_ID_RIXTY = 1005003;
    public static final int PAY_ID_NGANLOUNG = 1005005;
    public static final int PAY_ID_EASY2PAY_TH = 1006000;
    public static final int PAY_ID_EASY2PAY_MY = 1007000;
    public static final int PAY_ID_INDOMOG_VOUCHER = 1008001;
    public static final int PAY_ID_INDOMOG_ACCOUNT = 1008002;
    public static final int PAY_ID_YANDEX_MONEY = 1009001;
    public static final int PAY_ID_YANDEX_BANK = 1009002;
    public static final int PAY_ID_YANDEX_CASH = 1009003;
    public static final int PAY_ID_VNPT_VNP = 1010001;
    public static final int PAY_ID_VNPT_VMS = 1010002;
    public static final int PAY_ID_VNPT_FPT = 1010003;
    public static final int PAY_ID_VNPT_VTT = 1010004;
    public static final int PAY_ID_VNPT_MGC = 1010005;
    public static final int PAY_ID_VNPT_ONC = 1010006;
    public static final int PAY_ID_BOA = 1018000;
    public static final int PAY_ID_CODA = 1020000;
    public static final int PAY_ID_GLOBE = 1019000;
    public static final int PAY_ID_CHERRY = 1021000;
    public static final int PAY_ID_UPAY = 1022000;
    public static final int PAY_ID_BLUE_SMS = 1024001;
    public static final int PAY_ID_BLUE_12CALL = 1024002;
    public static final int PAY_ID_BLUE_TM = 1024003;
    public static final int PAY_ID_BLUE_BANK = 1024004;
    public static final int PAY_ID_BLUE_WALLET = 1024005;
    public static final int PAY_ID_BLUE_DTAC = 1024006;

    /**
     * Drives every switch below; an id not listed in a switch yields 0 for the button and an empty
     * title.
     */
    public int id;
    public String currency;
    public String epMerchant;
    public String epSecret;
    public String gpKey;
    public String paypalId;
    /**
     * Fallback channels, either of which may be null; each is itself a Payment with its own
     * fallbacks, so the chain can nest.
     */
    public Payment alternativePayment;
    public Payment secondaryAlternativePayment;

    /**
     * Static and keyed by channel id, so every Payment shares one mapping; getFragment and
     * isSupport both read it.
     */
    private static SparseArray<Class<? extends Fragment>> fragments = new SparseArray<Class<? extends Fragment>>();

    public Payment() {
    }


    /**
     * Returns null when no fragment class is registered for this id, since SparseArray.get yields
     * null for an absent key.
     */
    public Class<? extends Fragment> getFragment() {
        return fragments.get(id);
    }

    /**
     * Resolves the view id by resource name at runtime. Several ids have no case here and return
     * 0, which is never a valid Android resource id: the MyCard member and billing channels, the
     * MOLPoint wallet, the Indomog account, Yandex bank and cash, and all Blue channels.
     */
    public int getEntranceButton(Context ctx) {
        switch (id) {
            case PAY_ID_12CALL:
                return ResUtil.getId(ctx, "item_12call");
            case PAY_ID_TRUEMONEY:
                return ResUtil.getId(ctx, "item_tm");
            case PAY_ID_MOL:
                return ResUtil.getId(ctx, "item_mol");
            case PAY_ID_MYCARD_CARD:
                return ResUtil.getId(ctx, "item_mycard");
            case PAY_ID_ZEST:
                return ResUtil.getId(ctx, "item_zest");
            case PAY_ID_PAYPAL:
                return ResUtil.getId(ctx, "item_paypal");
            case PAY_ID_GP:
                return ResUtil.getId(ctx, "item_gp");
            case PAY_ID_NGANLOUNG:
                return ResUtil.getId(ctx, "item_ngan");
            case PAY_ID_RIXTY:
                return ResUtil.getId(ctx, "item_rixty");
            case PAY_ID_MOLPOINT_CARD:
                return ResUtil.getId(ctx, "item_mol_global");
            case PAY_ID_EASY2PAY_TH:
                return ResUtil.getId(ctx, "item_ep_th");
            case PAY_ID_EASY2PAY_MY:
                return ResUtil.getId(ctx, "item_ep_my");
            case PAY_ID_INDOMOG_VOUCHER:
                return ResUtil.getId(ctx, "item_indomog");
            case PAY_ID_YANDEX_MONEY:
                return ResUtil.getId(ctx, "item_yandex");
            case PAY_ID_VNPT_VNP:
                return ResUtil.getId(ctx, "item_vnp");
            case PAY_ID_VNPT_VMS:
                return ResUtil.getId(ctx, "item_vms");
            case PAY_ID_VNPT_FPT:
                return ResUtil.getId(ctx, "item_fpt");
            case PAY_ID_VNPT_VTT:
                return ResUtil.getId(ctx, "item_vtt");
            case PAY_ID_VNPT_MGC:
                return ResUtil.getId(ctx, "item_mgc");
            case PAY_ID_VNPT_ONC:
                return ResUtil.getId(ctx, "item_onc");
            case PAY_ID_BOA:
                return ResUtil.getId(ctx, "item_boa");
            case PAY_ID_GLOBE:
                return ResUtil.getId(ctx, "item_globe");
            case PAY_ID_CODA:
                return ResUtil.getId(ctx, "item_coda");
            case PAY_ID_CHERRY:
                return ResUtil.getId(ctx, "item_cherry");
            case PAY_ID_UPAY:
            	return ResUtil.getId(ctx, "item_upay");
            default:
                return 0;
        }
    }

    /**
     * Some ids share a string: both Easy2Pay regions use title_easy2pay, the MOLPoint card reuses
     * title_mol, Globe reads title_coda, and PayPal reads the item_paypal string. Unlisted ids,
     * such as the Blue channels, get an empty string.
     */
    public String getTitle(Context ctx) {
        switch (id) {
            case PAY_ID_12CALL:
                return ResUtil.getString(ctx, "title_12call");
            case PAY_ID_TRUEMONEY:
                return ResUtil.getString(ctx, "title_tm");
            case PAY_ID_MOL:
                return ResUtil.getString(ctx, "title_mol");
            case PAY_ID_MYCARD_CARD:
                return ResUtil.getString(ctx, "title_mycard");
            case PAY_ID_MYCARD_MEMBER:
                return ResUtil.getString(ctx, "title_mycard_member");
            case PAY_ID_MYCARD_BILLING:
                return ResUtil.getString(ctx, "title_mycard_billing");
            case PAY_ID_ZEST:
                return ResUtil.getString(ctx, "title_zest");
            case PAY_ID_PAYPAL:
                return ResUtil.getString(ctx, "item_paypal");
            case PAY_ID_GP:
                return ResUtil.getString(ctx, "title_gp");
            case PAY_ID_NGANLOUNG:
                return ResUtil.getString(ctx, "title_ngan");
            case PAY_ID_RIXTY:
                return ResUtil.getString(ctx, "title_rixty");
            case PAY_ID_MOLPOINT_CARD:
                return ResUtil.getString(ctx, "title_mol");
            case PAY_ID_MOLPOINT_WALLET:
                return ResUtil.getString(ctx, "title_mol_wallet");
            case PAY_ID_EASY2PAY_TH:
            case PAY_ID_EASY2PAY_MY:
                return ResUtil.getString(ctx, "title_easy2pay");
            case PAY_ID_INDOMOG_VOUCHER:
                return ResUtil.getString(ctx, "title_indomog_voucher");
            case PAY_ID_INDOMOG_ACCOUNT:
                return ResUtil.getString(ctx, "title_indomog_account");
            case PAY_ID_YANDEX_MONEY:
                return ResUtil.getString(ctx, "title_yandex");
            case PAY_ID_VNPT_VNP:
                return ResUtil.getString(ctx, "title_vnpt_vnp");
            case PAY_ID_VNPT_VMS:
                return ResUtil.getString(ctx, "title_vnpt_vms");
            case PAY_ID_VNPT_FPT:
                return ResUtil.getString(ctx, "title_vnpt_fpt");
            case PAY_ID_VNPT_VTT:
                return ResUtil.getString(ctx, "title_vnpt_vtt");
            case PAY_ID_VNPT_MGC:
                return ResUtil.getString(ctx, "title_vnpt_mgc");
            case PAY_ID_VNPT_ONC:
                return ResUtil.getString(ctx, "title_vnpt_onc");
            case PAY_ID_BOA:
                return ResUtil.getString(ctx, "title_boa");
            case PAY_ID_UPAY:
            	return ResUtil.getString(ctx, "title_upay");
            case PAY_ID_GLOBE:
            case PAY_ID_CODA:
                return ResUtil.getString(ctx, "title_coda");
            case PAY_ID_CHERRY:
                return ResUtil.getString(ctx, "title_cherry");
            default:
                return "";
        }
    }

    /**
     * Google Play support depends on the device, not on the fragment table. Every other id counts
     * as supported only if a fragment class is registered for it, because indexOfKey returns a
     * negative index for an absent key.
     */
    public static boolean isSupport(Context ctx, int id) {
        if (id == PAY_ID_GP) {
            return Utils.hasGP(ctx);
        } else {
            return fragments.indexOfKey(id) >= 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format; createFromParcel must read the same fields in the
     * same order, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(currency);
        dest.writeString(epMerchant);
        dest.writeString(epSecret);
        dest.writeString(gpKey);
        dest.writeString(paypalId);
        // A null fallback is allowed: writeParcelable records a null marker and readParcelable
        // returns null for it. Each nested Payment writes its own fallbacks, so a whole chain is
        // serialized recursively.
        dest.writeParcelable(alternativePayment, 0);
        dest.writeParcelable(secondaryAlternativePayment, 0);
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {

        @Override
        public Payment createFromParcel(Parcel source) {
            Payment pay = new Payment();
            pay.id = source.readInt();
            pay.currency = source.readString();
            pay.epMerchant = source.readString();
            pay.epSecret = source.readString();
            pay.gpKey = source.readString();
            pay.paypalId = source.readString();
            // getClass() here is the anonymous Creator, whose class loader also loaded Payment, so
            // the nested Payment instances can be rebuilt with it.
            pay.alternativePayment = source.readParcelable(getClass()
                    .getClassLoader());
            pay.secondaryAlternativePayment = source.readParcelable(getClass()
                    .getClassLoader());
            return pay;
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
