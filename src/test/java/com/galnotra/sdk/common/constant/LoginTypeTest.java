/*
 * Checks that LoginType.parseValue maps each type's login and auth values back to that type, that
 * a pair of INVALID_VALUE gives TYPE_NONE, and that a Lilith login without a sub type, or an
 * unknown login value, gives null.
 */
package com.galnotra.sdk.common.constant;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LoginTypeTest {

    @Test
    public void parseValueInvertsEveryType() {
        for (LoginType type : LoginType.values()) {
            assertSame(type, LoginType.parseValue(type.getLoginType(), type.getAuthType()));
        }
        assertSame(LoginType.TYPE_NONE, LoginType.parseValue(LoginType.INVALID_VALUE, LoginType.INVALID_VALUE));
        // a Lilith account needs its sub type; unknown pairs give null
        assertNull(LoginType.parseValue(LoginType.TYPE_LILITH_LOGIN.getLoginType(), LoginType.INVALID_VALUE));
        assertNull(LoginType.parseValue(99, LoginType.INVALID_VALUE));
    }
}
