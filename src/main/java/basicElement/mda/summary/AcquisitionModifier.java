/*
 * Base for acquisition modifiers that insert extra image parameters into the acquisition when
 * image indices change, and that can shift device values in the running sequence. Each modifier
 * holds a list of ChangePredicate objects, each pairing an index type with a frequency;
 * generateStatus checks them against the previous and next image index before delegating to the
 * subclass's generateStatusImpl. modifySequence offsets destination parameters by the change of
 * source parameters and pushes the changed modifier indices to the bridge. A single
 * ManualSynchroDevice is shared by all modifiers, created and registered on first request, and the
 * used flag and predicates round-trip through JSON.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.unit.UnitConverter;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.ModifiableStatusParam;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.api.UIntVector;
import com.inscoper.utils.json.JsonConvertible;
import com.inscoper.utils.lang.Pair;
import com.inscoper.utils.logger.Logger;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AcquisitionModifier extends MdaElem
{
    
    /**
     * One instance shared by all modifiers, created on the first getSynchroInst call.
     */
    private static ManualSynchroDevice synchro;
    
    /**
     * Synchronized so concurrent first calls create and register only one device. If creation or
     * registration throws InscoperException the trace is printed; when the constructor throws, the
     * field stays null, this call returns null and the next call tries again.
     */
    public synchronized static ManualSynchroDevice getSynchroInst()
    {
        if(synchro==null)
        {
            try
            {
                synchro = new ManualSynchroDevice(new SubDeviceId("AcquisitionModifier", "AcquisitionModifier"), "PostImageRecipeId");
                InscoperDeviceManagerV2.getBridge().addAbstractSubDevice(synchro);
            }
            catch (InscoperException e)
            {
                e.printStackTrace();
            }
        }
        return synchro;
    }

    
    /**
     * Fires on a change of one index type, limited to values that are multiples of the frequency.
     */
    public static class ChangePredicate
    {
        private IndexType type;
        private int frequency;
        
        public ChangePredicate(IndexType type, int frequency)
        {
            this.type = type;
            this.frequency = frequency;
        }
        
        public ChangePredicate(JSONObject json) throws JSONException
        {
            this.type = IndexType.valueOf(json.getString("Type"));
            this.frequency = json.getInt("Frequency");
        }
        
        /**
         * True when there is no previous index; otherwise the value must change and be a multiple
         * of the frequency, e.g. frequency 3 with last value 2 passes for next value 3 but not for
         * 4.
         */
        public boolean test(ImageIndex lastIndex, ImageIndex nextIndex)
        {
            return(lastIndex==null 
                    || (lastIndex.get(this.type) != nextIndex.get(this.type) 
                            && isOccurenceValid(nextIndex)));
        }
       
        public boolean isSameIndex(ImageIndex lastIndex, ImageIndex nextIndex)
        {
            return(lastIndex!=null && lastIndex.get(this.type) == nextIndex.get(this.type));
        }

        /**
         * A frequency of 0 makes the int remainder throw ArithmeticException.
         */
        public boolean isOccurenceValid(ImageIndex index)
        {
            return index.get(this.type)%this.frequency==0;
        }

        public IndexType getType()
        {
            return type;
        }

        public int getFrequency()
        {
            return frequency;
        }

        public JSONObject toJson() throws JSONException 
        {
            JSONObject json = new JSONObject();
            json.put("Type",this.type.name());
            json.put("Frequency",this.frequency);
            return json;
        }
        
    }
    
    private List<ChangePredicate> occurencePredicates = new ArrayList<>();
    private boolean used;
    
    public AcquisitionModifier()
    {
        
    }
    
    public AcquisitionModifier(List<ChangePredicate> occurencePredicates)
    {
        this.occurencePredicates = occurencePredicates;
    }
    
    /**
     * The predicate list instance is shared with the source modifier rather than copied, and used
     * starts false.
     */
    public AcquisitionModifier(AcquisitionModifier modifier)
    {
        this.occurencePredicates = modifier.occurencePredicates;
    }
    
    /**
     * The last entry of res acts as the previous image; with res empty every predicate reports a
     * change. Nothing is added unless at least one predicate's index changed and every predicate's
     * index is a multiple of its frequency, so an empty predicate list never adds anything. For
     * example predicates on two types with frequency 2 fire when moving to index values 4 and 2,
     * but not to 4 and 3.
     */
    public void generateStatus(List<SimpleImageParameters> res, SimpleImageParameters nextImageParam) throws InscoperException
    {
        ImageIndex lastIndex = res.isEmpty() ? null : res.get(res.size()-1).getIndex();
        ImageIndex nextIndex = nextImageParam.getIndex();
        
        Iterator<ChangePredicate> ite = this.occurencePredicates.iterator();
        boolean changed = false;
        while(ite.hasNext() && !changed)
        {
            changed = !ite.next().isSameIndex(lastIndex, nextIndex);
        }
        if(!changed)
        {
            return;
        }
        
        for(ChangePredicate predicate : this.occurencePredicates)
        {
            if(!predicate.isOccurenceValid(nextIndex))
            {
                return;
            }
        }
        
        res.addAll(generateStatusImpl(nextImageParam,0));
    }
    
    /**
     * For each source/destination pair the offset is the source's new value minus its old value,
     * converted with the source unit's toDisplayValue and then the destination unit's
     * toFirmwareValue; either step is skipped when the device or unit is null. With no units,
     * source 10 to 12 and destination 5 give destination 7.
     */
    protected void modifySequence(Status newStatus, SimpleImageParameters statusToModify, List<Pair<SubDeviceId, SubDeviceId>> ids) throws InscoperException
    {
        UIntVector modifiedParams = new UIntVector();
        for(Pair<SubDeviceId, SubDeviceId> pair : ids)
        {
            SubDeviceId idSource = pair.getFirst();
            SubDeviceId idDest = pair.getSecond();
            StatusParam oldParamsSrc = statusToModify.getStatus().getParam(idSource);
            StatusParam oldParamsDest = statusToModify.getStatus().getParam(idDest);
            
            double oldValueSource = statusToModify.getStatus().getParamDoubleValue(idSource);
            double newValueSource = newStatus.getParamDoubleValue(idSource);
            double offset = newValueSource-oldValueSource;
           
            Device deviceSource = AllDevices.getDevice(idSource);
            Device deviceDest = AllDevices.getDevice(idDest);
            if(deviceSource!=null)
            {
                UnitConverter unitSource = deviceSource.getUnit();
                if(unitSource!=null)
                {
                    offset = unitSource.toDisplayValue(offset);
                }
            }
            if(deviceDest!=null)
            {
                UnitConverter unitDest = deviceDest.getUnit();
                if(unitDest!=null)
                {
                    offset = unitDest.toFirmwareValue(offset);
                }
            }
            
            double oldValueDest = oldParamsDest.getDoubleValue();
            double newValueDest = oldValueDest + offset;
            
            ModifiableStatusParam modifiableParam = getStatusParam(idDest, statusToModify.getIndex());
            
            Logger.log(ELogLevel.LOG_INFO, "Modify status : " + statusToModify.getIndex());
            Logger.log(ELogLevel.LOG_INFO, "\tSource ID : " + idSource + " " + oldParamsSrc.getValue() + " -> " + newValueSource + " (offset: " + offset + ")");
            Logger.log(ELogLevel.LOG_INFO, "\tDesti ID  : " + idDest + " " + oldValueDest + " -> " + newValueDest);
            
            oldParamsDest.setValue(newValueDest);
            
            modifiedParams.add(modifiableParam.getModifierIndex());
        }
        
        // All modified indices are sent in one modifySequence call on the sequence number
        // registered as "Acquisition".
        int seqNum = ReceipeUtils.getSequenceNumManager().getSequenceNum("Acquisition");
        InscoperDeviceManagerV2.getBridge().modifySequence(seqNum, modifiedParams);
    }
    
    
    
    public List<ChangePredicate> getOccurencePredicates()
    {
        return this.occurencePredicates;
    }
    
    /**
     * generateStatus always passes 0 as the second argument.
     */
    protected abstract List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam, int i) throws InscoperException;
    
    public abstract void addImage(AcquisitionServiceContext context, SimpleImageParameters imageParam, ImageStreamStep imageStep, MdaImage image);
    
    protected abstract Collection<? extends String> getCameraList();

    /**
     * A missing Used key gives false.
     */
    public void update(JSONObject jsonObject) throws JSONException 
    {
        this.used = jsonObject.optBoolean("Used", false);
        this.occurencePredicates = JsonConvertible.getList(jsonObject.optJSONArray("OccurencePredicates"), ChangePredicate::new);
    }

    /**
     * Writes the same keys that update reads, so a modifier can be restored from its own output.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("Used", this.used);
        json.put("OccurencePredicates",JsonConvertible.toJsonArray(this.occurencePredicates, ChangePredicate::toJson));
        return json;
    }

    public boolean isUsed() 
    {
        return this.used;
    }

    public void setUsed(boolean used) 
    {
        this.used = used;
    }
}
