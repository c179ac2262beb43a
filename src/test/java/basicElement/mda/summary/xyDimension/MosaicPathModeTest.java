/*
 * Checks the tile order each MosaicPathMode yields for a grid given as column and row counts,
 * written as "xy" pairs in visiting order.
 */
package basicElement.mda.summary.xyDimension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MosaicPathModeTest {
	private static String tiles(List<int[]> order) {
		// Each tile is an int[] {x, y}, printed as two digits, which reads unambiguously only for
		// counts below 10.
		return order.stream().map(t -> t[0] + "" + t[1]).collect(Collectors.joining(" "));
	}

	@Test
	void eachModeVisitsEveryTileOnceInItsOrder() {
		assertEquals("00 10 20 01 11 21", tiles(MosaicPathMode.READ.order(3, 2)));
		assertEquals("00 10 20 21 11 01", tiles(MosaicPathMode.SNAKE.order(3, 2)));
		// SPIRAL_IN runs clockwise round the border and ends at the centre. SPIRAL_OUT on the same
		// 3 × 3 grid is its exact reverse.
		assertEquals("00 10 20 21 22 12 02 01 11", tiles(MosaicPathMode.SPIRAL_IN.order(3, 3)));
		assertEquals("11 01 02 12 22 21 20 10 00", tiles(MosaicPathMode.SPIRAL_OUT.order(3, 3)));
		assertEquals("00 10 20 30 31 21 11 01", tiles(MosaicPathMode.SPIRAL_IN.order(4, 2)));
		// A single column is walked straight down.
		assertEquals("00 01 02", tiles(MosaicPathMode.SPIRAL_IN.order(1, 3)));
	}
}
