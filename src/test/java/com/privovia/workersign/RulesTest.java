/*
 * Robolectric tests of rules that the sign-in flows rely on: ID-number validation, JSON reads with
 * defaults, serialization of CvFaceFeature, and the screen direction taken from accelerometer
 * events.
 */
package com.privovia.workersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.privovia.workersign.activity.facetrack.Accelerometer;
import com.privovia.workersign.utils.IdcardValidator;
import com.privovia.workersign.utils.JsonUtils;
import com.sensetime.faceapi.CvFaceFeature;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The rules that the sign-in flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idNumbersNeedRegionRealDateAndCheckDigit() {
        // The valid cases are an 18-digit number, one whose check digit is a lowercase x, and the
        // 15-digit form, which has a two-digit year and no check digit.
        assertTrue(IdcardValidator.isValidatedAllIdcard("440106199001011235"));
        assertTrue(IdcardValidator.isValidatedAllIdcard("11010519491231002x"));
        assertTrue(IdcardValidator.isValidatedAllIdcard("440106900101123"));
        // Each false case breaks exactly one rule of an otherwise well-formed number: a changed
        // last digit, 30 February, month 13, year 2099, region prefix 99, 17 digits, and a letter
        // other than X.
        assertFalse("check digit", IdcardValidator.isValidatedAllIdcard("440106199001011234"));
        assertFalse("date", IdcardValidator.isValidatedAllIdcard("440106199002301234"));
        assertFalse("15-digit date", IdcardValidator.isValidatedAllIdcard("440106901301123"));
        assertFalse("future", IdcardValidator.isValidatedAllIdcard("440106209901011237"));
        assertFalse("region", IdcardValidator.isValidatedAllIdcard("990106199001011232"));
        assertFalse("length", IdcardValidator.isValidatedAllIdcard("44010619900101123"));
        assertFalse("letters", IdcardValidator.isValidatedAllIdcard("44010619900101123A"));
    }

    @Test
    public void jsonValuesFallBackToTheirDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"张三\",\"empty\":null,\"senseTime\":80,\"self\":\"x\"}");
        assertEquals("张三", JsonUtils.getJsonValue(json, "name", null));
        // An explicit JSON null gives the default, not the text "null".
        assertEquals("0", JsonUtils.getJsonValue(json, "empty", "0"));
        assertEquals("0", JsonUtils.getJsonValue(json, "missing", "0"));
        assertEquals(80, JsonUtils.getIntegerValue(json, "senseTime", 75));
        // A non-numeric string gives the default rather than an exception.
        assertEquals(25, JsonUtils.getIntegerValue(json, "self", 25));
        assertEquals(75, JsonUtils.getIntegerValue(json, "missing", 75));
    }

    @Test
    public void aSerializedFaceFeatureHoldsNoNativeAddress() throws Exception {
        CvFaceFeature feature = new CvFaceFeature();
        // Reflection plants a fake native address of 42 in the private field, as if the feature
        // held native memory.
        ReflectionHelpers.setField(feature, "mNativeFeature", 42L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(feature);
        }
        CvFaceFeature copy = (CvFaceFeature) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // After the round trip the copy holds 0, not 42, so the address is not written into the
        // serialized bytes.
        assertEquals(0, copy.getNativeFeature());
        // Resets the original so that it no longer carries the made-up address.
        ReflectionHelpers.setField(feature, "mNativeFeature", 0L);
    }

    /**
     * Feeds one accelerometer event with z set so that |x|+|y|+z is 9.8. For example, tilt(9, 1)
     * sends z = -0.2 and tilt(1, 2) sends z = 6.8.
     */
    private static void tilt(Accelerometer accelerometer, float x, float y) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, 9.8f - Math.abs(x) - Math.abs(y)}).build();
        accelerometer.onSensorChanged(event);
    }

    @Test
    public void directionFollowsGravityAndStaysWhileFlat() {
        // getDirection is static, so the direction is shared state read through the class, not
        // through this instance.
        Accelerometer accelerometer = new Accelerometer(RuntimeEnvironment.getApplication());
        tilt(accelerometer, 9f, 1f);
        // The dominant axis and its sign pick the direction: +x gives 0, +y gives 1, -x gives 2,
        // -y gives 3.
        assertEquals(0, Accelerometer.getDirection());
        tilt(accelerometer, 1f, 9f);
        assertEquals(1, Accelerometer.getDirection());
        tilt(accelerometer, -9f, 1f);
        assertEquals(2, Accelerometer.getDirection());
        tilt(accelerometer, 1f, -9f);
        assertEquals(3, Accelerometer.getDirection());
        // With both x and y small the device lies nearly flat, and the direction keeps its last
        // value of 3.
        tilt(accelerometer, 1f, 2f);
        assertEquals(3, Accelerometer.getDirection());
    }
}
