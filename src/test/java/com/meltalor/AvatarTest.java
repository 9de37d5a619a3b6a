/*
 * Tests the page's avatar flow on ScheduleActivity: choosePhoto asks for storage permission, then
 * starts an image pick, then a crop that writes cutcamera.jpg on external storage. The cropped
 * file is uploaded as a blob named by the user's guid in the headimages container of the local
 * development storage. Each test gets a freshly launched activity and a random guid, so blobs left
 * by earlier runs do not match.
 */
package com.meltalor;

import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.lastJs;
import static com.meltalor.Launcher.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Needs the blob service on this machine (azurite-blob on 127.0.0.1:10000, as .ci/run starts it). */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    private final ScheduleActivity activity = launch();
    private final ShadowActivity shadow = shadowOf(activity);
    private final String guid = UUID.randomUUID().toString();
    /**
     * Any content Uri serves as the pick result; the crop intent must carry this same Uri as its
     * data.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    private final File cut = new File(Environment.getExternalStorageDirectory(), "cutcamera.jpg");

    /**
     * Points the app's AzureStorageConnectionString metadata at development storage and returns
     * the container the upload is expected to use. It is created when absent, so the later
     * download and exists checks do not fail on a missing container.
     */
    private CloudBlobContainer headImages() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("AzureStorageConnectionString", "UseDevelopmentStorage=true");
        CloudBlobContainer container = CloudStorageAccount.parse("UseDevelopmentStorage=true").createCloudBlobClient().getContainerReference("headimages");
        container.createIfNotExists();
        return container;
    }

    /** The page's choosePhoto with storage granted, a picked image, and the crop screen writing bytes. */
    private void cropped(byte[] bytes) throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        js(activity, "choosePhoto");
        // The pick result has to arrive first, because the crop intent is only started in answer
        // to it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Writes the bytes where the crop intent's EXTRA_OUTPUT points, as a crop app would, then
        // delivers RESULT_OK with no data.
        try (FileOutputStream out = new FileOutputStream(cut)) {
            out.write(bytes);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void asksForStorageThenPicksAndCropsThePhoto() {
        js(activity, "choosePhoto");
        // Without storage permission the first call only requests it, with request code 123.
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        js(activity, "choosePhoto");
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(124, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(125, crop.requestCode);
        assertEquals(PICKED, crop.intent.getData());
        assertEquals(Uri.fromFile(cut), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void uploadsTheCroppedPhotoUnderTheUsersGuid() throws Exception {
        CloudBlobContainer container = headImages();
        js(activity, "setUserGuid", guid);
        // The upload must store exactly these seven bytes and then run updateUserImage on the
        // page.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        cropped(photo);
        byte[] stored = new byte[photo.length];
        container.getBlockBlobReference(guid).downloadToByteArray(stored, 0);
        assertArrayEquals(photo, stored);
        assertEquals("javascript:updateUserImage()", lastJs(activity));
    }

    @Test
    public void emptyCropUploadsNothing() throws Exception {
        CloudBlobContainer container = headImages();
        js(activity, "setUserGuid", guid);
        // An empty crop file must neither create the blob nor tell the page to refresh the avatar.
        cropped(new byte[0]);
        assertFalse(container.getBlockBlobReference(guid).exists());
        assertNotEquals("javascript:updateUserImage()", lastJs(activity));
    }
}
