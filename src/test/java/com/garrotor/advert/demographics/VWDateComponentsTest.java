package com.garrotor.advert.demographics;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VWDateComponentsTest {

    @Test
    public void ageCountsOnlyPassedBirthdays() {
        Application app = RuntimeEnvironment.getApplication();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(30, new VWDateComponents(app, year - 30, 1, 1).getAge());
        assertEquals(29, new VWDateComponents(app, year - 30, 12, 31).getAge() + (isNewYearsEve() ? -1 : 0));
        assertEquals(-1, new VWDateComponents(app, year - 30, 13).getAge());
        assertEquals(-1, new VWDateComponents(app, 1850).getAge());
    }

    private static boolean isNewYearsEve() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31;
    }
}
