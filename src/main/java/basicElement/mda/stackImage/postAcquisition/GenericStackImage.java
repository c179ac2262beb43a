/*
 * Base for stack images whose slots are filled one source image at a time and whose result comes
 * from a StackDataProcessor. The processor decides whether the whole stack must arrive before the
 * data counts as valid. It also builds tags from the source images when the superclass has none.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericStackImage<T extends StackDataProcessor> extends MdaStackImageImpl {
	final T processor;
	public GenericStackImage(T processor, int stackSize, ImageIndex imageIndex) {
		super(new MdaImage[stackSize], 0, 0, 0, 0, imageIndex, false);
		if(processor==null){
			throw new IllegalArgumentException("DataProcessor cannot be null");
		}
		this.processor = processor;
	}
	
	@Override
	public boolean isDataValid() {
		if(processor==null){
			return false;
		}
		boolean allStackNeeded = processor.isAllStackNeeded();
		// If the processor needs the full stack, validity waits for completion; otherwise one
		// received image is enough.
		return (isDataCompleted() && allStackNeeded) ||( !allStackNeeded && getStackImageReceived()>0); 
	}
	
	@Override
	public boolean isDataCompleted() {
		synchronized (srcLock) {
			boolean allStacks = getStackImageReceived()==getSrcImagesSize();
			boolean dataNonNull = data!=null;
			boolean useOnlyWeakRef = isUseOnlyWeakRef();
			boolean saved = isSaved();
			boolean ioNonNull = getImageLoaderSaver()!=null;
			// The stack is complete only when every slot has arrived and the data is held, kept
			// through weak references only, or saved with a loader/saver available to reload it.
			return allStacks
					&&(
						dataNonNull
						|| useOnlyWeakRef 
						|| (saved && ioNonNull )
					);
		}
	}
	
	@Override
	public double dataProgress() {
		// For example, 3 images received out of 4 slots gives 0.75.
		return (double)getStackImageReceived()/(double)getSrcImagesSize();
	}

	@Override
	public JSONObject getTags() {
		JSONObject tags = super.getTags();
		// JSONException is printed and null is returned.
		if(tags==null){
			try {
				tags = processor.processTags(getSrcImages());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tags;
	}

}
