/*
 * Saves a two-string list through ObjectSaveUtil under USERKEY and reads it back through
 * Robolectric's application context. It checks that the list comes back equal and that
 * USERDETAILKEY, which nothing in this test saved, reads back as null.
 */
package com.galnotra.sdk.logalihelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObjectSaveUtilTest {

    @Test
    public void savedObjectReadsBackAndMissingKeyIsNull() {
        Context context = RuntimeEnvironment.getApplication();
        // The second entry holds a newline and double quotes, so the equality check below also
        // covers values with characters that a text format would have to escape.
        ArrayList<String> login = new ArrayList<>(Arrays.asList("uid-7", "token\n\"x\""));
        ObjectSaveUtil.saveObject(context, ObjectSaveUtil.USERKEY, login);

        assertEquals(login, ObjectSaveUtil.readObject(context, ObjectSaveUtil.USERKEY));
        assertNull(ObjectSaveUtil.readObject(context, ObjectSaveUtil.USERDETAILKEY));
    }
}
