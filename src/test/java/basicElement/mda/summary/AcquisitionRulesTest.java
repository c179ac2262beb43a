/*
 * Checks how an MdaSummary with one channel, time points, two stage positions and a Z focus range
 * becomes the ordered image list of its generated sequence. It also checks the device values,
 * camera and tags on each image, and how an outermost time loop is split into repeated blocks.
 * summary() sets every dimension and then calls refreshSortedList. sequence() wraps that one
 * summary in a MultiMdaSummary and passes a supplier that always answers false. TestProgram.start
 * runs once before all tests.
 */
package basicElement.mda.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AcquisitionModifier.ChangePredicate;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.lang.Pair;

import controller.postAcquisition.mda.ImageParameterSequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How the summaries of an acquisition become the images of its sequence. */
class AcquisitionRulesTest {
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");
	private static final SubDeviceId Z = new SubDeviceId("Focus", "Z");

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
	}

	/**
	 * The tests rely on a lower order number looping further out: with time 0, positions 1, focus
	 * 3 and channel 4, time is outermost and channel innermost.
	 */
	static MdaSummary summary(int timeOrder, int timePoints, int positionOrder, int planes) {
		MdaSummary summary = new MdaSummary(false);
		summary.setChannels(new ChannelSummary("C", 4, List.of(), false));
		summary.setTime(new TimeSummary("T", timePoints, timeOrder, 10000, true, false));
		List<PositionObj> positions = new ArrayList<>();
		// Two positions, at X = 0 and X = 10, so every image of position p carries X = 10 * p.
		for (int p = 0; p < 2; p++) {
			PositionObj position = new PositionObj();
			position.put(X, 10 * p);
			positions.add(position);
		}
		summary.setPositions(new MultiPositionsSummary("P", positionOrder, positions, true));
		// The focus range runs from 0 to planes - 1 in steps of 1, and the Z dimension is active
		// only when planes > 1. With planes = 2, plane z sits at Z = z.
		summary.setFocus(new FocusSummary("Z", 3, planes > 1, Z, 0, planes - 1, 1));
		summary.setMainCamera(List.of("Camera1"));
		summary.refreshSortedList();
		return summary;
	}

	static ImageParameterSequence sequence(MdaSummary summary) throws Exception {
		return summary.generateSequence(new MultiMdaSummary(List.of(summary)), () -> false);
	}

	@Test
	void imagesFollowTimeThenPositionThenZWithTheirDeviceValues() throws Exception {
		// 1 channel × 2 time points × 2 positions × 2 planes gives the 8 images checked in the
		// nested loop below.
		List<SimpleImageParameters> images = sequence(summary(0, 2, 1, 2)).getRunImageParamList();
		assertEquals(8, images.size());
		int i = 0;
		for (int t = 0; t < 2; t++) {
			for (int p = 0; p < 2; p++) {
				for (int z = 0; z < 2; z++) {
					SimpleImageParameters image = images.get(i++);
					assertEquals(new ImageIndex(0, t, p, z), image.getIndex());
					assertEquals(10 * p, image.getStatus().getParamDoubleValue(X));
					assertEquals(z, image.getStatus().getParamDoubleValue(Z));
					assertEquals("Camera1", image.getCamera());
					assertTrue(image.getTags().contains("EXTERNAL_NO_PARAM"));
					// the relative timer waits before the first image of each later time point
					assertEquals(t > 0 && p == 0 && z == 0, image.getTags().contains("WaitRelativeTimer"));
				}
			}
		}
		// Only the first image is checked for the start tag, and only the last one for the end
		// tag.
		assertTrue(images.get(0).getTags().contains("SequenceStart"));
		assertTrue(images.get(7).getTags().contains("SequenceEnd"));
	}

	@Test
	void outermostTimeIsLoadedAsFirstRepeatedBlockAndLast() throws Exception {
		// Five time points, two positions and one plane give two images per time point.
		ImageParameterSequence sequence = sequence(summary(0, 5, 1, 1));
		List<Integer> repetitions = new ArrayList<>();
		for (Pair<Collection<SimpleImageParameters>, Integer> list : sequence.getSequenceListWithRepetition()) {
			repetitions.add(list.getSecond());
			assertEquals(2, list.getFirst().size());
		}
		// Time point 0 is loaded once, time points 1 to 3 share one block repeated 3 times, and
		// time point 4 is loaded once: 1 + 3 + 1 = 5.
		assertEquals(List.of(1, 3, 1), repetitions);
		// The run list is still fully expanded: 10 images with time indexes 0, 0, 1, 1 up to 4, 4.
		assertEquals(List.of(0, 0, 1, 1, 2, 2, 3, 3, 4, 4), sequence.getRunImageParamList().stream().map(p -> p.getIndex().get(IndexType.time)).toList());

		// not outermost, or watched by a modifier: one list, every time point
		assertEquals(1, sequence(summary(2, 5, 1, 1)).getSequenceListWithRepetition().size());
		MdaSummary watched = summary(0, 5, 1, 1);
		// A predicate on time with frequency 1 fires at every time point, so the time points can
		// no longer share a repeated block. setUsed(true) makes the modifier take part.
		PythonScriptAcquisitionModifier modifier = new PythonScriptAcquisitionModifier(List.of(new ChangePredicate(IndexType.time, 1)), null, null);
		modifier.setUsed(true);
		watched.getAcqModifiers().add(modifier);
		assertEquals(1, sequence(watched).getSequenceListWithRepetition().size());
	}
}
