/*
 * Checks that MainActivity's list holds the twelve sign names in zodiac order, and that tapping a
 * row starts ElnorexActivity with that row's index as the "zvdio" extra.
 */
package com.elnorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elnorex.elnorex.ElnorexActivity;
import com.elnorex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheTwelveSignsAndOpensThePickedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView signs = (ListView) main.findViewById(R.id.signs);
        assertEquals(12, signs.getAdapter().getCount());
        // These names come from string resources chosen by the language suffix, so they follow
        // that suffix.
        assertEquals("Aries", signs.getAdapter().getItem(0));
        assertEquals("Sagittarius", signs.getAdapter().getItem(8));
        assertEquals("Pisces", signs.getAdapter().getItem(11));

        shadowOf(signs).performItemClick(8);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ElnorexActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(8, next.getIntExtra("zvdio", -1));
    }
}
