/*
 * Unit tests for small helpers, run under Robolectric with the application context. They cover
 * arrays kept by Memory and DateControlTool's conversion between Republic of China years and
 * Common Era dates. They also cover FileUtils writing a stream to external storage, Connect's
 * mapping of failed status codes to titled messages, and the device id RegisterActivity reports
 * before and after the phone permission.
 */
package com.example.use.ntaichung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import com.example.use.ntaichung.activity.RegisterActivity;
import com.example.use.ntaichung.database.Connect;
import com.example.use.ntaichung.database.Memory;
import com.example.use.ntaichung.database.MyCallBack;
import com.example.use.ntaichung.share.DateControlTool;
import com.example.use.ntaichung.share.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The Memory and settings calls in these tests all go through this one application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void memoryKeepsStringAndFloatArrays() {
        Memory.setStringArray(context, "names", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), Memory.getStringArray(context, "names", null));
        Memory.setStringArray(context, "names", new ArrayList<>());
        // An empty list reads back as a single empty string, not as an empty list. A null list
        // falls back to the given default "x".
        assertEquals(Collections.singletonList(""), Memory.getStringArray(context, "names", null));
        Memory.setStringArray(context, "names", null);
        assertEquals(Collections.singletonList("x"), Memory.getStringArray(context, "names", "x"));

        Memory.setFloatArray(context, "values", new ArrayList<>(Arrays.asList(1.5f, -2f)));
        assertEquals(Arrays.asList(1.5f, -2f), Memory.getFloatArray(context, "values", null));
        Memory.setFloatArray(context, "values", new ArrayList<>());
        // Float arrays behave differently: both an empty list and null read back as an empty list.
        assertTrue(Memory.getFloatArray(context, "values", null).isEmpty());
        Memory.setFloatArray(context, "values", null);
        assertTrue(Memory.getFloatArray(context, "values", null).isEmpty());
    }

    @Test
    public void datesConvertBetweenRocAndCe() {
        // ROC years are CE minus 1911, so 2024 becomes 113 and 2010 becomes 99, with no zero
        // padding. A dash-separated date yields null.
        assertEquals("113/03/05", DateControlTool.convertROCDate("2024/03/05"));
        assertEquals("99/12/31", DateControlTool.convertROCDate("2010/12/31"));
        assertNull(DateControlTool.convertROCDate("2024-03-05"));
        // The reverse adds 1911 and keeps a trailing time, while a non-numeric year gives null.
        assertEquals("2024/03/05", DateControlTool.convertCEDate("113/03/05"));
        assertEquals("2024/03/05 12:00", DateControlTool.convertCEDate("113/03/05 12:00"));
        assertNull(DateControlTool.convertCEDate("abc/03/05"));
        // nullToEmpty turns the literal text "NULL" into an empty string but passes Java null
        // through as null.
        assertEquals("", DateControlTool.nullToEmpty("NULL"));
        assertEquals("abc", DateControlTool.nullToEmpty("abc"));
        assertNull(DateControlTool.nullToEmpty(null));
    }

    @Test
    public void fileUtilsWritesAStreamToExternalStorage() throws Exception {
        FileUtils files = new FileUtils();
        // write2SDFromInput returns the written file, whose bytes must equal the UTF-8 input.
        File written = files.write2SDFromInput("ntaichung/", "memo.txt", new ByteArrayInputStream("備註".getBytes("UTF-8")));
        assertEquals("備註", new String(Files.readAllBytes(written.toPath()), "UTF-8"));
        assertTrue(files.isFileExist("ntaichung/memo.txt"));
        // isFileExistDelete returns true only when it found and removed the file, so a second call
        // gives false.
        assertTrue(files.isFileExistDelete("ntaichung/memo.txt"));
        assertFalse(files.isFileExistDelete("ntaichung/memo.txt"));
        // A stream that fails while being read makes the write return null instead of throwing.
        assertNull(files.write2SDFromInput("ntaichung/", "broken.txt", new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("stream broke");
            }
        }));
    }

    @Test
    public void failedCallsMapTheirStatusCodeToAMessage() {
        List<String> said = new ArrayList<>();
        MyCallBack callBack = new MyCallBack() {
            @Override
            public void onFail(String title, String message) {
                said.add(title + "|" + message);
            }
        };
        // Status 0 maps to the timeout message, and 200 passes the server's text under the
        // system-prompt title. 500 and 502 each have their own maintenance message, and any other
        // code is shown with the given text.
        Connect.onConnectHelperFail(context, 0, callBack, null);
        Connect.onConnectHelperFail(context, 200, callBack, "帳號停用");
        Connect.onConnectHelperFail(context, 500, callBack, null);
        Connect.onConnectHelperFail(context, 502, callBack, null);
        Connect.onConnectHelperFail(context, 404, callBack, "not found");
        // A null callback must be ignored without throwing, so no sixth entry appears.
        Connect.onConnectHelperFail(context, 404, null, null);
        assertEquals(Arrays.asList("連線發生問題|連線逾時，請檢查網路後再試一次。", "系統提示|帳號停用", "連線發生問題|伺服器維護中，請稍後再試。",
                "連線發生問題|連線維護中，請稍後再試。", "連線發生問題|發生錯誤：404 not found"), said);
    }

    @Test
    public void deviceIdIsAndroidIdOnceThePhonePermissionIsGranted() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Before READ_PHONE_STATE is granted, the id is a 36-character value rather than
        // ANDROID_ID.
        assertEquals(36, activity.getDeviceId_2().length());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Once the permission is granted, ANDROID_ID from secure settings is returned unchanged.
        assertEquals("a1b2c3", activity.getDeviceId_2());
    }
}
