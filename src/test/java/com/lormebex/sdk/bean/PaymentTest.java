/*
 * Tests Payment, the descriptor of one payment method, on its own. It checks the title and entry
 * button each pay id maps to, whether a method is supported on the device, and a Parcel round trip
 * with a nested alternative. It goes through none of the SDK's screens, so it uses the plain
 * Robolectric runner.
 */
package com.lormebex.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.lormebex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment descriptor. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets only the id; every other field keeps its default.
     */
    private static Payment payment(int id) {
        Payment payment = new Payment();
        payment.id = id;
        return payment;
    }

    @Test
    public void titlesAndEntryButtonsByPayId() {
        assertEquals("Google Play", payment(Payment.PAY_ID_GP).getTitle(ctx));
        assertEquals("PayPal", payment(Payment.PAY_ID_PAYPAL).getTitle(ctx));
        assertEquals("Coda", payment(Payment.PAY_ID_GLOBE).getTitle(ctx));
        assertEquals("Easy2Pay", payment(Payment.PAY_ID_EASY2PAY_MY).getTitle(ctx));
        // An unknown id such as 99 gives an empty title, and a method with no button of its own
        // maps to 0.
        assertEquals("", payment(99).getTitle(ctx));
        assertEquals(R.id.item_gp, payment(Payment.PAY_ID_GP).getEntranceButton(ctx));
        assertEquals(R.id.item_mol_global, payment(Payment.PAY_ID_MOLPOINT_CARD).getEntranceButton(ctx));
        assertEquals(0, payment(Payment.PAY_ID_BLUE_SMS).getEntranceButton(ctx));
    }

    @Test
    public void googlePlayIsSupportedWhereThePlayStoreIs() {
        // Play support depends on the store package being installed; 12CALL stays unsupported even
        // afterwards.
        assertFalse(Payment.isSupport(ctx, Payment.PAY_ID_GP));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(ctx.getPackageManager()).installPackage(store);
        assertTrue(Payment.isSupport(ctx, Payment.PAY_ID_GP));
        assertFalse(Payment.isSupport(ctx, Payment.PAY_ID_12CALL));
    }

    @Test
    public void parcelRoundTripKeepsNestedAlternatives() {
        Payment payment = payment(Payment.PAY_ID_MYCARD_CARD);
        payment.currency = "TWD";
        payment.gpKey = "key";
        payment.alternativePayment = payment(Payment.PAY_ID_MYCARD_MEMBER);
        Parcel parcel = Parcel.obtain();
        payment.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start. Fields left unset, such as
        // epMerchant and the secondary alternative, must come back as null.
        parcel.setDataPosition(0);
        Payment copy = Payment.CREATOR.createFromParcel(parcel);
        assertEquals(Payment.PAY_ID_MYCARD_CARD, copy.id);
        assertEquals("TWD", copy.currency);
        assertEquals("key", copy.gpKey);
        assertNull(copy.epMerchant);
        assertEquals(Payment.PAY_ID_MYCARD_MEMBER, copy.alternativePayment.id);
        assertNull(copy.secondaryAlternativePayment);
    }
}
