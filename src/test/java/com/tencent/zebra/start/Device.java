package com.tencent.zebra.start;

import android.hardware.Camera;
import android.os.Environment;

import com.android.camera_sdk.CameraHolder;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.stub.server.StubServer;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.LocationInfo;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The phone the program runs on under Robolectric: a mounted SD card with room, a back and a
 * front camera whose sensor takes a test JPEG (ShadowJpegCamera), and the stand-in servers at
 * the addresses AddressUtil gives the app. Each setUp() starts the program afresh: no screen
 * of an earlier test holds the camera, and the data manager, watermark dictionary and position keep
 * nothing of it.
 */
public final class Device {

    private static StubServer sServer;

    private Device() {
    }

    public static void setUp() throws IOException {
        freeCamera();
        DataManager.getInstance().destroy();
        WaterMarkDictionary.getInstance().clearAllData();
        ReflectionHelpers.setStaticField(LocationInfo.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowJpegCamera.sJpeg = jpeg(640, 480);
        if (sServer == null) {
            sServer = StubServer.start(0);
        }
        String base = sServer.base();
        AddressUtil.LBS_SERVICE_JCE = base + "/lbs";
        AddressUtil.METERIAL_ADDRESS = base + "/wmdb";
        AddressUtil.REPORT_URL = base + "/report";
        AddressUtil.WATERMARK_RESOURCE_URL_BASE = base + "/res";
        AddressUtil.BLACK_LIST_URL = base + "/blacklist";
        AddressUtil.SELF_REPORT_URL = base + "/game/selfrp";
    }

    /** Closes the camera device a screen left open, at once (no keep time). */
    public static void freeCamera() {
        CameraHolder.instance().keep(0);
        CameraHolder.instance().release();
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** A plain JPEG of the given size: blue above, orange below. */
    public static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, (y < height / 2 ? Color.BLUE : Color.ORANGE).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
