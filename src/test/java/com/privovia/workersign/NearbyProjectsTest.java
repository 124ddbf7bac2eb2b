package com.privovia.workersign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class NearbyProjectsTest extends AppTestSupport {

    @Test
    public void startShowsNearbyProjectsOutsideHunan() {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the project dialog", () -> !dialogRows().isEmpty());
        assertEquals(Arrays.asList("滨江花园一期", "科技园三号楼"), dialogRows());
    }
}
