package com.dralato.release;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralato.release.util.OAIdReflector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DralatoJobsTest {

    @Test
    public void oaidLookupAnswersEmptyWithoutTheMsaLibrary() {
        final List<String> results = new ArrayList<>();
        OAIdReflector.getOAId(RuntimeEnvironment.getApplication(), new OAIdReflector.Callback() {
            @Override
            public void onResult(String oaId) {
                results.add(oaId);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("", results.get(0));
    }
}
