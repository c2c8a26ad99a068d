package com.garrotor.advert.vrvtypes;

import android.app.Application;

import com.garrotor.advert.internal.JsonFieldException;
import com.garrotor.advert.internal.errors.JsonValueException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResizeBoundsTest {

    @Test
    public void parsesBoundsAndRejectsMissingOrWrongFields() throws Exception {
        ResizeBounds bounds = new ResizeBounds();
        bounds.parseFromJson("{\"x\": 1, \"y\": 2, \"width\": 300, \"height\": 250}");
        assertEquals(300, bounds.getWidth());
        assertEquals(250, bounds.getHeight());
        assertEquals(JsonFieldException.class, failure("{\"x\": 1, \"y\": 2, \"width\": 300}"));
        assertEquals(JsonValueException.class, failure("{\"x\": 1, \"y\": 2, \"width\": \"wide\", \"height\": 1}"));
    }

    private static Class<?> failure(String json) {
        try {
            new ResizeBounds().parseFromJson(json);
            return null;
        } catch (Exception e) {
            return e.getClass();
        }
    }
}
