/*
 * Stitches a tiled mosaic in two phases: first each tile's absolute position is resolved from
 * pairwise relative offsets between neighbouring tiles, then pixels are resampled onto a new tiled
 * grid, with blending where tiles overlap. computeGlobalOffset runs the pair offsets, optionally
 * on an executor. It can replace outlier or weak pair offsets with direction averages, links tiles
 * by pairs whose correlation meets the threshold, and propagates positions from the mosaic's known
 * tile offsets through those links. mergeImages shifts the positions so the smallest is zero,
 * sizes the output, then blends, tags and saves each output tile per channel. stitchMosaic chains
 * the two phases, and createImage builds an empty target of the matching kind.
 */
package basicElement.stitching;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.MultiImageAlignedData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.postAcquisition.mosaic.ImageAndOffset;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedMultiChannelImage;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.roi.PointInt;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoubleConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public class StitchingTask {
	
	/**
	 * Offsets are computed on refMosaic but pixels are read from srcMosaic by tile index, so both
	 * must share the same tile grid. The offset objects returned by the first phase are shifted in
	 * place by mergeImages.
	 */
	public static void stitchMosaic(MosaicImage refMosaic,
			MosaicImage srcMosaic, MosaicImage targetMosaic, double correlationThreshold, StitchingErrorProcess invalidTileProcess, Executor executor, DoubleConsumer onProgress) {
		
		Logger.log(ELogLevel.LOG_INFO, "Computing offsets...");
		
		long t1 = System.currentTimeMillis();
		// The first phase reports on 0..0.5 by halving its progress, e.g. 0.6 is reported as 0.3.
		Collection<TileIndexAndGlobalOffset> imagesOffets = computeGlobalOffset(refMosaic, correlationThreshold, invalidTileProcess, executor, progress-> {if(onProgress!=null) onProgress.accept(progress/2);});
		long t2 = System.currentTimeMillis();
		
		Logger.log(ELogLevel.LOG_INFO, "Creating image...");
		// The merge phase is mapped onto 0.5..1, e.g. merge progress 0.4 is reported as 0.7.
		mergeImages(srcMosaic, targetMosaic, imagesOffets, executor, progress-> {if(onProgress!=null) onProgress.accept(0.5+progress/2);});
		long t3 = System.currentTimeMillis();
		
		Logger.log(ELogLevel.LOG_INFO, "Stitching : \n\tstitching : "+(t2-t1)+"\n\tmerge : "+(t3-t2));
	}
	
	/**
	 * Builds either a multichannel aligned mosaic carrying the source's channel size, image index
	 * and color ratios, or a 1x1 aligned mosaic with the source's pixel size and bit depth, which
	 * mergeImages later resizes with initWidthHeight. Tags are copied by printing and reparsing
	 * the JSON, so later edits to the target's tags leave the source's tags unchanged. A parse
	 * failure only prints the trace and keeps the new mosaic's default tags.
	 */
	public static MosaicImage createImage(MosaicImage mosaicToStitch) {
		MosaicImage mosaic;
		if(mosaicToStitch instanceof MosaicAlignedMultiChannelImage) {
			mosaic = new MosaicAlignedMultiChannelImage(mosaicToStitch.getChannelSize(), mosaicToStitch.getImageIndex(), ((MosaicAlignedMultiChannelImage) mosaicToStitch).getColorRatios());
		}else {
			mosaic = new MosaicAlignedImage(1, 1, mosaicToStitch.getPixelSize(), mosaicToStitch.getBitDepth(), mosaicToStitch.getImageIndex());
		}
		try {
			mosaic.setTags(new JSONObject(mosaicToStitch.getTags().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mosaic;
	}
	
	/**
	 * Every entry in imagesOffets must already have an offset, because the bounds loop reads
	 * getOffsetX and getOffsetY on each entry. The single-channel path casts targetMosaic to
	 * MosaicAlignedImage, so a target made by createImage fits.
	 */
	public static void mergeImages(MosaicImage mosaicToMerge, MosaicImage targetMosaic, Collection<TileIndexAndGlobalOffset> imagesOffets, Executor executor, DoubleConsumer onProgress) {
		
		// With no positioned tiles, the output is a single placeholder tile of NoData covering the
		// target's current size. Other target and source type combinations fall through to the
		// final tag update only.
		if(imagesOffets.isEmpty()) {
			ImageData data = mosaicToMerge.getData();
			if(targetMosaic instanceof MosaicAlignedImage) {
				((MosaicAlignedImage) targetMosaic).init(targetMosaic.getWidth(), targetMosaic.getHeight(), 1, 1, 0, 0);
				((MosaicAlignedImage) targetMosaic).setPyramidLevel(0);
				((MosaicAlignedImage) targetMosaic).setTileNb(1);
				((MosaicAlignedImage) targetMosaic).setExpectedTile(1);
				targetMosaic.setTile(new MdaImageImpl(new NoData(targetMosaic.getWidth(), targetMosaic.getHeight(), targetMosaic.getBitDepth(), data.getPixelSize(), data.getPixelSizeOnDisk())), 0, 0);	
			}else if(targetMosaic instanceof MosaicAlignedMultiChannelImage && mosaicToMerge instanceof MultiChannelImage){
				// One placeholder aligned mosaic per source channel, each taking its tags from the
				// matching source channel.
				MdaImage[] srcImages = new MdaImage[mosaicToMerge.getSrcImagesSize()];
				for (int i = 0; i < mosaicToMerge.getSrcImagesSize(); i++) {
					srcImages[i] = new MosaicAlignedImage(targetMosaic.getWidth(), targetMosaic.getHeight(), 1, 8, null);
					try {
						((MosaicAlignedImage) srcImages[i]).setTags(new JSONObject(mosaicToMerge.getSrc(i).getTags().toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					((MosaicAlignedImage) srcImages[i]).setPyramidLevel(0);
					((MosaicAlignedImage) srcImages[i]).setTileNb(1);
					((MosaicAlignedImage) srcImages[i]).setExpectedTile(1);
					((MosaicAlignedImage) srcImages[i]).setTile(new MdaImageImpl(new NoData(targetMosaic.getWidth(), targetMosaic.getHeight(), targetMosaic.getBitDepth(), data.getPixelSize(), data.getPixelSizeOnDisk())), 0, 0);
				}
				((MosaicAlignedMultiChannelImage)targetMosaic).setSrcImage(srcImages );
			}
		}else {
			
			// Bounding box of all placed tiles; the extreme start values guarantee the first tile
			// sets both ends.
			int xMin = Integer.MAX_VALUE;
			int yMin = Integer.MAX_VALUE;
			int xMax = Integer.MIN_VALUE;
			int yMax = Integer.MIN_VALUE;
			
			// Locking the collection keeps the bounds scan and the shift consistent against other
			// code that also synchronizes on this collection while the shared offset objects are
			// mutated.
			synchronized (imagesOffets) {
			for(TileIndexAndGlobalOffset image : imagesOffets) {
				xMin = Math.min(xMin, image.getOffsetX());
				xMax = Math.max(xMax, image.getOffsetX()+image.getWidth(mosaicToMerge));
				yMin = Math.min(yMin, image.getOffsetY());
				yMax = Math.max(yMax, image.getOffsetY()+image.getHeight(mosaicToMerge));
			}
			
			//Normalize offset
			for(TileIndexAndGlobalOffset image : imagesOffets) {
				// Shifts so the smallest offset becomes 0, e.g. x offsets -50 and 970 with tile
				// width 1024 give xMin -50 and xMax 1994, a width of 2044, and new offsets 0 and
				// 1020. Because the PointInt objects are changed in place, a second call on the
				// same collection finds xMin 0 and changes nothing.
				image.offset.x -= xMin;
				image.offset.y -= yMin;
			}
			}
			
			// xMax and yMax are exclusive ends (offset plus tile size); 0..1024 gives 1024.
			int stichedImageWidth = xMax - xMin;
			int stitchedImageHeight = yMax - yMin;
			
			// One loader/saver instance is shared by every channel mosaic and every saved tile.
			TmpDataOnlySaverLoader loaderSaver = new TmpDataOnlySaverLoader();
			
			// chanNumber is the number of separate output mosaics (one per source image), distinct
			// from getChannelSize, which is the channel count inside each data block.
			int chanNumber = 1;
			if(mosaicToMerge instanceof MultiChannelImage) {
				chanNumber = mosaicToMerge.getSrcImagesSize();
			}
			
			// For multichannel sources each channel gets a fresh mosaic that is attached to the
			// target at the end; otherwise the single slot reuses and resizes the target itself.
			MosaicAlignedImage stitchedMosaics[] = new MosaicAlignedImage[chanNumber];
			MultiImageAlignedData stitchedDatas[] = new MultiImageAlignedData[chanNumber];
			for (int i = 0; i < chanNumber; i++) {
				stitchedDatas[i] = new MultiImageAlignedData(stichedImageWidth, stitchedImageHeight, mosaicToMerge.getPixelSize(), mosaicToMerge.getBitDepth());
				stitchedDatas[i].setChannelNumber(mosaicToMerge.getChannelSize());
				
				ScaleAndLut lut;
				if(mosaicToMerge instanceof MultiChannelImage) {
					stitchedMosaics[i] = new MosaicAlignedImage(stichedImageWidth, stitchedImageHeight, mosaicToMerge.getPixelSize(), mosaicToMerge.getBitDepth(), null);
					lut = mosaicToMerge.getSrc(i).getLut();
				} else {
					stitchedMosaics[i] = (MosaicAlignedImage) targetMosaic;
					stitchedMosaics[i].initWidthHeight(stichedImageWidth, stitchedImageHeight);
					lut = mosaicToMerge.getLut();
				}
				stitchedMosaics[i].setLut(lut);
				stitchedMosaics[i].setPyramidLoaderSaver(loaderSaver);
			}
			
			// The tile grid of channel 0 drives every channel, which relies on all channel mosaics
			// having the same size and tile layout.
			int xTileNb = stitchedMosaics[0].getTileXNumber();
			int yTileNb = stitchedMosaics[0].getTileYNumber();
			
			
			// One latch count and one progress step per (channel, tile) task. countIncr reports
			// roughly every 1%, e.g. 450 tasks give countIncr 4; under 200 tasks it is 1, so every
			// task reports.
			CountDownLatch countDown = new CountDownLatch(xTileNb*yTileNb*chanNumber);
			AtomicInteger count = new AtomicInteger();
			int totalOpe = xTileNb*yTileNb*chanNumber;
			int countIncr = Math.max(1, totalOpe/100);
			
			for (int i=0; i< chanNumber; i++) {
				int curI = i;
				for(int yTileNum = 0; yTileNum < yTileNb; yTileNum++) {
					for(int xTileNum = 0; xTileNum < xTileNb; xTileNum++) {
						
						int curTileX = xTileNum;
						int curTileY = yTileNum;
						
						// Output tile bounds with exclusive upper ends clipped to the image, e.g.
						// tile width 512, image width 1300 and tile x 2 give 1024..1300.
						int tileXMin = xTileNum * stitchedMosaics[curI].getTileWidth();
						int tileYMin = yTileNum * stitchedMosaics[curI].getTileHeight();
						int tileXMax = Math.min((xTileNum+1) * stitchedMosaics[curI].getTileWidth(), stitchedMosaics[curI].getWidth());
						int tileYMax = Math.min((yTileNum+1) * stitchedMosaics[curI].getTileHeight(), stitchedMosaics[curI].getHeight());
						
						// The count and latch updates sit after the try block, so a task that
						// throws still counts down and the await below cannot hang on it.
						Runnable mergeLineRunnable = ()->{
							try {
								// Source tiles are preselected once per output tile, so the
								// per-pixel lookup scans only this short list instead of every
								// tile.
								List<DataAndOffset> imagesOnTile = getImagesPerPixel(imagesOffets, mosaicToMerge, curI, tileXMin, tileYMin, tileXMax, tileYMax);
								if(!imagesOnTile.isEmpty()) {
									for(int y = tileYMin; y<tileYMax; y++) {
										for(int x = tileXMin; x<tileXMax; x++) {
											setMergedPixelImage(imagesOnTile, stitchedDatas[curI], x, y);
										}
									}
								}
								// Data tiles are indexed [x][y]; a null entry is skipped, so that
								// output tile is never set on the mosaic.
								MdaImage mdaImage = stitchedDatas[curI].getData()[curTileX][curTileY];
								if(mdaImage!=null) {
									// Each tile starts from a copy of the target's tags, then gets
									// its own width, height, bit depth and pixel type.
									JSONObject newTags = new JSONObject(targetMosaic.getTags().toString());
									MMTags.setWidth(newTags, mdaImage.getWidth());
									MMTags.setHeight(newTags, mdaImage.getHeight());
									MMTags.setBitDepth(newTags, mdaImage.getBitDepth());
									MMTags.setPixelType(newTags, mdaImage.getPixelSize(), mdaImage.getBitDepth());
									mdaImage.setTags(newTags);
									stitchedMosaics[curI].setTile(mdaImage, curTileX, curTileY);
									mdaImage.setImageLoaderSaver(loaderSaver);
									mdaImage.save();
								}
							}catch(Exception e) {e.printStackTrace();}
							
							int curCount = count.incrementAndGet();
							if(onProgress != null && curCount % countIncr == 0) {
								onProgress.accept((double)curCount/totalOpe);
							}
							countDown.countDown();
						};
						// Without an executor the tasks run inline in order, and the latch is
						// already at zero when await is reached.
						if(executor!=null) {
							executor.execute(mergeLineRunnable);
						}else {
							mergeLineRunnable.run();
						}
						
					}
				}
			} 
			try {
				countDown.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The expected tile count is set to the number actually received, which covers tiles
			// skipped because their data was null.
			for (MosaicAlignedImage stitchedMosaic : stitchedMosaics) {
				stitchedMosaic.setExpectedTile(stitchedMosaic.getReceivedTileNum());	
			}
			// Multichannel targets get the per-channel mosaics built above.
			if(targetMosaic instanceof MultiChannelImage) {
				((MultiChannelImage)targetMosaic).setSrcImage(stitchedMosaics);
			}
		}
		// Runs after both branches so the target's tags always record its final width and height.
		try {
			MMTags.setWidth(targetMosaic.getTags(), targetMosaic.getWidth());
			MMTags.setHeight(targetMosaic.getTags(), targetMosaic.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A pixel covered by one tile copies that tile's value. Two tiles sharing an x or a y offset
	 * get a linear ramp across their overlap. Any other overlap of two or more tiles gets an
	 * average weighted by each tile's distance to its nearest edge. A pixel covered by no tile is
	 * not written.
	 */
	private static void setMergedPixelImage(Collection<DataAndOffset> allImages, ImageData data, int curX, int curY) {
		List<DataAndOffset> images = getImagesPerPixel(allImages, curX, curY);
		for(int chanNum = 0; chanNum < data.getChannelNumber(); chanNum++) {
			if(images.size() == 1) {
				DataAndOffset image = images.get(0);
				int intValue = image.data.getChannelIntValue(chanNum, curX - image.offset.getX(), curY - image.offset.getY());
				data.setChannelIntValue(chanNum, curX, curY, intValue);
			}else if(images.size() == 2 && (images.get(0).offset.getX() == images.get(1).offset.getX() || images.get(0).offset.getY() == images.get(1).offset.getY())){
				DataAndOffset image1 = images.get(0);
				DataAndOffset image2 = images.get(1);
				int offsetX1 = image1.offset.getX();
				int offsetX2 = image2.offset.getX();
				int offsetY1 = image1.offset.getY();
				int offsetY2 = image2.offset.getY();
				int width = image1.data.getFullWidth();
				int height = image1.data.getFullHeight();
				// Ramp example: image1 at x 0 and image2 at x 900, both 1024 wide, same y. The
				// overlap spans 900..1024, and the y bounds collapse to curY. Since image2 lies to
				// the right, xToImg2 is 900, so at curX 950 r = 50/124 ≈ 0.40, and the value is
				// 0.60·v1 + 0.40·v2, truncated by the int cast. Both overlap ends use image1's
				// width and height for both tiles.
				double overlapXMin = offsetX1 == offsetX2 ? curX : Math.max(offsetX1, offsetX2);
				double overlapYMin = offsetY1 == offsetY2 ? curY : Math.max(offsetY1, offsetY2);
				double overlapXMax = offsetX1 == offsetX2 ? curX : Math.min(offsetX1, offsetX2)+width;
				double overlapYMax = offsetY1 == offsetY2 ? curY : Math.min(offsetY1, offsetY2)+height;
				double xToImg2 = (offsetX2-offsetX1)>0 ? overlapXMin : overlapXMax;
				double yToImg2 = (offsetY2-offsetY1)>0 ? overlapYMin : overlapYMax;
				double r = dist(curX, curY, xToImg2, yToImg2)/dist(overlapXMin, overlapYMin, overlapXMax, overlapYMax);
				
				int value = (int) ((1-r)*image1.data.getChannelIntValue(chanNum, curX - offsetX1, curY - offsetY1)+r*image2.data.getChannelIntValue(chanNum, curX - offsetX2, curY - offsetY2));
				
				data.setChannelIntValue(chanNum, curX, curY, value);
			}else if(images.size() > 1) {
				double value = 0;
				double ratios = 0;
				int cpt = 0;
				double allRatios[] = new double[images.size()];
				double allValues[] = new double[images.size()];
				for (DataAndOffset image : images) {
					// Weights favour tiles whose interior the pixel is deep in, so a tile's border
					// pixels contribute least.
					double ratio = distToSquare(curX, curY, image.offset.getX(), image.offset.getY(), image.data.getFullWidth(), image.data.getFullHeight());
					float pix = image.data.getChannelIntValue(chanNum, curX - image.offset.getX(), curY - image.offset.getY());
					value += ratio*pix;
					ratios += ratio;
					allValues[cpt] = pix;
					allRatios[cpt] = ratio;
					cpt++;
				}
				if(ratios == 0) {
					data.setChannelIntValue(chanNum, curX, curY, 0);
				}else {
					data.setChannelIntValue(chanNum, curX, curY, (int)(value/ratios));
				}
				
			}
			
		}
	}
	
	/**
	 * The rectangle test uses inclusive ends on x and on the lower y side, so tiles that merely
	 * touch the output tile are kept. The strict per-pixel test later drops any tile that does not
	 * cover a given pixel.
	 */
	private static List<DataAndOffset> getImagesPerPixel(Collection<TileIndexAndGlobalOffset> allImages, MosaicImage mosaic, int subIndex, int xMin, int yMin, int xMax, int yMax) {
		List<DataAndOffset> res = new ArrayList<>();
		for (TileIndexAndGlobalOffset tileAndOffset : allImages) {
			boolean xValid = tileAndOffset.offset.x <= xMax && tileAndOffset.offset.x+tileAndOffset.getWidth(mosaic)>=xMin;
			boolean yValid = tileAndOffset.offset.y < yMax && tileAndOffset.offset.y+tileAndOffset.getHeight(mosaic)>=yMin;
			if(xValid && yValid) {
				res.add(tileAndOffset.getDataAndOffset(mosaic, subIndex));
			}
		}
		return res;
	}
	
	/**
	 * A tile covers a pixel when the pixel lies in the half-open range offset..offset+size on both
	 * axes.
	 */
	private static List<DataAndOffset> getImagesPerPixel(Collection<DataAndOffset> allImages, int x, int y) {
		List<DataAndOffset> res = new ArrayList<>();
		for (DataAndOffset image : allImages) {
			if(x >= image.offset.x && x < image.offset.x+image.data.getFullWidth() && y >= image.offset.y && y < image.offset.y+image.data.getFullHeight()) {
				res.add(image);
			} 
		}
		return res;
	}
	
	/**
	 * Distance to the rectangle's nearest edge, clamped to at least 1, e.g. point (5, 300) in a
	 * 1024x1024 tile at the origin gives min(5, 300) = 5. Points outside would give negative
	 * distances and are clamped to 1.
	 */
	static double distToSquare(double x, double y, double xRect, double yRect, double width, double height) {
		double xDist = Math.min(x-xRect, xRect+width-x);
		double yDist = Math.min(y-yRect, yRect+height-y);
		return Math.max(Math.min(xDist, yDist), 1);
	}
	
	/**
	 * Plain Euclidean distance.
	 */
	static double dist(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}

	/**
	 * With an executor, getRelativeOffset is first called once per pair in parallel and its result
	 * discarded, and the loops below call it again serially. Progress is only reported on that
	 * parallel path, about every 2% of pairs, e.g. 300 pairs give countIncr 6.
	 */
	public static Collection<TileIndexAndGlobalOffset> computeGlobalOffset(MosaicImage mosaic, double correlationThreshold, StitchingErrorProcess invalidTileProcess, Executor executor, DoubleConsumer onProgress){
		List<ImageToStitchMosaicRef> imagesToStitch = mosaic.getImageToStitch();
		
		int countIncr = Math.max(1, 2*imagesToStitch.size()/100);
		
		if(executor!=null) {
			CountDownLatch countDown = new CountDownLatch(imagesToStitch.size());
			AtomicInteger count = new AtomicInteger();
			for(ImageToStitchMosaicRef toStich : imagesToStitch) {
				executor.execute(()->{
					try {
						toStich.getRelativeOffset();
						int curCount = count.incrementAndGet();
						if(onProgress!=null && curCount%countIncr == 0) {
							onProgress.accept((double)curCount/imagesToStitch.size());
						}
					} finally {
						countDown.countDown();
					}
				});
			}
			try {
				countDown.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		
		
		// Interpolation runs before the tile links are built, so replaced offsets are the ones
		// propagated.
		if(invalidTileProcess == StitchingErrorProcess.INTERPOLATE) {
			interpolateNonStitched(correlationThreshold, imagesToStitch);
		}
		
		// Each tile object gets exactly one node even though it appears in several pairs. Every
		// pair becomes one shared edge on both nodes, but addNeighboorImage keeps it only when its
		// correlation meets the threshold.
		Map<MdaImage, TileIndexAndGlobalOffset> mapGlobalOffset = new HashMap<>();
		for(ImageToStitchMosaicRef toStich : imagesToStitch) {
			MdaImage tile1 = mosaic.getTile(toStich.getxTile1(), toStich.getyTile1());
			MdaImage tile2 = mosaic.getTile(toStich.getxTile2(), toStich.getyTile2());
			if(!mapGlobalOffset.containsKey(tile1)) {
				mapGlobalOffset.put(tile1, new TileIndexAndGlobalOffset(toStich.getTileIndex1(), correlationThreshold));
			}
			if(!mapGlobalOffset.containsKey(tile2)) {
				mapGlobalOffset.put(tile2, new TileIndexAndGlobalOffset(toStich.getTileIndex2(), correlationThreshold));
			}
			TileIndexAndGlobalOffset image1 = mapGlobalOffset.get(tile1);
			TileIndexAndGlobalOffset image2 = mapGlobalOffset.get(tile2);
			
			ImageAndRelativeOffset imageAndRelativeOffset = new ImageAndRelativeOffset(image1, image2, toStich.getRelativeOffset(), toStich.getCorrelation());
			image1.addNeighboorImage(imageAndRelativeOffset);
			image2.addNeighboorImage(imageAndRelativeOffset);
		}
		
		// Seeds positions from the mosaic's known tile offsets. setOffset accepts only the first
		// offset a node receives and recursively pushes it to linked nodes, so once a connected
		// group is placed from one seed, later seeds for that group are ignored.
		for(ImageAndOffset imgOffset : mosaic.getImageAndOffset()) {
			TileIndexAndGlobalOffset imageAndGlobalOffset = mapGlobalOffset.get(imgOffset.getImage());
			if(imageAndGlobalOffset!=null) {
				imageAndGlobalOffset.setOffset(imgOffset.getOffset());
			}
		}
		
		List<TileIndexAndGlobalOffset> res = new ArrayList<>(mapGlobalOffset.values());
		// HIDE drops tiles left with no link above the threshold. Other modes keep them, and such
		// a tile is placed only by its own seed.
		switch (invalidTileProcess) {
		case HIDE:
			res.removeIf(img->img.neighboorImage.isEmpty());
			break;
		default:
			break;
		}
		
		
		return res;
		
	}

	/**
	 * Averages the well-correlated pairs per direction, oriented left-to-right and top-to-bottom,
	 * with reversed pairs negated. Any pair that differs from its average by more than 10 px on
	 * either axis, or whose correlation is below the threshold, is reset to that average. A
	 * correlation exactly at the threshold is neither averaged nor treated as invalid.
	 */
	private static void interpolateNonStitched(double correlationThreshold, List<ImageToStitchMosaicRef> imagesToStitch) {
		int weAverageX = 0;
		int weAverageY = 0;
		int weCount = 0;
		
		int nsAverageX = 0;
		int nsAverageY = 0;
		int nsCount = 0;
		
		for(ImageToStitchMosaicRef toStich : imagesToStitch) {
			if(toStich.getCorrelation()>correlationThreshold) {
				if(toStich.getxTile1()<toStich.getxTile2()) {
					weAverageX += toStich.getRelativeOffset().getX();
					weAverageY += toStich.getRelativeOffset().getY();
					weCount++;
				}else if(toStich.getxTile1()>toStich.getxTile2()) {
					weAverageX -= toStich.getRelativeOffset().getX();
					weAverageY -= toStich.getRelativeOffset().getY();
					weCount++;
				}
				if(toStich.getyTile1()<toStich.getyTile2()) {
					nsAverageX += toStich.getRelativeOffset().getX();
					nsAverageY += toStich.getRelativeOffset().getY();
					nsCount++;
				}else if(toStich.getyTile1()>toStich.getyTile2()) {
					nsAverageX -= toStich.getRelativeOffset().getX();
					nsAverageY -= toStich.getRelativeOffset().getY();
					nsCount++;
				}
			}
		}
		// Integer division truncates, e.g. x offsets 1020, 1024 and a negated reverse pair of 1022
		// sum to 3066, giving 1022. If no pair qualifies, the average stays 0, so invalid pairs
		// are set to (0,0).
		if(weCount>0) {
			weAverageX /= weCount;
			weAverageY /= weCount;
		}
		if(nsCount>0) {
			nsAverageX /= nsCount;
			nsAverageY /= nsCount;
		}
		for(ImageToStitchMosaicRef toStich : imagesToStitch) {
			PointInt relativeOffset = toStich.getRelativeOffset();
			if(relativeOffset!=null) {
				boolean invalidCorrelation = toStich.getCorrelation()<correlationThreshold;
				if(toStich.getxTile1()<toStich.getxTile2()) {
					int weX = relativeOffset.getX();
					int weY = relativeOffset.getY();
					// E.g. with a west-east average of (1022,4), a pair at (900,4) is 122 px off
					// and is replaced by (1022,4).
					if(Math.abs(weAverageX - weX)>10 || Math.abs(weAverageY - weY)>10 || invalidCorrelation) {
						toStich.setRelativeOffset(new PointInt(weAverageX, weAverageY), correlationThreshold);
					}
				}else if(toStich.getxTile1()>toStich.getxTile2()) {
					int weX = -relativeOffset.getX();
					int weY = -relativeOffset.getY();
					if(Math.abs(weAverageX - weX)>10 || Math.abs(weAverageY - weY)>10 || invalidCorrelation) {
						toStich.setRelativeOffset(new PointInt(-weAverageX, -weAverageY), correlationThreshold);
					}
				}
				
				if(toStich.getyTile1()<toStich.getyTile2()) {
					int nsX = relativeOffset.getX();
					int nsY = relativeOffset.getY();
					if(Math.abs(nsAverageX - nsX)>10 || Math.abs(nsAverageY - nsY)>10  || invalidCorrelation) {
						toStich.setRelativeOffset(new PointInt(nsAverageX, nsAverageY), correlationThreshold);
					}
				}else if(toStich.getyTile1()>toStich.getyTile2()) {
					int nsX = -relativeOffset.getX();
					int nsY = -relativeOffset.getY();
					if(Math.abs(nsAverageX - nsX)>10 || Math.abs(nsAverageY - nsY)>10  || invalidCorrelation) {
						toStich.setRelativeOffset(new PointInt(-nsAverageX, -nsAverageY), correlationThreshold);
					}
				}
			}
		}
	}	
	
	
	/**
	 * One node per tile, holding its grid index, its absolute offset (null until placed) and its
	 * accepted links. mergeImages edits the offset field directly.
	 */
	public static class TileIndexAndGlobalOffset {
		private PointInt tileIndex;
		private PointInt offset;
		List<ImageAndRelativeOffset> neighboorImage = new ArrayList<>();
		private double correlationThreshold;
		
		public TileIndexAndGlobalOffset(PointInt tileIndex, double correlationThreshold) {
			this.tileIndex =tileIndex;
			this.correlationThreshold = correlationThreshold;
		}
		
		/**
		 * For a multichannel tile only channel subIndex is used. The returned pair shares this
		 * node's offset object.
		 */
		public DataAndOffset getDataAndOffset(MosaicImage mosaic, int subIndex) {
			MdaImage image = mosaic.getTile(tileIndex.getX(), tileIndex.getY());
			MdaImage subImage;
			if(image instanceof MultiChannelImage) {
				subImage = image.getSrcImages().get(subIndex);
			}else {
				subImage = image;
			}
			return new DataAndOffset(subImage.getData(), offset);
		}
		public void addNeighboorImage(ImageAndRelativeOffset imageAndRelativeOffset) {
			if(imageAndRelativeOffset.correlation >= correlationThreshold) {
				neighboorImage.add(imageAndRelativeOffset);
			}
		}
		public int getOffsetX() {
			return offset.getX();
		}
		public int getOffsetY() {
			return offset.getY();
		}
		/**
		 * Every tile is assumed to have the mosaic's common tile size.
		 */
		public int getWidth(MosaicImage mosaic) {
			return mosaic.getTileWidth();
		}
		public int getHeight(MosaicImage mosaic) {
			return mosaic.getTileHeight();
		}
		/**
		 * The first non-null offset is copied and then propagated, e.g. this node at (0,0) as
		 * image1 on a link with offset (1020,3) places image2 at (1020,3). If this node were
		 * image2, image1 would be placed at (-1020,-3).
		 */
		public void setOffset(PointInt offset) {
			if(this.offset==null && offset != null) {
				this.offset = new PointInt(offset.getX(), offset.getY());
				for(ImageAndRelativeOffset neighboor : neighboorImage) {
					TileIndexAndGlobalOffset other = neighboor.getOther(this);
					if(other!=null && other.offset==null && neighboor.correlation >= correlationThreshold) {
						PointInt relativeOffset = neighboor.getOffset(other);
						other.setOffset(new PointInt(offset.getX()+relativeOffset.getX(), offset.getY()+relativeOffset.getY()));
					}
				}
			}
		}
		
		@Override
		public String toString() {
			return "ImageAndGlobalOffset [index=" + tileIndex + ", offset=" + offset+ "]";
		}
		
	}
	
	/**
	 * Pixel data paired with its top-left position in output coordinates.
	 */
	private static class DataAndOffset {
		private ImageData data;
		private PointInt offset;
		public DataAndOffset(ImageData data, PointInt offset) {
			this.data = data;
			this.offset = offset;
		}
		@Override
		public String toString() {
			return "("+offset.toString()+",("+data.getFullWidth()+","+data.getFullHeight()+")";
		}
		
		
	}
	
	/**
	 * The offset is image2's position minus image1's position.
	 */
	private static class ImageAndRelativeOffset {
		private TileIndexAndGlobalOffset image1;
		private TileIndexAndGlobalOffset image2;
		private PointInt offset;
		private double correlation;
		public ImageAndRelativeOffset(TileIndexAndGlobalOffset image1, TileIndexAndGlobalOffset image2, PointInt offset, double correlation) {
			this.image1 = image1;
			this.image2 = image2;
			this.offset = offset;
			this.correlation = correlation;
		}
		/**
		 * Returns the offset of the given node relative to the other node, or null when the node
		 * is not on this link.
		 */
		public PointInt getOffset(TileIndexAndGlobalOffset image) {
			if(image == image1) {
				return new PointInt(-offset.getX(), -offset.getY());
			}else if(image == image2) {
				return new PointInt(offset.getX(), offset.getY());
			}
			return null;
		}
		public TileIndexAndGlobalOffset getOther(TileIndexAndGlobalOffset image) {
			if(image == image1) {
				return image2;
			}else if(image == image2) {
				return image1;
			}
			return null;
		}
		@Override
		public String toString() {
			return "ImageAndRelativeOffset [index1=" + image1.tileIndex + ", index2=" + image2.tileIndex + ", offset=" + offset + ", correlation=" + correlation + "]";
		}
		
	}

}
