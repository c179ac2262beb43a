package basicElement.mda.summary.xyDimension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order the tiles of a mosaic are taken in: row by row (READ), row by row alternating the
 * direction (SNAKE), around the border towards the centre (SPIRAL_IN) or from the centre outwards
 * (SPIRAL_OUT).
 */
public enum MosaicPathMode {
	READ, SNAKE, SPIRAL_IN, SPIRAL_OUT;

	/** The tiles {column, row} of a grid of xNb by yNb in this mode's order. */
	public List<int[]> order(int xNb, int yNb) {
		List<int[]> res = new ArrayList<>();
		switch (this) {
		case READ:
		case SNAKE:
			for (int y = 0; y < yNb; y++)
				for (int x = 0; x < xNb; x++)
					res.add(new int[] { this == SNAKE && y % 2 == 1 ? xNb - 1 - x : x, y });
			break;
		default:
			int left = 0, top = 0, right = xNb - 1, bottom = yNb - 1;
			while (left <= right && top <= bottom) {
				for (int x = left; x <= right; x++)
					res.add(new int[] { x, top });
				for (int y = top + 1; y <= bottom; y++)
					res.add(new int[] { right, y });
				if (top < bottom)
					for (int x = right - 1; x >= left; x--)
						res.add(new int[] { x, bottom });
				if (left < right)
					for (int y = bottom - 1; y > top; y--)
						res.add(new int[] { left, y });
				left++;
				top++;
				right--;
				bottom--;
			}
			if (this == SPIRAL_OUT)
				Collections.reverse(res);
		}
		return res;
	}
}
