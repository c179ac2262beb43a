/*
 * Models the time dimension of a multidimensional acquisition: a point count, an interval between
 * points, a burst flag and which wait-timer sub-device drives the timing. Acquisition planning
 * calls getNextImageParams to get one parameter map per time point, or a first/repeated/last block
 * when the dimension can be repeated. getImageParametersModifiers then returns either a modifier
 * that tags images for burst mode or one that writes the relative timer value and reset/wait tags
 * into each image's status. After filter or setFilteredTimestamps, getTimestamp reads stored
 * per-point timestamps instead of computing them from the interval.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.date.DateUtils;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractTimeSummary extends DimensionSummary
{
    
    /**
     * Tag put on every image parameter when burst mode is on or the interval is zero.
     */
    private static final String BURST_MODE_TAG = "BurstMode";
    
    private long interval = 0;
    private int imageNumber;
    private boolean burstMode;
    /**
     * Selects the wait-timer sub-device through AllDevices.getWaitTimerSubDeviceId; index 0 also
     * makes addTags use the tag names without a numeric suffix.
     */
    private int timeDeviceIdx = 0;
    
    /**
     * Once true, getTimestamp reads filteredTimestamps instead of computing interval times index.
     */
    private boolean filtered = false;
    private long[] filteredTimestamps;
    
    public AbstractTimeSummary()
    {
        
    }
    
    public AbstractTimeSummary(JSONObject obj) throws JSONException
    {
        update(obj);
    }
    
    public AbstractTimeSummary(String name, int images, int order, long interval, boolean used, boolean burstMode)
    {
        super(name, order, used);
        this.imageNumber = images;
        this.interval = interval;
        this.burstMode = burstMode;
    }
    
    /**
     * The timestamp array is copied, so filtering one summary later does not change the other's
     * stored timestamps.
     */
    public AbstractTimeSummary(AbstractTimeSummary timeSummary)
    {
        super(timeSummary);
        this.imageNumber = timeSummary.imageNumber;
        this.interval = timeSummary.interval;
        this.burstMode = timeSummary.burstMode;
        this.filtered = timeSummary.filtered;
        if(timeSummary.filteredTimestamps!=null)
        {
            this.filteredTimestamps = Arrays.copyOf(timeSummary.filteredTimestamps, timeSummary.filteredTimestamps.length);
        }
        this.timeDeviceIdx = timeSummary.timeDeviceIdx;
    }
    
    @Override
    public JSONObject toJson() throws JSONException 
    {
        JSONObject res = super.toJson();
        res.put("interval", this.interval);
        res.put("imageNumber", this.imageNumber);
        return res;
    }
    
    /**
     * Only interval and imageNumber are read here; getLong and getInt throw JSONException when a
     * key is missing, and burst mode, timer index and filtering keep their current values.
     */
    @Override
    public void update(JSONObject jsonObject) throws JSONException
    {
        super.update(jsonObject);
        this.interval = jsonObject.getLong("interval");
        this.imageNumber = jsonObject.getInt("imageNumber");
    }
    
    @Override
    public void reset()
    {
        super.reset();
        // Setting -1 rather than 0 means that after a reset isTimeLapse is true only through burst
        // mode.
        this.interval = -1;
    }

    public long getInterval()
    {
        return this.interval;
    }

    public void setInterval(long interval)
    {
        this.interval = interval;
    }
    
    public int getTimeDeviceIdx() 
    {
        return this.timeDeviceIdx;
    }

    public void setTimeDeviceIdx(int timeDeviceIdx) 
    {
        this.timeDeviceIdx = timeDeviceIdx;
    }
    
    @Override
    public boolean isImageDimension()
    {
        return true;
    }
    
    /**
     * True only for a used dimension with a zero interval or burst mode; for example a used
     * summary with interval 0 and burst off is a time-lapse, while interval 500 with burst off is
     * not.
     */
    public boolean isTimeLapse() 
    {
        return this.isUsed() && (this.interval==0 || this.burstMode);
    }
    
    public boolean isBurstMode() 
    {
        return this.burstMode;
    }
    
    public void setImageNumber(int imageNumber) 
    {
        this.imageNumber = imageNumber;
    }
    
    @Override
    public int getImageNumberImpl() 
    {
        return this.imageNumber;
    }

    /**
     * Every status built here sets the timer sub-device to 0. For example with 5 points and
     * repetition available the result is a map for point 0, a block starting at point 1 repeated 3
     * times whose index function sets the time index to iteration+1 (1, 2, 3), and a map for point
     * 4, all three sharing one Status instance.
     */
    public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws InscoperException
    {
        List<DimensionDeviceParameterMap> res = new ArrayList<>();
        SubDeviceId timeRelativeId = getTimeRelativeId();
        // At least four points are needed so the repeated middle block covers two or more points.
        if(imageNumber > 3 && isRepetitionAvailable())
        {
            // First point, a repeated block for the middle points, then the last point
            Status status = new Status();
            status.addParam(timeRelativeId,0);
            res.add(new DimensionDeviceParameterMap(0, status));
            res.add(new DimensionDeviceParameterMap(1, status, imageNumber-2,(imgParam,iteration)->{
                ImageIndex index = new ImageIndex(imgParam.getIndex());
                index.set(getImageIndex(), iteration+1);
                return index;
            }));
            res.add(new DimensionDeviceParameterMap(imageNumber-1, status));
        }
        else
        {
            // The interrupt is checked before each point, so an interrupt returns the maps built
            // so far; completeStatus is only called on this branch.
            for(int i=0; i<imageNumber; ++i)
            {
                if(interruptStatus.getAsBoolean())
                {
                    break;
                }
                Status status = new Status();
                status.addParam(timeRelativeId,0);
                completeStatus(status, i);
                res.add(new DimensionDeviceParameterMap(i, status));
            }
        }
        return res;
    }

    /**
     * Repetition is refused when there is no MDA summary, when a used modifier has a predicate on
     * this dimension's index type, or when channels are used and any channel's time filter is not
     * ALL. Otherwise it is allowed only if this dimension appears in sortedDimensions before any
     * dimension with more than one image; if it is never found, the result is false.
     */
    private boolean isRepetitionAvailable()
    {
        MdaSummary mdaSummary = getMdaSummary();
        if(mdaSummary==null)
        {
            return false;
        }
        for(AcquisitionModifier modifier : mdaSummary.getAcqModifiers())
        {
            if(modifier!=null && modifier.isUsed())
            {
                for(AcquisitionModifier.ChangePredicate predicate : modifier.getOccurencePredicates())
                {
                    if(predicate.getType()==this.getImageIndex())
                    {
                        return false;
                    }
                }
            }
        }
        if(mdaSummary.getChannels().isUsed())
        {
            for(ChannelObjSummary chan : mdaSummary.getChannels().getChannelList())
            {
                if(chan.getChanTimeFilterType()!=ChannelTimeFilterType.ALL)
                {
                    return false;
                }
            }
        }
        for(DimensionSummary dim : mdaSummary.sortedDimensions)
        {
            if(dim==this)
            {
                return true;
            }
            if(dim.getImageNumber()>1)
            {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Hook for subclasses to add their own parameters for the 0-based time index; the default adds
     * nothing.
     */
    protected void completeStatus(Status status, int timeIndex) throws InscoperException
    {

    }


    /**
     * Filtered timestamps take precedence over burst mode; otherwise burst gives 0 and the normal
     * case gives interval times index, e.g. interval 500 at index 3 gives 1500. An index outside a
     * filtered array throws ArrayIndexOutOfBoundsException.
     */
    public long getTimestamp(int index) 
    {
        if(this.filtered)
        {
            return this.filteredTimestamps[index];
        }
        else if(isBurstMode())
        {
            return 0;
        }
        return this.interval * index;
    }

    public List<SubDeviceId> getDeviceIds() 
    {
        return List.of(getTimeRelativeId());
    }

    public SubDeviceId getTimeRelativeId()
    {
        return AllDevices.getWaitTimerSubDeviceId(this.timeDeviceIdx);
    }
    
    @Override
    public String toString()
    {
        // Burst mode is shown as a zero duration whatever interval is stored.
        long realInterval = this.burstMode ? 0 : this.interval;
        StringBuilder sb = new StringBuilder("Time\r\n");
        sb.append("\tNb Time points : ");
        sb.append(this.imageNumber);
        sb.append("\r\n");
        sb.append(
                String.format("\tTime point duration : %sh %smin %ss %sms",
                DateUtils.getHours(realInterval),
                DateUtils.getMinutes(realInterval),
                DateUtils.getSeconds(realInterval),
                DateUtils.getMilliseconds(realInterval)));
        return sb.toString();
    }

    /**
     * The given array reference is stored as is, and the point count becomes its length.
     */
    public void setFilteredTimestamps(long[] timestamps)
    {
        this.filteredTimestamps = timestamps;
        this.filtered = true;
        this.imageNumber = timestamps.length;
    }
    
    /**
     * Timestamps are gathered before filtered is set, so each comes from the current source; e.g.
     * interval 100 and indices 0, 2, 5 give [0, 200, 500] and 3 points. LongArrayList.elements()
     * returns the backing array, which can be longer than the list, so the point count is taken
     * from size().
     */
    @Override
    public void filter(Iterable<Integer> iterable) 
    {
        super.filter(iterable);
        LongArrayList list = new LongArrayList();
        for(int index : iterable)
        {
            list.add(getTimestamp(index));
        }
        this.filteredTimestamps = list.elements();
        this.filtered = true;
        this.imageNumber = list.size();
    }

    /**
     * Burst mode or a zero interval yields only the tagging modifier; otherwise the relative timer
     * modifier, with priority Integer.MAX_VALUE-1, is added only when areRelativeTimerAddedNow
     * agrees.
     */
    @Override
    protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries)
    {
        List<ImageParameterModifier> modifiers = new ArrayList<>();
        
        if(isBurstMode() || getInterval()==0)
        {
            ImageParameterModifier burstModeTagModifier = (imageParams, interruptStatus) ->
            {
                Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
                while(imageParamsIte.hasNext() && !interruptStatus.getAsBoolean())
                {
                    SimpleImageParameters param = imageParamsIte.next();
                    param.addTag(BURST_MODE_TAG);
                }
            };
            modifiers.add(burstModeTagModifier);
        }
        else if(areRelativeTimerAddedNow(summaries))
        {
            modifiers.add(new ImageParameterModifier()
            {
                @Override
                public void accept(Collection<SimpleImageParameters> imageParams, BooleanSupplier interruptStatus) throws InscoperException 
                {
                    addRelativeTimer(imageParams, interruptStatus);
                }
                
                @Override
                public int getPriority()
                {
                    return Integer.MAX_VALUE-1;
                }
            });
        }
        
        return modifiers;
    }
    
    /**
     * Subclasses can override this to return false so that no relative timer modifier is added for
     * the given summaries.
     */
    protected boolean areRelativeTimerAddedNow(MultiMdaSummary summaries)
    {
        return true;
    }

    /**
     * Images typed NO_IMAGE are skipped. The first image of each new time index gets the interval
     * as timer value plus reset/wait tags, and later images with the same index get 0; for time
     * indices 0, 0, 1 this gives interval with a reset tag, then 0, then interval with reset and
     * wait tags. This relies on images of one time point being consecutive in iteration order.
     */
    private void addRelativeTimer(Collection<SimpleImageParameters> imageParams, BooleanSupplier interruptStatus) throws InscoperException
    {
        SubDeviceId timeRelativeId = getTimeRelativeId();
        int lastTimeIdx = -1;
        Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
        while(imageParamsIte.hasNext() && !interruptStatus.getAsBoolean())
        {
            SimpleImageParameters param = imageParamsIte.next();
            if(param.getImageType()==ImageType.NO_IMAGE)
            {
                continue;
            }
            int timeIdx = param.getIndex().get(getImageIndex());
            if(timeIdx!=lastTimeIdx)
            {
                long interval = getInterval();
                StatusParam paramValue = new StatusParam(timeRelativeId, interval);
                param.getStatus().addParam(paramValue);
                addTags(param, this.timeDeviceIdx, (timeIdx==0));
            }
            else
            {
                StatusParam paramValue = new StatusParam(timeRelativeId, 0);
                param.getStatus().addParam(paramValue);
            }
            lastTimeIdx = timeIdx;
        }
    }

    /**
     * The reset tag is always added and the wait tag only after the first time point; a non-zero
     * device index is appended, e.g. index 2 on a later point gives ResetRelativeTimer2 and
     * WaitRelativeTimer2.
     */
    public static void addTags(SimpleImageParameters param, int timeDeviceIndex, boolean firstTimePoint)
    {
        if(timeDeviceIndex==0)
        {
            param.addTag("ResetRelativeTimer");
        }
        else
        {
            param.addTag("ResetRelativeTimer"+timeDeviceIndex);
        }
        if(!firstTimePoint)
        {
            if(timeDeviceIndex==0)
            {
                param.addTag("WaitRelativeTimer");
            }
            else
            {
                param.addTag("WaitRelativeTimer"+timeDeviceIndex);
            }
        }
    }
}
