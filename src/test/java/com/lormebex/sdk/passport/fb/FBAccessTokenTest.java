/*
 * Unit-tests FBAccessToken and AccessTokenCache without any login screen: parsing a token string
 * into a token and its lifetime, expiry by date, and saving, loading and clearing the token
 * through SharedPreferences.
 */
package com.lormebex.sdk.passport.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The token rules the Facebook login rests on. */
@RunWith(RobolectricTestRunner.class)
public class FBAccessTokenTest {

    @Test
    public void tokenStringGivesTokenAndLifetime() {
        long now = System.currentTimeMillis();
        // "abc_3600" splits at the underscore into token abc and a lifetime of 3600 seconds, so
        // expiry is near now + 3,600,000 ms; five seconds of slack allow for time passing.
        FBAccessToken token = FBAccessToken.createAccessTokenFromString("abc_3600", "app");
        assertEquals("abc", token.getToken());
        assertEquals("app", token.getApplicationId());
        assertTrue(Math.abs(token.getExpires().getTime() - (now + 3600000L)) < 5000);
        assertFalse(token.isExpired());
        // A lifetime of 0 means no expiry and is stored as Long.MAX_VALUE; a string with no
        // underscore, or an empty one, throws FacebookException.
        assertEquals(Long.MAX_VALUE, FBAccessToken.createAccessTokenFromString("abc_0", "app").getExpires().getTime());
        for (String bad : new String[] {"abc", ""}) {
            try {
                FBAccessToken.createAccessTokenFromString(bad, "app");
                fail(bad);
            } catch (FacebookException expected) {
            }
        }
    }

    @Test
    public void tokenPastItsDateIsExpired() {
        assertTrue(new FBAccessToken("abc", "app", new Date(System.currentTimeMillis() - 1000)).isExpired());
    }

    @Test
    public void cacheKeepsTheTokenUntilCleared() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        AccessTokenCache cache = new AccessTokenCache(prefs);
        FBAccessToken token = new FBAccessToken("abc", "app", new Date(123456789L));
        cache.save(token);
        // A new cache on the same preferences loads an equal token, so the token is written to
        // storage and not just held in memory.
        assertEquals(token, new AccessTokenCache(prefs).load());
        prefs.edit().putString(AccessTokenCache.CACHED_ACCESS_TOKEN_KEY, "{broken").commit();
        // Malformed JSON under the cache key loads as null instead of throwing.
        assertNull(cache.load());
        cache.save(token);
        cache.clear();
        assertNull(cache.load());
    }
}
