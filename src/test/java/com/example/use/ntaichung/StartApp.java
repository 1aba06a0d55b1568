package com.example.use.ntaichung;

import android.content.Intent;

import com.example.use.ntaichung.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not one of the tests): starts the stand-in case server on 127.0.0.1,
 * launches LoginActivity as the launcher does, waits until its first screen has settled and prints
 * the texts it shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in case server: " + server.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        waitForCalls();
        System.out.println("LoginActivity shows:");
        for (String text : texts(login.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
