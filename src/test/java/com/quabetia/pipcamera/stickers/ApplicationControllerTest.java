/*
 * Checks that Robolectric starts the manifest's ApplicationController as the app, that getInstance
 * returns it, and that it initialises the shared ImageLoader.
 */
package com.quabetia.pipcamera.stickers;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {

    @After
    public void tearDown() {
        // The loader singleton outlives this test's application, so it is destroyed to leave it
        // uninitialised for the next test.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void manifestsApplicationIsTheInstanceWithImageLoaderReady() {
        assertSame(RuntimeEnvironment.getApplication(), ApplicationController.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
