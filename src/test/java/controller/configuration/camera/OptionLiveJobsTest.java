/*
 * Runs two option variants and then the default classic live on the simulated Camera1, one after
 * the other. Each run must start, become the current live, show more than FRAME_NUMBER + 1 images
 * tagged Camera1, and show nothing more once stopped. The last images of the three runs are kept.
 * With the stage still, each variant's last image differing from the classic one shows that the
 * variants displayed processed frames. The displayer adds every shown image to a synchronized
 * list, because images arrive from other threads.
 */
package controller.configuration.camera;

import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import main.application.TestProgram;

import org.junit.jupiter.api.Test;

/** The live variants of the options, entered behind the licence gate, on the simulated camera. */
class OptionLiveJobsTest {

	@Test
	void eachVariantStartsShowsItsProcessedFramesAndStops() throws Exception {
		TestProgram.start();
		CameraDevice camera = AllDevices.getCamera("Camera1");
		List<MdaImage> shown = Collections.synchronizedList(new ArrayList<>());
		SnapAndLiveCtrl.addDisplayer(camera, new ImageDisplayerBaseCtrl() {
			@Override
			protected void onImageChanged(String cameraName, MdaImage oldImage, MdaImage newImage) {
				shown.add(newImage);
			}
		});
		List<int[]> lastPixels = new ArrayList<>();
		try {
			// the per-frame variant, the several-frames variant, then the classic live of the raw frames
			for (SnapAndLiveCtrl live : List.of(new SnapAndLiveBliqCtrl(), new SnapAndLiveRimCtrl(), SnapAndLiveCtrl.getDefaultSnapLive())) {
				shown.clear();
				assertTrue(live.startLive());
				// The count must pass FRAME_NUMBER + 1 before the last shown image is taken.
				waitFor(() -> SnapAndLiveCtrl.isLiveRunning() && shown.size() > SnapAndLiveFramesCtrl.FRAME_NUMBER + 1);
				MdaImage last = shown.get(shown.size() - 1);
				assertEquals(live, SnapAndLiveCtrl.getCurrent());
				assertEquals("Camera1", MMTags.getCamera(last.getTags()));
				lastPixels.add(last.getData().getIntValues());
				live.stopLive();
				waitFor(() -> !SnapAndLiveCtrl.isLiveRunning());
				// The first pause lets images already in flight arrive. The count must then stay
				// the same over the next 300 ms.
				Thread.sleep(200);
				int stopped = shown.size();
				Thread.sleep(300);
				assertEquals(stopped, shown.size());
			}
			// the stage stood still: the variants showed their processed frames, not the raw ones
			assertFalse(Arrays.equals(lastPixels.get(2), lastPixels.get(0)));
			assertFalse(Arrays.equals(lastPixels.get(2), lastPixels.get(1)));
		} finally {
			// Stops whichever live is current and clears the camera's buffers, so later tests
			// start without leftover frames.
			SnapAndLiveCtrl.getCurrent().stopLive();
			Thread.sleep(200);
			camera.clearBuffers();
		}
	}
}
